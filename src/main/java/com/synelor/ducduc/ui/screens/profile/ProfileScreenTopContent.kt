/*
 * Returns a composable header lambda for the profile screen, which the caller invokes with a Float
 * offset and a bottom inset. The header is a box at least 200.dp plus the top padding tall. Its
 * layers are drawn in order: a background image, a dark vertical gradient, then the profile top
 * bar. The background is the user's stored background when one is set, otherwise a bundled
 * drawable. Tapping either background navigates to the "background_preview" route.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import coil.compose.AsyncImage

import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.navigateSafely

// 定义顶部内容区域
fun profileTopContent(
    topPadding: Dp,
    sharedViewModel: SharedViewModel,
    navController: NavController,
    viewModel: ProfileViewModel,
): @Composable (Float, Dp) -> Unit = { offset, bottomInset ->
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 200.dp + topPadding)
            .wrapContentHeight()
    ) {
        // 有自定义背景时加载网络图片，否则使用默认背景
        if (!sharedViewModel.me?.background.isNullOrEmpty()) {
            // The URL is urlPrefix joined directly to the stored background value. FillWidth keeps
            // the aspect ratio and scales the image to the box's width.
            AsyncImage(
                model = "$urlPrefix${sharedViewModel.me?.background}",
                contentDescription = "background",
                modifier = Modifier
                    .matchParentSize()
                    .clickable { navController.navigateSafely("background_preview") },
                contentScale = ContentScale.FillWidth
            )
        } else {
            // The fallback drawable uses FillBounds, so it is stretched to the exact box size
            // regardless of its aspect ratio.
            Image(
                painter = painterResource(R.drawable.bg_mine_top),
                contentDescription = "background",
                modifier = Modifier
                    .matchParentSize()
                    .clickable { navController.navigateSafely("background_preview") },
                contentScale = ContentScale.FillBounds
            )
        }
        // 背景上的渐变遮罩
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Black.copy(alpha = 0f),
                            Color.Black.copy(alpha = 0.3f)
                        )
                    )
                )
        )
        // Declared after the gradient, so the top bar draws above it. Its bottom padding is the
        // inset plus a 20.dp gap; for example, an inset of 16.dp gives 36.dp.
        Box(
            modifier = Modifier
                .padding(bottom = bottomInset + 20.dp)
                .fillMaxWidth()
        ) {
            // The offset from the lambda passes straight through to the top bar. The share
            // callback reads sharedViewModel.me again at tap time and hands that value to
            // showShareUserPanel.
            ProfileTopBar(
                sharedViewModel.me!!,
                topPadding,
                offset,
                true,
                false,
                sharedViewModel = sharedViewModel,
                navController = navController,
                onShareClick = { viewModel.showShareUserPanel(sharedViewModel.me) }
            )
        }
    }
}
