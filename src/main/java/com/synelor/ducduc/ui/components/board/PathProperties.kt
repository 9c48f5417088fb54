/*
 * Enums and an immutable data class that describe a stroke, the touch phase and the board mode.
 * The view model replaces PathProperties with a copy on each change. Strokes already recorded
 * therefore keep the properties they were drawn with.
 */
package com.synelor.ducduc.ui.components.board

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin

/**
 * 画笔类型
 */
enum class BrushType {
    Normal, // 普通画笔
    Erase,  // 橡皮擦
    Marker, // 马克笔
    Neon,   // 霓虹笔
    Spray,  // 喷枪
}

/**
 * 触摸事件状态：由指针回调写入，绘制阶段读取
 */
enum class MotionEvent {
    Idle, Down, Move, Up, OutOfBounds
}

/**
 * 画板模式：Draw 作画，Select 拖动全部笔画
 */
enum class DrawMode {
    Draw, Select
}

/**
 * 一条笔画的属性；eraseMode 即画笔类型（橡皮擦也是一种画笔）
 */
data class PathProperties(
    val strokeWidth: Float = 10f,
    val color: Color = Color.Black,
    val strokeCap: StrokeCap = StrokeCap.Round,
    val strokeJoin: StrokeJoin = StrokeJoin.Round,
    val eraseMode: BrushType = BrushType.Normal,
    val alpha: Float = 1f,
) {
    /**
     * An alias of eraseMode. exportBitmap and strokeNum compare it against Erase to single out
     * eraser strokes.
     */
    val brushType: BrushType get() = eraseMode
}
