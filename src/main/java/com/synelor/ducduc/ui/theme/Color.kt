/*
 * Defines the app palette as top-level Compose colors written as 0xAARRGGBB literals, grouped into
 * text, brand and button, background and border, and fork button gradient colors. Several names
 * share one value: 0xFFC5F74C is used by commonButtonColor, tabIndicatorDefaultColorNew and
 * taskMeTuCoin. Changing one of them therefore leaves the others as they are.
 */
package com.synelor.ducduc.ui.theme

import androidx.compose.ui.graphics.Color

// ---- 文字 ----
/** 主文字色（近黑） */
val textMainColor = Color(0xFF101010)

/** 默认文字色（深灰） */
val textDefaultColor = Color(0xFF3F3C44)

/** 标题文字色 */
val textTitleColor = Color(0xFF1A1A1A)

/** 次要文字色（灰） */
val textSubColor = Color(0xFF8C8C8C)

/** 次要说明文字色 */
val SecondaryTextColor = Color(0xFF8A8A8A)

/** 高亮文字色（品牌粉） */
val textHightLightColor = Color(0xFFFF4079)

/** 绿色高亮文字 */
val textGreenHightLightColor = Color(0xFF2DBE4E)

/** 个人页/圈子页顶部（压在背景图上）的文字色 */
val textProfileTopColor = Color.White

/** 描边文字的描边色（深绿） */
val textDefaultStrokeColor = Color(0xFF2E6B3F)

/** NPC 用户名 */
val npcColor = Color(0xFF6F5BFF)

/** @NPC 的颜色 */
val NPCAtColor = Color(0xFF4F7DFF)

/** 任务中心「我的积分」文字色（压在主文字色底上） */
val taskMeTuCoin = Color(0xFFC5F74C)

// ---- 品牌/按钮 ----
/** 标签页指示器、加载指示器默认色（品牌绿） */
val tabIndicatorDefaultColor = Color(0xFF3CD157)

/** 新版标签页指示器色 */
val tabIndicatorDefaultColorNew = Color(0xFFC5F74C)

/** 通用按钮底色（荧光绿，配深色文字） */
val commonButtonColor = Color(0xFFC5F74C)

/** 激活态绿色（如未关注按钮描边） */
val activeGreen = Color(0xFF3CD157)

/** 绿色标签底 */
val labelBgGreen = Color(0xFFB8EFC4)

/**
 * Primary points at tabIndicatorDefaultColor, which holds the same value as activeGreen.
 */
object MainColor {
    val Primary = tabIndicatorDefaultColor
}

// ---- 背景/边框 ----
/** 页面通用浅灰底 */
val commonGrayColor = Color(0xFFF5F5F5)

/** 分隔线、标签、卡片浅灰底 */
val BGGrayColor = Color(0xFFF0F0F0)

/** 话题选中底色 */
val topicGrayColor = Color(0xFFF2F3F5)

/** 深色页面底 */
val bgMainColorDark = Color(0xFF121212)

/** 输入框底色 */
val textFieldDefaultContainerColor = Color(0xFFF5F5F5)

/** 浅灰边框 */
val BorderColor = Color(0xFFE6E6E6)

/** 灰色话题标签底 */
val TagBgGray = Color(0xFFF2F2F2)

/** 绿色话题标签底 */
val TagBgGreen = Color(0xFFE3F8E8)

// ---- Fork/发布按钮渐变 ----
val forkButtonBorderGradientStartColor = Color(0xFF6CB26D)
val forkButtonBorderGradientEndColor = Color(0xFF5DAC74)
val forkButtonBgGradientStartColor = Color(0xFF55D87A)
val forkButtonBgGradientEndColor = Color(0xFF3CC766)
/**
 * The alpha byte 0x66 is 102 of 255, about 40% opacity for the text shadow.
 */
val forkButtonTextShadowColor = Color(0x661E5A2F)
