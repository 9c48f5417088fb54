package com.synelor.ducduc.ui.components.sheets

import androidx.compose.ui.graphics.Path

/**
 * 保留区域涂抹的一笔：aux 是这笔的画笔宽度（dp），erase 为橡皮擦；
 * clearAll 为 true 的条目表示"清空"，重绘时它之前的笔画与底图都不再画。
 */
data class PathData(
    val path: Path,
    val aux: Float,
    val erase: Boolean = false,
    val clearAll: Boolean = false,
) {
    /** 画笔宽度（dp） */
    val strokeWidth: Float get() = aux
}
