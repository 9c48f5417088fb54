/*
 * Builds the image picker sheet: a rounded white panel with a tab bar, a content area that
 * switches by tab index between local media, own creations and hot material, an optional strip of
 * recent images, and a confirm bar. ImageSelectViewModel holds the per-tab lists, loading flags,
 * tab titles and selected tab. SharedViewModel holds the media filter, the current selection and
 * the recent images. Launched effects fill any empty list on entry or when their key changes, so
 * data loads lazily and survives recomposition. Closing through backPage, by a tap or on disposal,
 * clears both tab lists, the titles and the selection, and resets to tab 0.
 */
package com.synelor.ducduc.ui.dialog.imageselect

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.dialog.imageselect.history.ImageSelectRecentlyPanel
import com.synelor.ducduc.ui.dialog.imageselect.hotmaterial.ImageSelectHotMaterialPanel
import com.synelor.ducduc.ui.dialog.imageselect.mycreation.ImageSelectMyCreationPanel
import com.synelor.ducduc.ui.dialog.imageselect.mylocal.ImageSelectMyLocalPanel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * Takes optional callbacks that run after the back and confirm handling; both view models default
 * to Hilt-provided instances, so callers may pass their own.
 */
@Composable
fun ImageSelectContentPanel(
    onBack: (() -> Unit)? = null,
    onConfirm: (() -> Unit)? = null,
    viewModel: ImageSelectViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The pager state only mirrors its page into selectedTabIndex. initialPage comes from the view
    // model, so a reopened sheet starts on the stored tab, and pageCount is read through a lambda
    // so it follows titleTabItems as that list changes.
    val pagerState = rememberPagerState(initialPage = viewModel.selectedTabIndex, pageCount = { viewModel.titleTabItems.size })
    val navigationBarHeight = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // Each time the pager page changes, the view model's tab index is overwritten with it.
    LaunchedEffect(pagerState.currentPage) {
        viewModel.selectedTabIndex = pagerState.currentPage
    }
    val selectMediaTypes = remember { derivedStateOf { sharedViewModel.me!!.userId } }
    // When no tab titles exist yet, fetches the default album for the current media filter and
    // makes it the selected album.
    LaunchedEffect(viewModel.titleTabItems) {
        if (viewModel.titleTabItems.isEmpty()) {
            val defaultAlbumBean = viewModel.getDefaultAlbum(context, sharedViewModel.fliterMediaType)
            viewModel.setCurSelectAlbum(context, defaultAlbumBean)
        }
    }
    // Runs once per entry into composition and seeds only the lists that are empty, so reopening
    // with data kept does not reload it.
    LaunchedEffect(Unit) {
        if (viewModel.images.isEmpty()) {
            viewModel.initData(context, sharedViewModel.fliterMediaType)
        }
        if (viewModel.posts.isEmpty()) {
            viewModel.loadMyCreationData(refresh = true, filterMediaType = sharedViewModel.fliterMediaType)
        }
    }
    LaunchedEffect(sharedViewModel.recentlyImages) {
        if (sharedViewModel.recentlyImages.isEmpty()) {
            sharedViewModel.loadRecentlyImages()
        }
    }
    // Lazy per-tab refresh. Selecting tab 0 or 1 while its list is empty and no load is running
    // starts a refresh for that tab; tab 2 loads nothing here. For example, switching to tab 1
    // with no posts and isLoadingMorePosts false calls loadMyCreationData with refresh = true.
    LaunchedEffect(viewModel.selectedTabIndex) {
        if (viewModel.selectedTabIndex == 0 && viewModel.images.isEmpty() && !viewModel.isLoadingMoreImages) {
            viewModel.loadLocalMediaFileData(context, refresh = true, filterMediaType = sharedViewModel.fliterMediaType)
        }
        if (viewModel.selectedTabIndex == 1 && viewModel.posts.isEmpty() && !viewModel.isLoadingMorePosts) {
            viewModel.loadMyCreationData(refresh = true, filterMediaType = sharedViewModel.fliterMediaType)
        }
    }
    LaunchedEffect(viewModel.albums) {
        if (viewModel.albums.isEmpty()) {
            viewModel.loadAlbums(context, sharedViewModel.fliterMediaType)
        }
    }

    // Closes the dialog and resets the selection state
    fun backPage() {
        // The dialog is hidden first; clearing both lists and the titles makes the next open pass
        // through the empty-list loading effects again, starting on tab 0.
        sharedViewModel.hideImageSelectDialog()
        viewModel.images.clear()
        viewModel.posts.clear()
        viewModel.selectedTabIndex = 0
        viewModel.titleTabItems.clear()
        // onBack runs before the shared selection is cleared, so the callback can still read
        // currentSelectImageList.
        onBack?.invoke()
        sharedViewModel.currentSelectImageList.clear()
    }
    // Leaving composition for any reason runs the same reset as an explicit back, so the state is
    // cleared even when the sheet is removed from outside.
    DisposableEffect(Unit) {
        onDispose {
            backPage()
        }
    }
    // Sheet body, inset from the top by the status bar height plus 20dp, with only the top corners
    // rounded.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(top = LocalStatusBarHeight.current + 20.dp)
            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .background(Color.White)
    ) {
        // weight(1f) gives this column all the height left after the divider, the confirm bar and
        // the bottom spacer; noEffectClickable routes taps on it to backPage.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Color.White)
                .noEffectClickable {
                    backPage()
                }
        ) {
            // Small grey rounded bar, 36 by 5dp, centred at the top of the sheet.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 10.dp)
                    .width(36.dp)
                    .height(5.dp)
                    .background(
                        color = Color(0xFFC7C7C7),
                        shape = RoundedCornerShape(5.dp)
                    )
            )
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(top = 20.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Tab selection writes straight to the view model; a tap on tab 0 also flips
                // isShowAlbums, which governs whether the recent strip below is shown.
                ImageSelectTitleTabs(
                    tabs = viewModel.titleTabItems,
                    isShowAlbums = viewModel.isShowAlbums,
                    selectBgColor = Color.White,
                    modifier = Modifier
                        .height(50.dp)
                        .padding(4.dp),
                    containerModifier = Modifier
                        .zIndex(1f)
                        .width(350.dp)
                        .height(33.dp)
                        .background(
                            color = Color(0xFFF6F6F6),
                            shape = RoundedCornerShape(30.dp)
                        ),
                    selectedTab = viewModel.selectedTabIndex,
                    onTabSelected = { index ->
                        viewModel.selectedTabIndex = index
                        if (index == 0 && viewModel.selectedTabIndex == index) {
                            viewModel.isShowAlbums = !viewModel.isShowAlbums
                        }
                    }
                )
            }
            Spacer(modifier = Modifier.height(20.dp))
            val selectedTabIndex = viewModel.selectedTabIndex
            // Picks the list, loading flag and has-more flag of the selected tab; any index other
            // than 0 or 1 maps to an empty list and false.
            val currentItems = when (selectedTabIndex) {
                0 -> viewModel.images
                1 -> viewModel.posts
                else -> emptyList<Any>()
            }
            val currentIsLoading = when (selectedTabIndex) {
                0 -> viewModel.isLoadingMoreImages
                1 -> viewModel.isLoadingMorePosts
                else -> false
            }
            val currentHasMore = when (selectedTabIndex) {
                0 -> viewModel.hasMoreImages
                1 -> viewModel.hasMorePosts
                else -> false
            }
            // EmptyContent appears only for tabs 0 and 1, when their list is empty and no load is
            // running; tab 2 always reaches its panel. For example, tab 0 with no images while
            // isLoadingMoreImages is true still shows the local panel.
            if (currentItems.isEmpty() && !currentIsLoading && (selectedTabIndex == 0 || selectedTabIndex == 1)) {
                EmptyContent()
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                ) {
                    when (selectedTabIndex) {
                        // Each panel gets the same modifier; weight(1f, fill = false) lets it take
                        // up to the remaining height without being forced to fill it.
                        0 -> ImageSelectMyLocalPanel(
                            viewModel = viewModel,
                            model = sharedViewModel,
                            modifier = Modifier.fillMaxWidth().fillMaxHeight().weight(1f, fill = false)
                        )

                        1 -> ImageSelectMyCreationPanel(
                            viewModel = viewModel,
                            model = sharedViewModel,
                            modifier = Modifier.fillMaxWidth().fillMaxHeight().weight(1f, fill = false)
                        )

                        2 -> ImageSelectHotMaterialPanel(
                            imageSelectViewModel = viewModel,
                            sharedViewModel = sharedViewModel,
                            modifier = Modifier.fillMaxWidth().fillMaxHeight().weight(1f, fill = false)
                        )
                    }
                }
            }
            // The recent strip, fixed at 126dp, shows only while the album list is hidden and at
            // least one recent image exists.
            if (!viewModel.isShowAlbums) {
                if (sharedViewModel.recentlyImages.isNotEmpty()) {
                    ImageSelectRecentlyPanel(
                        viewModel = viewModel,
                        sharedViewModel = sharedViewModel,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(126.dp)
                            .padding(start = 10.dp, top = 10.dp, bottom = 10.dp)
                    )
                }
            }
        }
        // 10dp grey divider between the content and the confirm bar.
        Box(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .fillMaxWidth()
                .height(10.dp)
                .background(commonGrayColor)
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .background(Color.White)
                .clickable {
                    // With nothing selected, a tap does nothing.
                    if (sharedViewModel.currentSelectImageList.isEmpty()) return@clickable
                    sharedViewModel.hideImageSelectDialog()
                    // The selection is handed to updateRecentlyImages before onConfirm runs. The
                    // tab lists are cleared and the tab reset to 0, but unlike backPage the tab
                    // titles are kept.
                    sharedViewModel.updateRecentlyImages(sharedViewModel.currentSelectImageList)
                    onConfirm?.invoke()
                    viewModel.images.clear()
                    viewModel.posts.clear()
                    viewModel.selectedTabIndex = 0
                    sharedViewModel.isCheckPushImageState = true
                },
            contentAlignment = Alignment.Center
        ) {
            // The label carries the selection count: with three items it is the confirm string
            // followed by "(3)", and with none it is the confirm string alone.
            val suffix = if (sharedViewModel.currentSelectImageList.isEmpty()) "" else "(${sharedViewModel.currentSelectImageList.size})"
            Text(
                text = stringResource(R.string.confirm) + (if (suffix.isEmpty()) "" else suffix),
                color = textMainColor,
                fontSize = 14.sp,
                fontFamily = sourceHanMedium,
            )
        }
        // Fixed 40dp of space below the confirm bar.
        Spacer(modifier = Modifier.height(40.dp))
    }
}
