/*
 * Builds an activity card: a stretched background image, an invite-text banner and a horizontally
 * swipeable row of PlayContent pages that seems endless. The pager is given Int.MAX_VALUE pages
 * and starts in the middle. Raw page indexes are mapped back onto the list with a modulo, both for
 * reporting each newly current page through ReportSwipeActivity and, through CarouselPageContent,
 * for drawing pages. A deprecated private variant builds the same card with CenterCarousel and
 * zoomed carousel items in infinite scroll mode.
 */
package com.synelor.ducduc.ui.screens.recommend.activity

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.PlayContent
import com.synelor.ducduc.track.ReportSwipeActivity
import com.synelor.ducduc.ui.LocalNavController
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.carousel.CarouselScrollType
import com.synelor.ducduc.ui.components.atoms.carousel.CenterCarousel
import com.synelor.ducduc.ui.components.atoms.carousel.zoomedCarouselItems
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CarouselPager(
    contents: List<PlayContent>,
    model: RecommendViewModel = hiltViewModel(),
    sharedModel: SharedViewModel = hiltViewModel(),
) {
    // One coroutine scope tied to this composition is handed to every page through
    // CarouselPageContent, so work launched from a page stops when the pager leaves composition.
    val scope = rememberCoroutineScope()
    // A page count this large lets the user swipe in practice without reaching either end.
    val pagerCount = Int.MAX_VALUE
    // Starting halfway lets the user swipe both ways. For example, 1073741823 % 3 is 0, so with
    // three items the first page shows item 0.
    val startIndex = pagerCount / 2
    val pagerState = rememberPagerState(initialPage = startIndex, pageCount = { pagerCount; })
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val controller = LocalNavController.current

    // Keyed on currentPage, the effect restarts on every page change and also runs once on first
    // composition, so the starting item is reported too.
    LaunchedEffect(pagerState.currentPage) {
        // The raw page index is wrapped to the list size before indexing, and an empty list
        // never reports and never throws.
        if (contents.isNotEmpty()) {
            ReportSwipeActivity(contents[pagerState.currentPage % contents.size])
        }
    }

    // The 16dp rounded clip also trims the background image's corners. The Column's content, not
    // the image, sets the card's height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp)
            .clip(RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // matchParentSize sizes the image to the Box after the Column is measured. FillBounds then
        // stretches it to fit, ignoring its own proportions.
        Image(
            painter = painterResource(id = R.drawable.active_bg_v2),
            contentDescription = "活动卡背景",
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.FillBounds
        )

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .padding(
                    top = 18.dp,
                    bottom = 24.dp
                )
                .fillMaxWidth()
        ) {
            // A 283.5dp width with this aspect ratio gives a banner about 33.5dp tall.
            Image(
                painter = painterResource(id = R.drawable.active_invite_text),
                contentDescription = null,
                modifier = Modifier
                    .width(283.5f.dp)
                    .aspectRatio(8.462687f),
            )

            // The 54dp side padding leaves slices of the neighbouring pages visible at both edges,
            // with 18dp between pages.
            HorizontalPager(
                state = pagerState,
                pageSpacing = 18.dp,
                contentPadding = PaddingValues(horizontal = 54.dp),
                modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth()
            ) {
                // Each page gets a new CarouselPageContent holding the list, pager state, scope
                // and both view models. Content receives the raw page index, which can be far
                // larger than contents.size.
                with(CarouselPageContent(
                    contents,
                    pagerState,
                    scope,
                    sharedModel,
                    model
                )) { Content(it) }
            }
        }

    }
}

/**
 * Older private version of the card. It is built on CenterCarousel instead of HorizontalPager and
 * sets the carousel to a fixed 413dp height.
 */
@Deprecated("不在使用，存在一些问题")
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ShareActivityRecommendCarousel(
    contents: List<PlayContent>,
    model: RecommendViewModel = hiltViewModel(),
    sharedModel: SharedViewModel = hiltViewModel(),
) {
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val controller = LocalNavController.current
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // Here the background fills the Box and is cropped to fit instead of being stretched.
        Image(
            painter = painterResource(id = R.drawable.active_bg_v2),
            contentDescription = "活动卡背景",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .padding(top = 18.dp)
                .fillMaxWidth()
        ) {
            Image(
                painter = painterResource(id = R.drawable.active_invite_text),
                contentDescription = null,
                modifier = Modifier
                    .width(283.5f.dp)
                    .aspectRatio(8.462687f),
            )

            CenterCarousel(
                modifier = Modifier
                    .padding(vertical = 24.dp)
                    .height(413.dp)
                    .fillMaxWidth(),
                Arrangement.spacedBy(18.dp)
            ) {
                // INFINITE scroll type repeats the items in the carousel. Each slot is drawn by
                // ShareActivityRecommendCarouselItem with the same two view models.
                zoomedCarouselItems(
                    items = contents,
                    zoomedItemSize = 240.dp,
                    normalItemSize = 275.dp,
                    scrollType = CarouselScrollType.INFINITE,
                ) {
                    ShareActivityRecommendCarouselItem(sharedModel,model)
                }
            }
        }

    }
}
