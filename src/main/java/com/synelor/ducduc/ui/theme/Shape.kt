package com.synelor.ducduc.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

/** 全圆角（胶囊形） */
val radiusAllShape = RoundedCornerShape(percent = 50)

/** 标签的小圆角 */
val tagShape = RoundedCornerShape(6.dp)
