/*
 * Shows a web page under a fixed header bar holding a back button and a title, over a gray
 * background. The outer box keeps content above the navigation bar, and the caller's topPadding
 * sets where the header starts. The embedded WebView is only created when a URL is given;
 * otherwise only the header and divider appear.
 */
package com.synelor.ducduc.ui.screens

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import com.bytedance.applog.tracker.Tracker
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * Back navigation pops the NavHostController, so this screen must be reached through that
 * controller.
 */
@Composable
fun WebViewScreen(
    navController: NavHostController,
    title: String,
    topPadding: Dp,
    url: String?
) {
    // Runs on every recomposition, not only when the screen first opens.
    Log.e("navigateWebPageSafely", "WebViewScreen  $title")
    // Bottom padding equal to the navigation bar height keeps the page from sliding under the
    // system bar.
    val navigationBarHeight =
        LocalNavigationBarHeight.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(commonGrayColor)
            .padding(
                bottom = navigationBarHeight
            )
    ) {
        Box(modifier = Modifier.padding(top = topPadding)) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // SpaceBetween pushes the back icon to the left edge and the empty box to the
                // right edge; that box balances the icon so the title sits roughly centered (32dp
                // on the left versus 24dp on the right).
                Row(
                    modifier = Modifier
                        .height(48.dp)
                        .padding(horizontal = 16.dp).fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Clipping comes before the click modifier, so the clickable area is the 32dp
                    // circle.
                    Image(
                        painter = painterResource(id = R.drawable.ic_top_back),
                        contentDescription = stringResource(id = R.string.go_back),
                        modifier = Modifier.size(32.dp).clip(
                            CircleShape
                        ).noEffectClickable(
                            onClick = {
                                navController.navigateUp() // 使用 navController 处理后退操作
                            }
                        ),
                    )
                    Text(
                        text = title,
                        color = textDefaultColor,
                        fontSize = 14.sp,
                        fontFamily = sourceHanBold
                    )
                    Box(modifier = Modifier.size(24.dp))
                }

                HorizontalDivider(
                    modifier = Modifier.height(.1.dp),
                    color = textDefaultColor.copy(alpha = .1f)
                )

                // With a null URL no WebView is built, leaving the header and divider over the
                // gray background.
                if (url != null) {
                    // The factory runs only when the view is first created, so the page is loaded
                    // once rather than on each recomposition.
                    AndroidView({
                        val view = WebView(it)
                        view.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        // A transparent background lets the gray box show until the page paints.
                        view.setBackgroundColor(Color.Transparent.toArgb())
                        view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                        // Setting a WebViewClient keeps link navigation inside this WebView
                        // instead of handing it to an external browser.
                        view.webViewClient = object : WebViewClient() {}
                        view.settings.javaScriptEnabled = true
                        view.settings.domStorageEnabled = true
                        // The page is loaded through Tracker.loadUrl rather than calling loadUrl
                        // on the view directly.
                        url?.let { u -> Tracker.loadUrl(view, u) }
                        view
                    }, modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            // Clipping keeps the hardware-layer WebView content inside the bounds
                            // given to the AndroidView.
                            clip = true
                        }
                    )
                }
            }
        }
    }
}
