package com.synelor.ducduc.utils

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp

/** 画板与成图的圆角 */
private val canvasCornerShape = RoundedCornerShape(12.dp)

/** 把画板、成图裁成统一的圆角 */
@JvmName("canvasBorderRadiusExt")
fun Modifier.canvasBorderRadius(): Modifier = this.clip(canvasCornerShape)

/** 同 Modifier.canvasBorderRadius()，函数调用写法 */
fun canvasBorderRadius(modifier: Modifier): Modifier = modifier.canvasBorderRadius()

/**
 * 横向优先：子级横向列表滚到头后剩余的横向位移与速度在这里消费掉，
 * 不再传给外层（如横向翻页的 Pager），纵向的照常向上传递。
 */
val horizontalPriorityConnection: NestedScrollConnection = object : NestedScrollConnection {
    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset =
        Offset(available.x, 0f)

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity =
        Velocity(available.x, 0f)
}
