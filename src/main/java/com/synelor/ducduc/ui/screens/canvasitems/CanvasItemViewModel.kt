/*
 * Holds the editor's state: the items on the canvas, the selected item and the most recently added
 * one, the remembered text style, the sticker categories, and the composite image laid over the
 * artwork. The list changes in three ways. Gestures and style edits change the selected item and
 * write it back through replace. Additions go through addItem, and whole-list swaps go through
 * restore. There are three item lists: canvasItems is live, recordedItems is taken on entering an
 * edit, and savedItems on confirming. Every copy between them duplicates each item with its id
 * kept. saveCanvasConfig confirms an edit and dropChanges rolls one back.
 */
package com.synelor.ducduc.ui.screens.canvasitems

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.network.StickerApi
import com.synelor.ducduc.network.response.StickerCategory
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.aakira.napier.Napier
import javax.inject.Inject

/**
 * 贴纸/文字编辑的状态：画布元素、选中项、文字样式、贴纸列表，以及叠加到作品上的合成图。
 * 由 ViewModelModule 提供单例，画板页和贴纸、文字编辑页共用同一份。
 */
@HiltViewModel
class CanvasItemViewModel @Inject constructor(
    private val stickerApi: StickerApi,
) : ViewModel() {

    /** 画布上的元素，后加的画在上面 */
    val canvasItems = mutableStateListOf<CanvasItem>()

    /** 贴纸分类，一类一页 */
    val stickerList = mutableStateListOf<StickerCategory>()

    /**
     * This is the item that gestures and style changes act on. It is separate from currentItemId,
     * which tracks the last added item.
     */
    var selectedItem by mutableStateOf<CanvasItem?>(null)
    var showInputArea by mutableStateOf(false)
    var showDropConfirmModel by mutableStateOf(false)
    var isEdited by mutableStateOf(false)
    /**
     * This is passed to every painter built here, so it affects both the composite and the export.
     */
    var isStickerVisible by mutableStateOf(true)

    /** 退出处理中，此时返回键交给默认处理 */
    var isProcessingExit by mutableStateOf(false)

    /** 文字样式面板当前的分类："color"、"stroke"、"align" */
    var styleType by mutableStateOf("color")
    var selectedFontStyle by mutableStateOf<FontFamily?>(null)
    var selectedAlignment by mutableStateOf<TextAlign?>(null)

    /** 最近选的文字填充色，新文字沿用 */
    var currentColor by mutableStateOf<Color?>(null)

    /** 最近选的文字描边色，新文字沿用 */
    var linearBrushColor by mutableStateOf<Color?>(null)

    /** CanvasView 的像素宽高 (x = 宽, y = 高) */
    var canvasSize by mutableStateOf(Offset.Zero)
    val canvasWidth: Float get() = canvasSize.x
    val canvasHeight: Float get() = canvasSize.y

    /** 贴纸、文字层渲染出的图，与画布同比例；没有元素时为 null */
    var compositeBitmap by mutableStateOf<ImageBitmap?>(null)

    /** 最近添加的元素 */
    var currentItemId by mutableStateOf<String?>(null)
        /**
         * Only addItem, removeItem and clearTempItemId change this.
         */
        private set
    var canvasItemSnapshot by mutableStateOf(CanvasItemSnapshot())
        private set
    val currentItem: CanvasItem? get() = canvasItems.find { it.id == currentItemId }

    /** 把当前元素画到任意大小画布上的画家（按画布比例缩放） */
    val currentBackgroundPainter: CanvasItemPainter
        get() = CanvasItemPainter(canvasItems.toList(), canvasSize, isStickerVisible)

    /** 上次确认保存的元素，放弃编辑或重新进入编辑页时由它恢复 */
    private var savedItems: List<CanvasItem> = emptyList()

    /** 进入编辑时记下的元素，放弃编辑时优先恢复它 */
    private var recordedItems: List<CanvasItem>? = null

    /** addText 时的默认文字，文字仍是它时算作未编辑 */
    private var defaultText: String? = null

    // ---- 选中与变换 ----

    fun selectItem(item: CanvasItem?) {
        selectedItem = item
    }

    fun unselect() {
        selectedItem = null
    }

    /**
     * The selected item is changed in place. Scale is clamped to 0.2–10, so 8 × 1.5 = 12 becomes
     * 10. Rotation keeps the sign of the sum, so -30 stays -30 and 370 becomes 10.
     */
    fun transformSelectedItem(pan: Offset, zoom: Float, rotation: Float) {
        val item = selectedItem ?: return
        item.center += pan
        item.scale = (item.scale * zoom).coerceIn(MIN_SCALE, MAX_SCALE)
        item.rotation = (item.rotation + rotation) % 360f
        isEdited = true
    }

    /** 手势结束：选中项写回列表，列表与画面一致 */
    fun saveCurrentTransform() {
        // Puts the selected object back into its list slot by id, or on top if it is no longer in
        // the list.
        selectedItem?.let { replace(it) }
    }

    fun removeItem(item: CanvasItem) {
        // Every entry with that id is removed, and selection and the current id are cleared if
        // they pointed at it.
        canvasItems.removeAll { it.id == item.id }
        if (selectedItem?.id == item.id) selectedItem = null
        if (currentItemId == item.id) currentItemId = null
        isEdited = true
    }

    fun duplicateItem(item: CanvasItem) {
        val copy = item.duplicate()
        // The copy is shifted 40 px right and down, so (100, 100) becomes (140, 140). It is then
        // added on top and selected.
        copy.center = item.center + Offset(DUPLICATE_SHIFT, DUPLICATE_SHIFT)
        addItem(copy)
        selectedItem = copy
    }

    fun flipSelectedSticker() {
        val sticker = selectedItem as? CanvasItem.StickerItem ?: return
        sticker.flipped = !sticker.flipped
        isEdited = true
    }

    /** 用同 id 的 item 替换列表中的元素，列表中没有时加到最上层 */
    fun updateItem(item: CanvasItem) {
        replace(item)
        isEdited = true
    }

    // ---- 添加 ----

    fun addText(text: String, screenWidth: Dp) {
        // The text is remembered so updateTextContent can tell whether it was changed.
        defaultText = text
        // A style that was never picked falls back to the bundled font, white and centred. The
        // maximum width is 0.8 of the screen, so 360 dp gives 288 dp.
        val item = CanvasItem.TextItem(
            text = text,
            fontFamily = selectedFontStyle ?: sourceHanMedium,
            color = currentColor ?: Color.White,
            strokeColor = linearBrushColor,
            alignment = selectedAlignment ?: TextAlign.Center,
            isDefault = true,
            maxWidth = screenWidth * TEXT_MAX_WIDTH_RATIO,
        )
        item.center = Offset(canvasWidth / 2f, canvasHeight / 2f)
        addItem(item)
        selectedItem = item
    }

    fun addSticker(bitmap: Bitmap) {
        val item = CanvasItem.StickerItem(bitmap = bitmap.asImageBitmap())
        fitSticker(item, bitmap.width.toFloat(), bitmap.height.toFloat(), defaultStickerSide())
        item.center = Offset(canvasWidth / 2f, canvasHeight / 2f)
        // Unlike addText, this does not select the new sticker.
        addItem(item)
    }

    /** 替换选中贴纸的图片，保持宽度，高度随新图比例变化 */
    fun updateStickerBitmap(bitmap: Bitmap) {
        val sticker = selectedItem as? CanvasItem.StickerItem ?: return
        sticker.bitmap = bitmap.asImageBitmap()
        // The longest current side is kept and the other side follows the new image, so a 200×100
        // sticker given a 50×100 image becomes 100×200. An unsized sticker uses the default side.
        val side = if (sticker.width > 0f) maxOf(sticker.width, sticker.height) else defaultStickerSide()
        fitSticker(sticker, bitmap.width.toFloat(), bitmap.height.toFloat(), side)
        isEdited = true
    }

    suspend fun getStickerBitmap(context: Context, path: String): Bitmap? {
        val state = mutableStateOf<ImageBitmap?>(null)
        try {
            StickerBitmapLoader(path, context, state).invoke()
        } catch (e: Exception) {
            Napier.e("getStickerBitmap failed: $path", e)
        }
        // If the loader throws or never fills the state, this returns null.
        return state.value?.asAndroidBitmap()
    }

    internal fun addItem(item: CanvasItem) {
        canvasItems.add(item)
        currentItemId = item.id
        // Any item that is not text is recorded as a sticker.
        canvasItemSnapshot = CanvasItemSnapshot(
            id = item.id,
            canvasItemType = if (item is CanvasItem.TextItem) CanvasItemType.TEXT else CanvasItemType.STICKER
        )
        isEdited = true
    }

    fun clearTempItemId() {
        currentItemId = null
        canvasItemSnapshot = CanvasItemSnapshot()
    }

    /** 按位图比例定贴纸尺寸：最长边为 side，且不超过画布短边的一半 */
    fun CanvasItem.setWidthHeightRatio(
        context: Context,
        width: Float,
        height: Float,
        sticker: String,
        bitmap: ImageBitmap?,
    ) {
        // Non-sticker items and stickers without an image are ignored; a null bitmap keeps the
        // current image.
        val item = this as? CanvasItem.StickerItem ?: return
        if (bitmap != null) item.bitmap = bitmap
        val image = item.bitmap ?: return
        val side = context.resources.displayMetrics.density * DEFAULT_STICKER_DP
        // The side is 96 dp in pixels, capped at half the canvas's shorter side. At density 3 that
        // is 288 px; a 400×800 canvas caps it at 200, so a 300×150 image becomes 200×100.
        val limit = if (width > 0f && height > 0f) minOf(width, height) / 2f else side
        fitSticker(item, image.width.toFloat(), image.height.toFloat(), minOf(side, limit))
        Napier.d("sticker $sticker sized ${item.width}x${item.height}")
    }

    /** 放到画布中心，缩放、旋转复原 */
    fun CanvasItem.setCenterZoomRotate(width: Float, height: Float) {
        center = Offset(width / 2f, height / 2f)
        scale = 1f
        rotation = 0f
    }

    // ---- 文字 ----

    /** 修改选中文字的样式；同时记住颜色，后加的文字沿用 */
    fun updateTextStyle(
        fontFamily: FontFamily? = null,
        color: Color? = null,
        strokeColor: Color? = null,
        align: TextAlign? = null,
    ) {
        // Colours are remembered before the selection check, so a colour picked with nothing
        // selected still applies to the next text.
        if (color != null) currentColor = color
        if (strokeColor != null) linearBrushColor = strokeColor
        val item = selectedItem as? CanvasItem.TextItem ?: return
        val updated = item.copy(
            fontFamily = fontFamily ?: item.fontFamily,
            color = color ?: item.color,
            strokeColor = strokeColor ?: item.strokeColor,
            alignment = align ?: item.alignment,
        )
        replace(updated)
        // Selection is pointed at the new copy, so later edits act on the object that is now in
        // the list.
        selectedItem = updated
        isEdited = true
    }

    /** 输入区的文字写回列表；清空的文字被删除 */
    fun updateTextContent() {
        val item = selectedItem as? CanvasItem.TextItem ?: return
        // This reads the text already held by the selected item; blank text, including spaces
        // only, deletes the item.
        if (item.text.isBlank()) {
            removeItem(item)
            return
        }
        // isDefault stays true only while the text still equals the one addText started with.
        val updated = item.copy(isDefault = item.isDefault && item.text == defaultText)
        replace(updated)
        selectedItem = updated
        isEdited = true
    }

    // ---- 保存、恢复、清空 ----

    /** 记下进入编辑时的元素，放弃编辑时回到这里 */
    fun recordState() {
        recordedItems = canvasItems.map { it.duplicate(it.id) }
    }

    fun clearUndoRedoRecords() {
        recordedItems = null
    }

    /** 确认编辑：保存元素，并渲染合成图 */
    fun saveCanvasConfig() {
        // Selection is cleared before the snapshot, and the entry snapshot is dropped because this
        // becomes the new baseline.
        selectedItem = null
        savedItems = canvasItems.map { it.duplicate(it.id) }
        recordedItems = null
        compositeBitmap = renderComposite()
        isEdited = false
    }

    /** 恢复上次保存的元素，贴纸列表为空时从服务器取 */
    suspend fun loadFromLocal() {
        // The saved items are always restored. Categories are fetched only when none are loaded,
        // and after a failure the list stays empty so the next call tries again.
        restore(savedItems)
        if (stickerList.isEmpty()) {
            try {
                val response = stickerApi.getStickers()
                val data = response.data
                if (response.code == 200 && data != null) {
                    stickerList.clear()
                    stickerList.addAll(data)
                } else {
                    Napier.e("getStickers failed: ${response.code} ${response.message}")
                }
            } catch (e: Exception) {
                Napier.e("getStickers failed", e)
            }
        }
    }

    /** 放弃本次编辑：回到进入时记下的或上次保存的元素 */
    fun dropChanges() {
        // The entry snapshot from recordState wins; without one, the last confirmed items come
        // back.
        restore(recordedItems ?: savedItems)
        recordedItems = null
        isEdited = false
    }

    /** 清空画布上的元素（不影响已保存的） */
    fun cleanCanvasItem() {
        // savedItems is untouched, so dropChanges or loadFromLocal can bring the items back.
        canvasItems.clear()
        selectedItem = null
        showInputArea = false
    }

    /** 画板清空：元素、保存的配置与合成图一起清掉 */
    fun clearItems() {
        // Unlike cleanCanvasItem, this also empties both snapshots and the composite, and forgets
        // the current item.
        cleanCanvasItem()
        savedItems = emptyList()
        recordedItems = null
        compositeBitmap = null
        clearTempItemId()
        isEdited = false
    }

    /** CanvasView 离开界面 */
    fun onCanvasViewClosed() {
        selectedItem = null
        showInputArea = false
        showDropConfirmModel = false
        isProcessingExit = false
    }

    private fun restore(items: List<CanvasItem>) {
        canvasItems.clear()
        // The list gets duplicates of the stored items with the same ids, not the stored objects
        // themselves.
        canvasItems.addAll(items.map { it.duplicate(it.id) })
        selectedItem = null
        showInputArea = false
    }

    private fun replace(item: CanvasItem) {
        val index = canvasItems.indexOfFirst { it.id == item.id }
        // An id that is not in the list is appended, which puts the item on top.
        if (index >= 0) canvasItems[index] = item else canvasItems.add(item)
    }

    private fun renderComposite(): ImageBitmap? {
        // The size comes from the on-screen canvas, truncated to whole pixels. No items or a zero
        // size gives null, which clears the composite.
        val width = canvasWidth.toInt()
        val height = canvasHeight.toInt()
        if (canvasItems.isEmpty() || width <= 0 || height <= 0) return null
        val bitmap = ImageBitmap(width, height)
        currentBackgroundPainter.outputCanvas(Canvas(bitmap))
        return bitmap
    }

    private fun defaultStickerSide(): Float {
        // This uses the system density, while setWidthHeightRatio uses the given context's
        // density.
        val side = android.content.res.Resources.getSystem().displayMetrics.density * DEFAULT_STICKER_DP
        return if (canvasWidth > 0f && canvasHeight > 0f) minOf(side, minOf(canvasWidth, canvasHeight) / 2f) else side
    }

    private fun fitSticker(item: CanvasItem.StickerItem, imageWidth: Float, imageHeight: Float, side: Float) {
        if (imageWidth <= 0f || imageHeight <= 0f) return
        // The longer image side gets side and the other is scaled by the ratio, so 300×150 with
        // side 200 gives 200×100. Images with a zero side leave the size unchanged.
        if (imageWidth >= imageHeight) {
            item.width = side
            item.height = side * imageHeight / imageWidth
        } else {
            item.height = side
            item.width = side * imageWidth / imageHeight
        }
    }

    private companion object {
        const val MIN_SCALE = 0.2f
        const val MAX_SCALE = 10f
        const val DUPLICATE_SHIFT = 40f
        const val DEFAULT_STICKER_DP = 96f
        const val TEXT_MAX_WIDTH_RATIO = 0.8f
    }
}
