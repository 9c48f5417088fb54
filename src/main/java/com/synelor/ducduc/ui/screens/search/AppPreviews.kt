package com.synelor.ducduc.ui.screens.search

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Preview

// 预览用：浅色和深色各一份
@Preview(name = "Light", showBackground = true)
@Preview(name = "Dark", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class AppPreviews
