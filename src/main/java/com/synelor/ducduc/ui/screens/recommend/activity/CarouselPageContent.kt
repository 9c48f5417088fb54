/*
 * Draws one page of a pager carousel of play contents: a cropped cover image with a small icon and
 * a formatted count in its top-right corner. Content is called for each page index and maps that
 * index onto the list, so the pager can have more pages than there are contents. A tap either
 * scrolls the pager to the page or acts on the content. Pages shrink vertically based on the
 * pager's live scroll position.
 */
package com.synelor.ducduc.ui.screens.recommend.activity

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.PlayContent
import com.synelor.ducduc.track.ReportClickActivity
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.formatNumberWithUnit
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Keeps no state beyond its constructor arguments; scope is used only to launch the pager scroll
 * animation.
 */
@OptIn(ExperimentalFoundationApi::class)
class CarouselPageContent(
    private val contents: List<PlayContent>,
    private val pagerState: PagerState,
    private val scope: CoroutineScope,
    private val sharedViewModel: SharedViewModel,
    private val recommendViewModel: RecommendViewModel
) {

    @Composable
    fun PagerScope.Content(page: Int) {
        // The index wraps around the list: with 5 contents, page 7 shows contents[2]. contents
        // must not be empty, because % 0 throws an ArithmeticException.
        val content = contents[page % contents.size]
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // A tap on a page that is not current only brings it to the center, so the
                    // click is not reported and the content is not selected.
                    if (pagerState.currentPage != page) {
                        scope.launch { pagerState.animateScrollToPage(page) }
                    } else {
                        ReportClickActivity(content)
                        // With no user in sharedViewModel.me, the tap goes to the PHONE_LOGIN
                        // route and the content is not selected.
                        if (sharedViewModel.me == null) {
                            navigateSafely(GlobalHolder.sharedNavController(), "PHONE_LOGIN")
                        } else {
                            // Stores the tapped content on the recommend view model, which is
                            // shared with other code that reads it.
                            recommendViewModel.curPlayActivityContent = content
                        }
                    }
                }
                // Pages away from the current one shrink vertically toward 240dp of 275dp
                .graphicsLayer {
                    // Signed distance, in pages, from this page to the pager's live position,
                    // including any partial scroll. With current page 3, offset 0.25 and page 4,
                    // it is -0.75.
                    val curPage = (pagerState.currentPage - page) + pagerState.currentPageOffsetFraction
                    val startHeight = 240.dp
                    val endHeight = 275.dp

                    // Progress is 1 at the center and 0 at one page away or more. For -0.75 it is
                    // 0.25, so the target height is 240 + 0.25 × 35 = 248.75dp.
                    val progress = 1f - abs(curPage).coerceIn(0f, 1f)
                    val targetHeight = lerp(
                        start = startHeight,
                        stop = endHeight,
                        fraction = progress
                    )
                    // Dividing by 275dp keeps the centered page at full scale. In the example,
                    // scaleY is about 0.905. Only the drawing is scaled, so the page's layout size
                    // stays the same.
                    scaleY = targetHeight / endHeight
                }
                .clip(RoundedCornerShape(36.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                DucDucImage(
                    url = urlPrefix + content.style.v2?.homeCover,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    quality = 60
                )
                // The badge is aligned to the top-end corner of the Box, over the cover image.
                Row(
                    modifier = Modifier
                        .padding(12.dp)
                        .align(Alignment.TopEnd),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.gameboy),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp, 11.dp),
                        contentScale = ContentScale.FillBounds
                    )
                    // The count comes from content.degree, and LocalIsOversea decides how
                    // formatNumberWithUnit formats it.
                    Text(
                        text = formatNumberWithUnit(content.degree, LocalIsOversea.current),
                        fontFamily = sourceHanMedium,
                        fontSize = 10.sp,
                        lineHeight = 16.sp,
                        color = Color.White
                    )
                }
            }
        }
    }
}
