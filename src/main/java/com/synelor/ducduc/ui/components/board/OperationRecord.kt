/*
 * Data types for the board's step history. Each sealed record carries a stroke, an imported image
 * with its placement, or nothing, plus an optional artwork and seed. The view model's lists hold
 * records by reference, so the artwork and seed set on one stay with it through undo and redo.
 */
package com.synelor.ducduc.ui.components.board

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path

/**
 * 背景图的变换：缩放、平移、旋转（度）
 */
data class TransformRecord(
    val scale: Float,
    val translate: Offset,
    val rotate: Float,
)

/**
 * 导入画板的图片及其变换；hard 为 true 时，之前的笔画不再绘制（图片盖住了它们）
 */
data class ImportedImage(
    val image: Bitmap,
    val translate: Offset = Offset.Zero,
    val rotation: Float = 0f,
    val scale: Float = 1f,
    val hard: Boolean = false,
)

/**
 * 画板的一步操作。artwork / seed 记录这一步对应的生成结果，撤销、重做时据此恢复作品。
 */
sealed class OperationRecord {
    /**
     * Mutable so the caller can fill these in after the record is created, such as the one
     * returned by addOtherOperation.
     */
    var artwork: String? = null
    var seed: Int? = null

    /** 一条笔画 */
    class PathOperation(val path: Path, val properties: PathProperties) : OperationRecord()

    /** 导入一张背景图 */
    class BackgroundImageOperation(val image: ImportedImage) : OperationRecord()

    /** 其它操作（如美化），不改变画面，只记录作品 */
    class OtherOperation : OperationRecord()
}
