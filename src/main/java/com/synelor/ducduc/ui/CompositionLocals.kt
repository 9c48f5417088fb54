/*
 * Declares CompositionLocals shared across the app. Every one has a default except
 * LocalNavController, which the root must provide.
 */
package com.synelor.ducduc.ui

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

/** 是否海外版：决定数字/时间格式、字体等 */
val LocalIsOversea = staticCompositionLocalOf { false }

/** 底部导航栏（系统手势条）高度 */
val LocalNavigationBarHeight = staticCompositionLocalOf<Dp> { 0.dp }

/** 顶部状态栏高度 */
val LocalStatusBarHeight = staticCompositionLocalOf<Dp> { 0.dp }

/** 全局导航控制器，由根界面提供 */
val LocalNavController = staticCompositionLocalOf<NavController> {
    // Reading it without a provider throws IllegalStateException through error().
    error("LocalNavController is not provided")
}

/** 随语言不同的冒号（中文为全角“：”），由根界面提供 */
val LocalColon = staticCompositionLocalOf { "：" }
