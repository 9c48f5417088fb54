package com.synelor.ducduc.ui.components.ducduc

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * 标签页中使用的可组合 lambda 单例，每个 lambda 都只绘制一条水平分隔线（HorizontalDivider）。
 */
internal object ComposableSingletonsTabsKt {
    // 第一个水平分隔线 lambda 实例，避免每次重新创建
    @Suppress("UNCHECKED_CAST")
    internal val firstDivider: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1477271748,
            false,
            @Composable { HorizontalDivider() }
        ) as Function2<Composer, Int, Unit>

    // 第二个水平分隔线 lambda 实例
    @Suppress("UNCHECKED_CAST")
    internal val secondDivider: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            685778330,
            false,
            @Composable { HorizontalDivider() }
        ) as Function2<Composer, Int, Unit>
}
