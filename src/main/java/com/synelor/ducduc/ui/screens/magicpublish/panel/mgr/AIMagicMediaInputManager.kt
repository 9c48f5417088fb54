/*
 * Holds up to three image or video references for the AI publish inputs in fixed slots, with a
 * pending-delete flag for each slot and a map from media keys to slot indices. Slots are filled
 * from materials, from a single URL, or from a user pick placed at AIMagicInputSlotManager's
 * current index. Removal either empties a slot and flags it, or compacts the remaining references
 * to the front. Compaction snapshots the old array into previousSlots so rebuildIndexMap can move
 * each key to its reference's new position. Readers such as getFirstN skip flagged and empty
 * slots.
 */
package com.synelor.ducduc.ui.screens.magicpublish.panel.mgr

import android.net.Uri
import android.util.Log
import com.synelor.ducduc.network.response.AIMaterials
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.screens.magicpublish.ImageReference

object AIMagicMediaInputManager {
    // 最多保存 3 个slots 槽位
    const val MAX_COUNT = 3

    // 图片槽位保存到数组,长度为3
    private val slots: Array<ImageReference?> = arrayOfNulls(MAX_COUNT)

    // 对应槽位的图片删除标记
    private val pendingDeleteFlags = BooleanArray(MAX_COUNT) { false }

    // 选择图片时用过来标识槽位
    private val indexMap = mutableMapOf<String, Int>()

    // 重新排序前的槽位快照，用于把旧 index 对应回原来的引用
    private val previousSlots: Array<ImageReference?> = arrayOfNulls(MAX_COUNT)


    // 通过单张图片初始化
    fun initWithImage(url: String?){
        url?.let {
            // Only slot 0 is set; a null URL returns early, so existing slots are not cleared.
            initWithImages(listOf(url))
        }
    }

    // 通过图片列表初始化
    private fun initWithImages(paths: List<String>) {
        // Clearing here also empties indexMap.
        clear()
        paths.take(MAX_COUNT).forEachIndexed { index, url ->
            if (url.isNotBlank()) {
                setImageStringAt(index, url, "image")
            }
        }
    }

    // 初始化
    fun initWithMaterials(materials: List<AIMaterials>) {
        // Does not clear first, so slots not written by this list keep their old references.
        // Entries at list position 3 or more are rejected by setImageStringAt's range check, and
        // the slot index equals the list position, matching the indices that updateSlotMapping
        // stores.
        for (index in materials.indices) {
            val mat = materials[index]
            if(mat.type == "image"){
                setImageStringAt(index, mat.imageUrl, "image")
            }else if(mat.type == "video"){
                setImageStringAt(index, mat.imageUrl, "video", mat.videoUrl)
            }
        }
    }

    // 把选择的图片放到当前槽位，本地图片优先
    fun setImageAtCurrent(selectImage: SelectImageModel) {
        // The index may be -1 when no slot is selected; the setters then reject it and nothing is
        // stored.
        val index =  AIMagicInputSlotManager.getCurrentIndex()
        // A local Uri takes priority; the posted element is used only when localUri is null, and
        // the type defaults to image.
        selectImage.localUri?.let {
            setImageUriAt(index, it,selectImage.type ?: "image")
            return
        }
        selectImage.postElement?.let {
            setImageStringAt(index, it.imageUrl,selectImage.type ?: "image",
                it.contentUrl
            )
        }
    }

    // 更新到对应的槽位
    fun setImageStringAt(index: Int, path: String?,type: String, contentUrl: String? = null) {
        Log.e("AIMagicMediaInputManager", "setImageStringAt:$index  $path")
        if (index !in 0 until MAX_COUNT) {
            Log.e("AIMagicMediaInputManager", "Index must be in 0..${MAX_COUNT - 1}")
            return
        }
        // A null or blank path empties the slot instead of storing a reference.
        val ref :ImageReference? =  if(path.isNullOrBlank()){
                null
            }else{
                ImageReference.StringPath(path,type, contentUrl)
            }
        // Writing to a slot cancels any pending delete on it.
        pendingDeleteFlags[index] = false
        slots[index] = ref
    }

    fun setImageUriAt(index: Int, uri: Uri?,type: String) {
        Log.e("AIMagicMediaInputManager", "setImageUriAt:$index  $uri")
        if (index !in 0 until MAX_COUNT) {
            Log.e("AIMagicMediaInputManager", "Index must be in 0..${MAX_COUNT - 1}")
            return
        }
        val ref: ImageReference.UriPath? = uri?.let { ImageReference.UriPath(it, type) }
        pendingDeleteFlags[index] = false
        slots[index] = ref
        Log.e("AIMagicMediaInputManager", "reference:$ref")
        printSlot()
    }

    // 根据AIMaterials 获取图片
    fun getSlotImageByAIMaterials(aiMaterials: AIMaterials)
    :ImageReference?{
        val index = AIMagicInputSlotManager.getIndexByAIMaterials(aiMaterials)
        Log.d("MagicPublishViewModel", "getSlotImageByAIMaterials index："+ index)
        // Returns null when the material's slotKey has no slot mapping.
        return index?.let { getSlotImageByIndex(it) }
    }

   // 通过下标获取图片
    fun getSlotImageByIndex(index: Int)
    :ImageReference?{
        return slots[index]
    }

    fun printSlot() {
        for (i in slots.indices) {
            Log.e("AIMagicMediaInputManager", "slot item:${slots[i]} index:$i")
        }
    }

    // 用于删除图片时
    fun removeSlotAndMarkChanges(index: Int , needResort: Boolean = false) {
        if (index !in 0 until MAX_COUNT) {
            Log.e("AIMagicInputSlotManager", "removeSlotAndMarkChanges invalid index: $index")
            return
        }
        Log.e("AIMagicInputSlotManager", "removeSlotAndMarkChanges index: $index, needResort: $needResort")
        // The flag is set only if the slot held a reference; the slot is emptied either way.
        if(slots[index] != null){
            pendingDeleteFlags[index] = true
        }
        slots[index] = null
        // Example: with slots [A, B, C], removing slot 0 with resort gives [B, C, null] and resets
        // all flags. The snapshot holds [null, B, C], so a key on old slot 0 is dropped and keys
        // on slots 1 and 2 move to 0 and 1.
        if (needResort) {
            // 只收集非空的 slot
            val nonNullRefs = slots.filterNotNull()
            // 清空原数组
            slots.copyInto(previousSlots)
            slots.fill(null)
            pendingDeleteFlags.fill(false)
            // 再按顺序塞回去
            nonNullRefs.forEachIndexed { i, ref ->
                if (i < MAX_COUNT) {
                    slots[i] = ref
                }
            }
            //  Map 里面的 index 和 slots 数组对齐
            rebuildIndexMap()
        }
        printSlot()
    }

    // 把未删除的图片按顺序重新排列
    fun resortSlotsIfNeed() {
        // 只保留非 pendingDelete 的引用
        val nonNullRefs = (0 until MAX_COUNT).filter { !pendingDeleteFlags[it] }.mapNotNull { slots[it] }
        // 清空数组 + 标记位
        slots.copyInto(previousSlots)
        // Example: [A, null, C] becomes [A, C, null], and the snapshot [A, null, C] lets
        // rebuildIndexMap move a key from slot 2 to slot 1.
        slots.fill(null)
        pendingDeleteFlags.fill(false)
        // 依次往前排队，填到 0..2
        nonNullRefs.forEachIndexed { i, ref -> if (i < MAX_COUNT) slots[i] = ref }
        printSlot()
        // 排完顺序之后重新对齐
        rebuildIndexMap()
    }

    // 清空全部图片
    fun clear() {
        slots.fill(null)
        pendingDeleteFlags.fill(false)
        // previousSlots is left as is; it is overwritten at the next compaction.
        indexMap.clear()
    }

    // 获取前 N 个非空引用
    fun getFirstN(n: Int): List<ImageReference> {
        // Results follow slot order. With n of zero or less, the loop still returns one reference
        // if any exists, because the size check runs after adding.
        val result = mutableListOf<ImageReference>()
        for (i in 0 until MAX_COUNT) {     // 只看 0、1、2
            if (pendingDeleteFlags[i]) continue // 删除的不要
            val ref = slots[i] ?: continue // 拿到存在的
            result.add(ref)
            if (result.size >= n) return result  // 最多拿 n 个
        }
        return result
    }

    // 获取全部图片
    fun getAll(): List<ImageReference> {
        return getFirstN(MAX_COUNT)
    }

    // 获取当前图片数量
    fun getValidCount(): Int = getAll().size

    fun getLocalUrisForUpload(): List<Uri> {

        // Only references set through setImageUriAt are returned; string paths from materials or
        // posts are left out.
        return getAll()
            .filterIsInstance<ImageReference.UriPath>() // 只拿本地
            .map { it.uri }   // 里面解出真正的 Uri
    }

    // 记录下 mediaKey 对应的槽位，比如 "EDIT_IMAGE" to 1
    fun putIndex(key: String, slotIndex: Int) {
        // An out-of-range index is ignored, leaving any earlier mapping for the key in place.
        if (slotIndex in 0 until MAX_COUNT) {
            indexMap[key] = slotIndex
        }
    }

    // 根据 mediaKey 查槽位下标，比如查 "EDIT_IMAGE" 对应哪一格
    fun getIndex(key: String): Int? = indexMap[key]

    // 删除旧的 mediaKey 记录
    fun removeIndex(key: String) {
        indexMap.remove(key)
    }

    // 当槽位有变动（插、删、排序）时要调用
    // 旧 index → 真正保存的 Uri/String → 重新在新 slots 找位置 → 更新成新 index
    // 这样保证指向正确的槽位，不会后面塞 Uri 的时候跑到错误槽
    private fun rebuildIndexMap() {
        // Keys whose old slot was empty in the snapshot, or whose reference no longer appears in
        // slots, are dropped from the map.
        val correctedMap = mutableMapOf<String, Int>()
        // 先读出所有旧映射，比如 { "IMAGE_A" to 0, "EDIT_IMAGE" to 1, "IMAGE_B" to 2 }
        indexMap.toMap().forEach { (key, oldIndex) ->
            // 根据旧 index 拿到原来的 ImageReference（可能是 String/Uri）
            val ref = previousSlots.getOrNull(oldIndex) ?: return@forEach
            // 在新的 slots 里面找这个引用现在排到哪个位置
            val newIndex = slots.indexOfFirst { it == ref }
            // indexOfFirst finds the first equal reference, so keys on two slots holding equal
            // references both end up on the earlier slot.
            if (newIndex >= 0) {
                // 找到了就更新成新 index
                correctedMap[key] = newIndex
            }
        }
        // 用新的正确映射盖掉旧的 indexMap
        indexMap.clear()
        indexMap.putAll(correctedMap)
    }

}
