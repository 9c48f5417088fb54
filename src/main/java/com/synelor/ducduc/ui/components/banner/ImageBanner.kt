/*
 * Renders a horizontally paged, auto-advancing carousel of banner cover images with optional page
 * indicators, plus a helper that computes how much of a given pager page is on screen. ImageBanner
 * first drops entries without a cover image. If none remain, it shows a fixed-height transparent
 * box instead. Otherwise one PagerState drives the pager, the auto-scroll loop and the indicator
 * row together. Tapping a page passes the banner to GlobalNavigator and then reports the click
 * through ReportManager. Auto-advance runs in a coroutine that waits out manual drags before each
 * timed step and wraps from the last page back to the first.
 */
package com.synelor.ducduc.ui.components.banner

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.synelor.ducduc.network.response.BannerModel
import com.synelor.ducduc.track.ReportManager
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.MediaLoader
import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.math.max

/**
 * autoScrollDuration is in milliseconds, and zero or a negative value turns auto-scroll off.
 * Indicators appear only when showIndicator is true and at least two banners survive filtering.
 * The modifier sizes both the outer Box and the empty fallback.
 */
@Composable
fun ImageBanner(
    banners: List<BannerModel>,
    autoScrollDuration: Long = 3000L,
    showIndicator: Boolean = true,
    cornerRadius: Dp = 0.dp,
    modifier: Modifier = Modifier.fillMaxWidth()
) {
    // Captured during composition so the click handler can pass it to navigation later.
    val context = LocalContext.current

    // 过滤掉没有封面图（CoverImage 为空）的数据，
    // 这样轮播组件就不会为它创建 Pager 页面
    val validBanners = remember(banners) {
        // Keyed on the input list, so filtering runs again only when a different list instance
        // arrives.
        banners.filter { !it.coverImage.isNullOrBlank() }
    }
    // Returning here means the pager state is never created with a page count of zero.
    if (validBanners.isEmpty()) {
        // 给一个透明容器兜底
        Box(modifier = modifier.height(125.dp).background(androidx.compose.ui.graphics.Color.Transparent))
        return
    }
    // The count lambda reads the filtered list, so indices 0 until validBanners.size always map
    // into validBanners.
    val pagerState =
        rememberPagerState(pageCount = { validBanners.size }) // 基于过滤后的数据集大小创建状态

    val mediaLoader = remember { mutableStateMapOf<Any, Any>() }

    // 计算当前整个轮播图容器自身的可见性比例（用于控制自动播放）
    val currentVisibleFraction by remember {
        derivedStateOf {
            val page = pagerState.currentPage
            val offset = pagerState.currentPageOffsetFraction
            // Worked example: an offset of 0.3 gives max(0.7, 0.3) = 0.7, and an offset of -0.2
            // gives max(0.8, 0.8) = 0.8. Because it is a derived state, readers are notified only
            // when this result changes.
            max(1f - abs(offset), (if (offset >= 0f) offset else offset + 1f).coerceAtLeast(0f))
        }
    }

    Box(modifier = modifier) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(3f)
                .clip(RoundedCornerShape(cornerRadius)), // 💡 按传入参数剪切图片圆角或直角
            // 🔥 1. 契合 aspectRatio 3:1 的宽幅，自动填满
            pageSize = PageSize.Fill,
            // 🔥 2. 预加载相邻的一页
            beyondViewportPageCount = 1,
            // 🔥 3. 间距设置
            pageSpacing = 0.dp
        ) { page ->
            val currentItem = validBanners[page]
            // 基于自身页码 Key 的页面可见状态
            val itemVisibleState = remember(page) { mutableStateOf(false) }
            // Keyed on both the current page and this page index, so the flag is recomputed each
            // time the pager settles on a new current page.
            LaunchedEffect(pagerState.currentPage, page) {
                // 当前页为本页时标记为可见
                itemVisibleState.value = pagerState.currentPage == page
            }
            AsyncImage(
                model = MediaLoader.formatImageUrl(currentItem.coverImage ?: ""),
                contentDescription = currentItem.title ?: "Banner 图片",
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {
                            GlobalNavigator.navigateBannerAction(context, currentItem)
                            // 上报 Banner 点击
                            ReportManager.feedReporter.reportFeedBannerClick(
                                currentItem
                            )
                        }),
                contentScale = ContentScale.Crop
            )
        }
        // 如果可见面积 > 10%，启动自动轮播
        LaunchedEffect(currentVisibleFraction > 0.1f, autoScrollDuration > 0L) {
            // The effect starts for any key values, so this guard keeps the loop from running when
            // either condition is false. A flip of either key cancels the running loop and starts
            // the effect again.
            if (currentVisibleFraction > 0.1f && autoScrollDuration > 0L) {
                while (true) {
                    // 如果用户正在手动滑动，当前滚动未结束 (`isScrollInProgress`) 时先挂起等待
                    while (pagerState.isScrollInProgress) {
                        // Polls every 500 ms until the drag or fling ends, so the dwell timer only
                        // starts after the user lets go.
                        delay(500L)
                    }
                    delay(autoScrollDuration) // 停留时间

                    // 🔥 自动滚动控制：只管定时播放
                    if (validBanners.size > 1) {
                        // With 3 banners and current page 2, (2 + 1) % 3 = 0, so the carousel
                        // wraps back to the first page. animateScrollToPage suspends until the
                        // animation finishes, and then the loop waits again.
                        val nextPage = (pagerState.currentPage + 1) % validBanners.size
                        // 💡 动画滚动到下一页
                        pagerState.animateScrollToPage(nextPage)
                    }
                }
            }
        }
        // 底部指示器悬浮于图片层之上
        if (showIndicator && validBanners.size > 1) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                val currentPage = pagerState.currentPage
                // Draws one indicator per filtered banner, and it recomposes when
                // pagerState.currentPage changes.
                validBanners.forEachIndexed { index, _ ->
                    // 当前页标亮变长，其他页变暗变短
                    val isSelected = currentPage == index
                    // The selected page shows as an 18 dp wide pill and the others as 6 dp dots,
                    // each with 4 dp of spacing on both sides.
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 4.dp)
                            .size(width = if (isSelected) 18.dp else 6.dp, height = 6.dp)
                            .clip(androidx.compose.foundation.shape.RoundedCornerShape(4.dp))
                            .background(
                                if (isSelected) {
                                    androidx.compose.ui.graphics.Color.White // 选中页：纯白
                                } else {
                                    androidx.compose.ui.graphics.Color.White.copy(alpha = 0.5f) // 非选中页：半透明
                                }
                            )
                    )
                }
            }
        }
    }
}
// 🔥 可见比例计算
@Composable
fun calculatePagerItemVisibleFraction(pagerState: PagerState, page: Int): Float {
    val currentPage = pagerState.currentPage
    val offset = pagerState.currentPageOffsetFraction

    // Only the current page and its two direct neighbours can be partly visible, so any page
    // further away returns 0.
    if (abs(page - currentPage) > 1) return 0f

    return when {
        // Worked example: with current page 2 and an offset of 0.3, page 2 gives 0.7, page 3 gives
        // 0.3, and page 1 gives -0.3, which the clamp below turns into 0.
        page == currentPage -> (1f - abs(offset)) // 跟着 Offset 渐变变化
        page == currentPage - 1 -> (-offset) // 左侧页面
        page == currentPage + 1 -> (offset) // 右侧页面
        else -> 0f
    }.coerceIn(0f, 1f)
}
