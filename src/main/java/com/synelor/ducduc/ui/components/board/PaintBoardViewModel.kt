/*
 * Keeps board state as Compose state, so composables reading any field recompose on writes.
 * records and undoneRecords act as two stacks. undo moves the newest record onto the redo stack
 * and redo moves it back. save, addOtherOperation and clean empty the redo stack, so redo is
 * possible only straight after undos. Optional callbacks report saves, undos, redos and cleans to
 * the owning screen.
 */
package com.synelor.ducduc.ui.components.board

import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.luminance
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * 画板视图模型：当前笔画、操作记录（撤销/重做）与画布尺寸。
 * DrawBoard 的指针回调写入 curPos / motionEvent，绘制阶段据此延长 curPath，抬起时 save 一条笔画。
 */
@HiltViewModel
class PaintBoardViewModel @Inject constructor() : ViewModel() {
    // 当前正在绘制的路径及其属性
    var curPath by mutableStateOf(Path())
    var curPathProperty by mutableStateOf(PathProperties())
    var curPos by mutableStateOf(Offset.Unspecified)
    var prevPos by mutableStateOf(Offset.Unspecified)
    /**
     * Idle means no stroke in progress. drawModifier resets it when a second finger lands.
     */
    var motionEvent by mutableStateOf(MotionEvent.Idle)
    var drawMode by mutableStateOf(DrawMode.Draw)

    // 画布在根布局中的位置与像素尺寸
    var canvasGlobalPosition by mutableStateOf(Offset.Zero)
    /**
     * Set only by handleCanvasSizeChange. It stays 0 until then, and exportBitmap turns 0 into 1.
     */
    var canvasWidth by mutableStateOf(0)
    var canvasHeight by mutableStateOf(0)
    var backgroundColor by mutableStateOf(Color.White)

    /** 操作记录，按时间先后 */
    val records = mutableStateListOf<OperationRecord>()
    // 被撤销的记录，重做时从末尾取回
    private val undoneRecords = mutableStateListOf<OperationRecord>()

    /** 不参与撤销、不会被橡皮擦除的底图（如线稿/局部重绘的原图） */
    var immutableBackgroundImageRecord by mutableStateOf<OperationRecord.BackgroundImageOperation?>(null)

    // 回调：保存(画布宽, 高)、重做(取回的记录)、撤销(撤销后位于末尾的记录，没有则为 null)、清空
    var savedCallback: ((Int, Int) -> Unit)? = null
    var redoCallback: ((OperationRecord?) -> Unit)? = null
    var undoCallback: ((OperationRecord?) -> Unit)? = null
    var cleanedCallback: (() -> Unit)? = null

    /**
     * Recomputed on every read by filtering records, keeping their order.
     */
    val backgroundImageOperationRecords: List<OperationRecord.BackgroundImageOperation>
        get() = records.filterIsInstance<OperationRecord.BackgroundImageOperation>()
    val pathOperationRecords: List<OperationRecord.PathOperation>
        get() = records.filterIsInstance<OperationRecord.PathOperation>()

    /**
     * Depends only on records, so the immutable base image never makes undo possible.
     */
    val isUndoable: Boolean get() = records.isNotEmpty()
    val isRedoable: Boolean get() = undoneRecords.isNotEmpty()

    /** 笔画数（不含橡皮擦） */
    val strokeNum: Int
        get() = pathOperationRecords.count { it.properties.brushType != BrushType.Erase }

    /** 背景色是否为深色 */
    val isInDark: Boolean get() = backgroundColor.luminance() < 0.5f

    /** 记录一步操作；新操作会清空重做记录 */
    fun save(record: OperationRecord) {
        records.add(record)
        undoneRecords.clear()
        // The callback receives the canvas size at the moment of saving.
        savedCallback?.invoke(canvasWidth, canvasHeight)
    }

    fun undo() {
        if (records.isEmpty()) return
        // The callback receives the new last record, or null when the history is now empty. For
        // example, undoing the only record passes null.
        undoneRecords.add(records.removeAt(records.lastIndex))
        undoCallback?.invoke(records.lastOrNull())
    }

    fun redo() {
        if (undoneRecords.isEmpty()) return
        // The restored record goes back on the end of the history and is passed to the callback.
        val record = undoneRecords.removeAt(undoneRecords.lastIndex)
        records.add(record)
        redoCallback?.invoke(record)
    }

    /** 清空全部笔画和背景图（不可变底图保留） */
    fun clean() {
        // The base image, the background colour and the current brush settings stay as they were.
        records.clear()
        undoneRecords.clear()
        curPath = Path()
        curPos = Offset.Unspecified
        prevPos = Offset.Unspecified
        motionEvent = MotionEvent.Idle
        cleanedCallback?.invoke()
    }

    /**
     * 记录一步不改变画面的操作（如美化），返回的记录由调用方填入 artwork / seed，撤销时据此恢复作品。
     */
    fun addOtherOperation(): OperationRecord {
        // Unlike save, this does not call savedCallback.
        val record = OperationRecord.OtherOperation()
        records.add(record)
        undoneRecords.clear()
        return record
    }

    /**
     * 添加背景图。带变换的是用户导入、可编辑的图片；不带变换的是铺满画布的作品，会盖住之前的笔画。
     */
    fun addBackgroundImage(image: Bitmap, transform: TransformRecord? = null) {
        // A transform yields hard = false with its placement. A null transform yields hard = true
        // with zero offset, no rotation and scale 1, so exportBitmap drops every stroke recorded
        // before it.
        val imported = if (transform != null) {
            ImportedImage(image, transform.translate, transform.rotate, transform.scale, hard = false)
        } else {
            ImportedImage(image, hard = true)
        }
        save(OperationRecord.BackgroundImageOperation(imported))
    }

    fun handleCanvasSizeChange(width: Int, height: Int) {
        canvasWidth = width
        canvasHeight = height
    }

    fun changeBrushType(brushType: BrushType) {
        // The brush type is stored in eraseMode, which brushType reads back.
        curPathProperty = curPathProperty.copy(eraseMode = brushType)
    }

    fun changeStrokeColor(color: Color) {
        // Alpha is taken from the colour itself, so a translucent colour also sets the stroke's
        // alpha.
        curPathProperty = curPathProperty.copy(color = color, alpha = color.alpha)
    }

    fun changeStrokeWidth(width: Int) {
        curPathProperty = curPathProperty.copy(strokeWidth = width.toFloat())
    }
}
