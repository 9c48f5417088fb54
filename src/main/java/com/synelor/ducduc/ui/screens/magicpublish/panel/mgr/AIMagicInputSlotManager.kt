/*
 * Keeps, in one process-wide object, which input slot is active and a map from each material's
 * slotKey to its position in the materials list plus an input-in-progress flag. updateSlotMapping
 * rebuilds the map from each new materials list, skipping prompt and template entries, and resets
 * the current index. Lookups, status changes and updates to the current index all then resolve
 * through slotKey. AIMagicMediaInputManager reads the current index to decide which slot a picked
 * image goes into.
 */
package com.synelor.ducduc.ui.screens.magicpublish.panel.mgr

import android.util.Log
import com.synelor.ducduc.network.response.AIMaterials

object AIMagicInputSlotManager {
    const val TAB ="AIMagicInputSlotManager"
    // 交互框的下标
    private var currentIndex = -1

    // 对应过来的slotKey:(slotIndex: Int, isInputFinished: Boolean)
    private val slotKeyToIndexMap = mutableMapOf<String, Pair<Int, Boolean>>()

    fun getCurrentIndex(): Int {
        Log.e(TAB, "getCurrentIndex index:  $currentIndex")
        return currentIndex
    }

    fun setCurrentIndex(index: Int) {
        currentIndex = index
        Log.e(TAB, "setCurrentIndex index:  $index")
    }

    /**
     * Leaves the current index unchanged when the material's slotKey is blank or not in the map.
     */
    fun updateCurrentIndexByAIMaterials(aiMaterials: AIMaterials){
        val index = getIndexByAIMaterials(aiMaterials)
        index?.let {
            setCurrentIndex(it)
        }
    }
    /**
     * 每次 resp 返回新 materials 时调用
     */
    fun updateSlotMapping(materials: List<AIMaterials>?) {
        Log.e(TAB, "updateSlotMapping:  $materials")
        // Clearing first drops keys from the previous response and resets currentIndex to -1, so
        // each call starts from scratch.
        clear()
        materials?.forEachIndexed { index, mat ->
            if(mat.type != "prompt" && mat.type != "template"){
                // The stored index is the position in the full list, counting the skipped prompt
                // and template entries; for example, [prompt, image A, video B] maps A to 1 and B
                // to 2. A duplicated slotKey keeps the later index, and the input flag starts
                // false.
                slotKeyToIndexMap[mat.slotKey] = Pair(index, false)
            }
        }
        Log.e(TAB, "updateSlotMapping slotKeyToIndexMap:  $slotKeyToIndexMap")
    }

    fun getIndexByAIMaterials(aiMaterials: AIMaterials):Int?{
        val slotKey = aiMaterials.slotKey
        Log.d("MagicPublishViewModel", "getIndexByByAIMaterials slotKey："+ slotKey)
        return getIndexBySlotKey(slotKey)
    }

    // 根据 slotKey 查 index（若不存在返回 null）
    fun getIndexBySlotKey(slotKey: String?): Int? {
        if(slotKey.isNullOrBlank()){
            return null
        }
        Log.e(TAB, "getIndexBySlotKey slotKeyToIndexMap:  $slotKeyToIndexMap")
        // Returns null for blank keys and for keys not in the map, such as those of prompt or
        // template materials.
        return slotKeyToIndexMap[slotKey]?.first
    }

    // 把某个 slotKey 变为输入中状态
    fun changeToInputStatusByAIMaterials(aiMaterial: AIMaterials){
        val key = aiMaterial.slotKey
        // Unknown keys are ignored rather than added, so only keys from the last updateSlotMapping
        // call can be marked.
        slotKeyToIndexMap[key]?.let { pair ->
            slotKeyToIndexMap[key] = Pair(pair.first, true)
        }
    }

    // 把某个 slotKey 关闭输入状态
    fun closeInputStatusByAIMaterials(aiMaterial: AIMaterials){
        val key = aiMaterial.slotKey
        slotKeyToIndexMap[key]?.let { pair ->
            slotKeyToIndexMap[key] = Pair(pair.first, false)
        }
    }

    // 获取某个 slotKey 输入中状态
    fun getIsInputStatusBySlotKey(slotKey: String?):Boolean?{
        if(slotKey.isNullOrBlank()){
            return null
        }
        Log.e(TAB, "getIsInputStatusBySlotKey slotKeyToIndexMap:  $slotKeyToIndexMap")
        // Returns null, not false, for blank or unknown keys.
        return slotKeyToIndexMap[slotKey]?.second
    }

    // 清空全部映射并重置下标
    fun clear(){
        slotKeyToIndexMap.clear()
        currentIndex = -1
    }
}
