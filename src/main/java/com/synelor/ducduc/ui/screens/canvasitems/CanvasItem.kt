/*
 * Model for elements placed on the editing canvas. Each element carries a position, scale and
 * rotation held in Compose snapshot state, so gestures that change them trigger a redraw. TextItem
 * keeps its content immutable, and an edit creates a new TextItem through copy. StickerItem keeps
 * its bitmap, size and flip in mutable state. copy and duplicate both carry over the transform
 * through withTransformOf. CanvasItemPainter reads the same fields when exporting.
 */
package com.synelor.ducduc.ui.screens.canvasitems

import android.graphics.Typeface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.util.UUID

/** 画布上的元素种类 */
enum class CanvasItemType { STICKER, TEXT }

/** 最近一次添加的元素 */
data class CanvasItemSnapshot(
    val id: String? = null,
    val canvasItemType: CanvasItemType? = null,
)

/** 贴纸元素 */
typealias Sticker = CanvasItem.StickerItem

/**
 * A random UUID string, so each call yields a distinct id for practical purposes.
 */
fun newCanvasItemId(): String = UUID.randomUUID().toString()

/**
 * 画布上的贴纸或文字。位置、缩放、旋转是快照状态，手势直接改它们即可重绘；
 * center 是元素中心在画布（CanvasView）中的像素坐标，rotation 为角度。
 */
sealed class CanvasItem(val id: String) {
    // A new item sits at the canvas's top-left corner until its center is set.
    var center by mutableStateOf(Offset.Zero)
    var scale by mutableFloatStateOf(1f)
    // Rotation defaults to 0 and scale to 1, meaning no transform.
    var rotation by mutableFloatStateOf(0f)

    /** 文字的填充色；贴纸没有颜色 */
    open val color: Color? get() = null

    /** 换一个 id 复制自身（含变换） */
    abstract fun duplicate(newId: String = newCanvasItemId()): CanvasItem

    // Copies center, scale and rotation from source onto the receiver and returns the receiver, so
    // it can be chained after construction.
    protected fun <T : CanvasItem> T.withTransformOf(source: CanvasItem): T = apply {
        center = source.center
        scale = source.scale
        rotation = source.rotation
    }

    // Everything except typeface is read-only; changing text, font or colors means building a new
    // item with copy.
    class TextItem(
        id: String = newCanvasItemId(),
        val text: String = "",
        val fontFamily: FontFamily? = null,
        override val color: Color? = Color.White,
        val strokeColor: Color? = null,
        val alignment: TextAlign? = TextAlign.Center,
        /** 仍是添加时的默认文字，未被用户改过 */
        val isDefault: Boolean = false,
        /** 文字换行的最大宽度 */
        val maxWidth: Dp = 280.dp,
    ) : CanvasItem(id) {
        /** 画面上解析出的字体，导出图片时用 */
        var typeface: Typeface? = null

        /**
         * maxWidth is not a parameter, so it always carries over. The resolved typeface is kept
         * only when fontFamily is unchanged; otherwise it is null until it is resolved again.
         * Leaving id at its default yields a replacement with the same id.
         */
        fun copy(
            text: String = this.text,
            fontFamily: FontFamily? = this.fontFamily,
            color: Color? = this.color,
            strokeColor: Color? = this.strokeColor,
            alignment: TextAlign? = this.alignment,
            isDefault: Boolean = this.isDefault,
            id: String = this.id,
        ): TextItem = TextItem(id, text, fontFamily, color, strokeColor, alignment, isDefault, maxWidth)
            .withTransformOf(this)
            .also { if (fontFamily == this.fontFamily) it.typeface = typeface }

        /**
         * Identical to copy except for the id.
         */
        override fun duplicate(newId: String): CanvasItem = copy(id = newId)
    }

    class StickerItem(
        id: String = newCanvasItemId(),
        /** 贴纸资源路径，从位图添加的贴纸为空 */
        val sticker: String = "",
        bitmap: ImageBitmap? = null,
    ) : CanvasItem(id) {
        /**
         * Replacing the bitmap recomposes whatever draws the sticker.
         */
        var bitmap by mutableStateOf(bitmap)
        /** 缩放前的显示宽高（像素） */
        var width by mutableFloatStateOf(0f)
        /**
         * Width 0 means the size is not known yet; the painter skips such stickers.
         */
        var height by mutableFloatStateOf(0f)
        /** 水平翻转 */
        var flipped by mutableStateOf(false)

        /**
         * The new sticker shares the same ImageBitmap instance. Size, flip and the transform are
         * copied onto it.
         */
        override fun duplicate(newId: String): CanvasItem = StickerItem(newId, sticker, bitmap).also {
            it.width = width
            it.height = height
            it.flipped = flipped
        }.withTransformOf(this)
    }
}
