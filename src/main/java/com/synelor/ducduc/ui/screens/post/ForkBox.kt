/*
 * Renders a framed strip of related posts for a post detail screen. The post without a family id,
 * or the first fork post when there is none, is pinned on the left, and the remaining fork posts
 * scroll in a LazyRow beside it. ForkBox owns the ForkBoxState and LazyListState and passes them
 * to MainForkBoxContent. It writes the collapsed and changing-post flags back onto
 * PostDetailViewModel. Its effects keep the selection and scroll in step with the current post,
 * report each collapse change and request more posts near the row's end. Each thumbnail comes from
 * ForkBoxItem, which falls back to CenteredTextCanvas when a post has no cover.
 */
package com.synelor.ducduc.ui.screens.post

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.cover
import com.synelor.ducduc.network.model.ratio
import com.synelor.ducduc.track.ReportFoldRemixMenu
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.modifiers.animatedSelectionScale
import com.synelor.ducduc.ui.modifiers.applyFadeOutEffect
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.urlPrefix

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * onWidthChanged receives the pinned item's width in pixels, each time onGloballyPositioned fires
 * for it.
 */
@Composable
fun ForkBox(
    modifier: Modifier = Modifier,
    viewModel: PostDetailViewModel,
    onPostClick: ((PostModel) -> Unit)? = null,
    onLoadMore: (() -> Unit)? = null,
    onWidthChanged: ((Float) -> Unit)? = null,
) {
    val isOversea = LocalIsOversea.current
    // Holds the selected post and whether the list is scrolled to its start
    val forkBoxState = remember {
        // The initial selection is the current post at first composition; later changes arrive
        // only through the uid-keyed effect below, which assigns fresh copies so readers
        // recompose.
        mutableStateOf(
            ForkBoxState(selectedPostId = viewModel.currentPost?.uid)
        )
    }
    val forkBoxWidth = remember { mutableFloatStateOf(0f) } // Last reported width of the main item

    val lazyListState = rememberLazyListState() // create scroll state variable
    val coroutineScope = rememberCoroutineScope() // create coroutine scope variable

    // React to current post ID changes and scroll to the matching fork post
    LaunchedEffect(viewModel.currentPost?.uid) {
        // Keyed on the uid, so this restarts whenever the current post changes; a null current
        // post leaves the previous selection in place.
        if (viewModel.currentPost != null) {
            // Mark the current post as selected
            forkBoxState.value = forkBoxState.value.copy(selectedPostId = viewModel.currentPost!!.uid)

            // Get all fork posts
            val forkPosts = viewModel.relatedPosts.filter { it.familyId != null }
            // The main post sits outside the LazyRow, so the index is counted among fork posts
            // only. Without a main post the first fork post also sits outside the row. It is
            // negative when the current post is not in the row.
            val targetIndex = forkPosts.indexOfFirst { it.uid == viewModel.currentPost!!.uid } -
                (if (viewModel.relatedPosts.any { it.familyId == null }) 0 else 1)

            // Example: relatedPosts [main, f1, f2, f3] with f2 current gives index 1 - 0 = 1, f2's
            // slot in the row [f1, f2, f3]. Without main, [f1, f2, f3] gives 1 - 1 = 0, the first
            // slot of row [f2, f3]. A current f1 there gives -1 and no scroll, since f1 is pinned.
            // The main post has no family id and never scrolls.
            if (viewModel.currentPost!!.familyId != null && targetIndex >= 0) {
                // Launched in the remembered scope rather than the effect's own, so a running
                // animation is not cancelled when the uid key changes again; it ends when ForkBox
                // leaves composition.
                coroutineScope.launch {
                    lazyListState.animateScrollToItem(targetIndex)
                }
            }
        }
    }

    // Track scroll position changes
    LaunchedEffect(lazyListState) {
        // isAtStart becomes true only at item 0 with a zero pixel offset; distinctUntilChanged
        // limits writes to real movement, and copy keeps selectedPostId intact.
        snapshotFlow {
            Pair(
                lazyListState.firstVisibleItemIndex,
                lazyListState.firstVisibleItemScrollOffset
            )
        }
            .distinctUntilChanged()
            .collect { (index, offset) ->
                forkBoxState.value = forkBoxState.value.copy(isAtStart = index == 0 && offset == 0)
            }
    }

    // Report collapse/expand changes
    LaunchedEffect(viewModel.isForkBoxCollapsed) {
        // LaunchedEffect also runs on entry, so one report is sent with the initial flag before
        // any toggle. commentDepth is the post's index in relatedPosts, -1 when absent.
        // timeBrowsing is in seconds, e.g. 4500 ms elapsed gives 4.5.
        viewModel.currentPost?.let { post ->
            val pageState = viewModel.getPageState(post.uid)
            val index = viewModel.relatedPosts.indexOfFirst { it.uid == post.uid }
            ReportFoldRemixMenu(
                update = post,
                commentNumber = pageState.commentNum,
                commentDepth = index,
                isFold = viewModel.isForkBoxCollapsed,
                timeBrowsing = (System.currentTimeMillis() - viewModel.viewStartTimestamp) / 1000f
            )
        }
    }

    // The 12dp side padding is taken before the aspect ratio, so a 393dp screen gives a 369dp by
    // about 116dp box. Tapping anywhere clears the collapsed flag.
    Box(
        modifier = modifier
            .padding(horizontal = 12.dp, vertical = 0.dp)
            .fillMaxWidth()
            .aspectRatio(3.1810346f)
            .noEffectClickable(viewModel.isForkBoxCollapsed) {
                viewModel.isForkBoxCollapsed = false
            }
    ) {
        // Box stacks children in order, so this background sits under everything drawn after it.
        Image(
            modifier = Modifier.fillMaxSize(),
            painter = painterResource(R.drawable.whoisrua_bg),
            contentDescription = null,
            contentScale = ContentScale.Fit
        )

        // Main content
        MainForkBoxContent(
            state = forkBoxState.value,
            listState = lazyListState,
            model = viewModel,
            onPostClick = { post ->
                if (viewModel.isForkBoxCollapsed) {
                    // if collapsed, tap to expand forkbox
                    viewModel.isForkBoxCollapsed = false
                } else {
                    // Set before the caller's handler runs; a tap while collapsed only expands and
                    // neither sets this flag nor selects anything.
                    viewModel.isChangingPost = true
                    onPostClick?.invoke(post)
                }
            },
            onCollapsedChange = { newIsCollapsed ->
                viewModel.isForkBoxCollapsed = newIsCollapsed
            },
            onLoadMore = onLoadMore,
            onWidthChanged = { width ->
                forkBoxWidth.floatValue = width
                if (onWidthChanged != null) {
                    onWidthChanged(width)
                }
            }
        )

        // Total posts label
        if (viewModel.totalPostsNum > 0) {
            // Hidden for zero or negative counts; a tap calls the same onLoadMore used by the
            // scroll threshold.
            TotalPostsLabel(
                totalPostsNum = viewModel.totalPostsNum,
                modifier = Modifier
                    .offset(x = (-8).dp)
                    .align(Alignment.CenterEnd)
                    .noEffectClickable {
                        onLoadMore?.invoke()
                    }
            )
        }

        // Title image
        val screenWidth = LocalConfiguration.current.screenWidthDp
        // The y offset scales -19dp at a 369dp content width (screen width minus the 24dp
        // padding), lifting the title above the box's top edge in proportion to the box height.
        Image(
            modifier = Modifier
                .align(Alignment.TopStart)
                .offset(x = (-8).dp, y = (-19 * (screenWidth - 24) / 369f).dp)
                .size(width = 120.dp, height = 56.dp),
            painter = painterResource(R.drawable.whoisrua_title),
            contentDescription = null,
            contentScale = ContentScale.FillBounds
        )

        // Drawn last, so the tip overlays the strip; LocalIsOversea picks the English asset.
        if (viewModel.relatedPosts.isEmpty()) {
            // Empty tip
            Image(
                modifier = Modifier
                    .size(120.dp)
                    .align(Alignment.BottomCenter),
                painter = painterResource(if (isOversea) R.drawable.empty_tip_forkbox_en else R.drawable.empty_tip),
                contentDescription = null,
                contentScale = ContentScale.FillBounds
            )
        }
    }
}

/**
 * Rounded background strip for the fork section
 */
@Composable
private fun ForkBoxSubstrate(modifier: Modifier = Modifier) {
    // clip comes before background so the green fill takes the 24dp rounded corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(90.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(Color(0xFF2FD98F))
    )
}

/**
 * Main content of ForkBox: the main post followed by a scrollable row of fork posts
 */
@Composable
private fun MainForkBoxContent(
    state: ForkBoxState,
    listState: LazyListState,
    model: PostDetailViewModel,
    onPostClick: (PostModel) -> Unit,
    onCollapsedChange: (Boolean) -> Unit,
    onLoadMore: (() -> Unit)? = null,
    onWidthChanged: ((Float) -> Unit)? = null
) {
    val isLastItemVisible = remember { mutableStateOf(false) } // Track visibility of last item
    // Matches ForkBox's content width in dp (12dp padding on each side), so the top padding scales
    // with the frame as the title offset does.
    val forkBoxWidth = LocalConfiguration.current.screenWidthDp - 24

    // Track if last item is visible to apply fade effect
    LaunchedEffect(listState) {
        snapshotFlow {
            // This index counts LazyRow items, not relatedPosts. With a main post the row holds
            // one fewer item, so size - 2 is the row's last index; e.g. 5 related posts give row
            // indices 0..3, and the flag turns true when 3 is the last visible.
            val lastVisibleItemIndex = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index

            // Consider last item visible only when the second to last item is shown
            lastVisibleItemIndex == model.relatedPosts.size - 2
        }
            .distinctUntilChanged()
            .collect { isLastItemVisible.value = it }
    }

    // The drag handler is applied before padding, so it receives drags over the whole area,
    // padding included.
    Box(
        modifier = Modifier
            .applyDragGesture(
                state.isAtStart,
                model.isForkBoxCollapsed,
                onCollapsedChange
            )
            .padding(top = (30 * forkBoxWidth / 369f).dp)
            .fillMaxWidth()
            .padding(horizontal = 8.dp)
    ) {
        // Row with a fade-out effect shown until the end of the list is reached
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center)
                .applyFadeOutEffect(showFadeOut = !isLastItemVisible.value),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The main post is the one without a family id
            val mainPost = model.relatedPosts.find { it.familyId == null }
            // Fork posts keep their order from relatedPosts.
            val forkPosts = model.relatedPosts.filter { it.familyId != null }

            if (mainPost != null) {
                // Only one pinned item is ever composed, since this branch and the next require
                // opposite mainPost states.
                Box(
                    modifier = Modifier.onGloballyPositioned { coordinates ->
                        onWidthChanged?.invoke(coordinates.size.width.toFloat())
                    }
                ) {
                    ForkBoxItem(
                        onClick = { onPostClick(mainPost) },
                        selectedPostId = state.selectedPostId,
                        item = mainPost
                    )
                }
            }

            // With no main post, the first fork post takes the pinned slot and is dropped from the
            // row below.
            if (mainPost == null && forkPosts.isNotEmpty()) {
                Box(
                    modifier = Modifier.onGloballyPositioned { coordinates ->
                        onWidthChanged?.invoke(coordinates.size.width.toFloat())
                    }
                ) {
                    ForkBoxItem(
                        onClick = { onPostClick(forkPosts[0]) },
                        selectedPostId = state.selectedPostId,
                        item = forkPosts[0]
                    )
                }
            }

            // Load more posts when scrolled near the end
            LaunchedEffect(listState) {
                // Suspends for as long as listState stays the same, so it keeps the model and
                // onLoadMore captured when it started even if the caller later passes new ones.
                applyLoadMoreEffect(
                    lazyListState = listState,
                    model = model,
                    onLoadMore = onLoadMore
                )
            }

            // Remaining fork posts
            LazyRow(
                modifier = Modifier
                    .weight(1f)
                    .applyLazyRowCollapseGesture(
                        isAtStart = state.isAtStart,
                        isCollapsed = model.isForkBoxCollapsed,
                        onCollapseTrigger = { onCollapsedChange(true) }
                    ),
                state = listState,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // takeLast(size - 1) keeps every element but the first, matching the pinned
                // forkPosts[0].
                val rowPosts = if (mainPost == null && forkPosts.isNotEmpty()) {
                    forkPosts.takeLast(forkPosts.size - 1)
                } else {
                    forkPosts
                }
                // No item keys are given, so row items are identified by position.
                items(rowPosts) { post ->
                    ForkBoxItem(
                        onClick = { onPostClick(post) },
                        selectedPostId = state.selectedPostId,
                        item = post,
                    )
                }
            }
        }
    }
}

/**
 * Label showing the total number of posts
 */
@Composable
private fun TotalPostsLabel(
    totalPostsNum: Int,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .height(30.dp)
            .background(Color(0xFFF9FFFB), radiusAllShape)
            .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        // Shows a leading plus sign, e.g. 12 renders as "+12".
        Text(
            text = "+${totalPostsNum}",
            modifier = Modifier.align(Alignment.Center),
            fontSize = 12.sp,
            color = Color(0xFF177338),
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Horizontal drag handling - reports whether the drag moved to the right
 */
private fun Modifier.applyDragGesture(
    isAtStart: Boolean,
    isCollapsed: Boolean,
    onCollapseTrigger: (Boolean) -> Unit
) = this.pointerInput(isAtStart, isCollapsed) {
    // This fires for every drag delta, so the direction of the latest movement wins. Rightward
    // (positive) reports true to collapse when expanded at the start, leftward reports false to expand.
    detectHorizontalDragGestures { _, dragAmount ->
        if (dragAmount > 0f) {
            // pointerInput restarts its detector whenever either key changes, so these checks see
            // current values rather than ones captured at first composition.
            if (isAtStart && !isCollapsed) onCollapseTrigger(true)
        } else {
            // A leftward or zero delta reports false on every event, even when already expanded,
            // so the callback fires repeatedly during such a drag.
            onCollapseTrigger(false)
        }
    }
}

/**
 * Triggers collapse when the expanded row, scrolled to its start, receives a rightward scroll
 */
private fun Modifier.applyLazyRowCollapseGesture(
    isAtStart: Boolean,
    isCollapsed: Boolean,
    onCollapseTrigger: () -> Unit
): Modifier {
    // A new connection is built on each call, capturing the flags as they were in that
    // composition.
    val nestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            // onPreScroll sees each delta before the LazyRow does; a positive x delta, a rightward
            // drag, at the start of an expanded row triggers collapse on every such event.
            if (isAtStart && available.x > 0 && !isCollapsed) {
                onCollapseTrigger()
            }
            // Nothing is consumed, so the LazyRow still gets the full delta.
            return Offset.Zero
        }
    }
    return this.nestedScroll(nestedScrollConnection)
}

/**
 * Calls onLoadMore when the list is scrolled near its end
 */
private suspend fun applyLoadMoreEffect(
    lazyListState: LazyListState,
    model: PostDetailViewModel,
    onLoadMore: (() -> Unit)?,
) {
    // Re-emits when the last visible index, the post count or the loading flag changes;
    // hasMorePosts is read only in collect, so a change to it alone does not re-run the check.
    snapshotFlow {
        val layoutInfo = lazyListState.layoutInfo
        val lastVisibleItemIndex = layoutInfo.visibleItemsInfo.lastOrNull()?.index
        Triple(
            lastVisibleItemIndex,
            model.relatedPosts.size,
            model.isLoadingMoreRelatedPosts
        )
    }
        .distinctUntilChanged()
        .collect { (lastVisibleItemIndex, totalItems, isLoadingMore) ->
            // Only process when loading completes, has more data, and scroll position is near last item - 4
            if (!isLoadingMore && lastVisibleItemIndex != null && model.hasMorePosts) {
                // Example: 20 related posts give a threshold of 16, so the call fires once the
                // last visible row index reaches 16. Requiring a non-zero scroll offset skips a
                // row resting exactly on an item boundary and a row that fits without scrolling.
                val threshold = totalItems - 4
                if (lastVisibleItemIndex >= threshold && lazyListState.firstVisibleItemScrollOffset > 0f) {
                    onLoadMore?.invoke()
                }
            }
        }
}

/**
 * ForkBoxItem - display a fork post item
 */
@Composable
fun ForkBoxItem(
    onClick: () -> Unit,
    selectedPostId: String?,
    item: PostModel,
) {
    // A null selectedPostId never matches an item whose uid is non-null.
    val isChecked = item.uid == selectedPostId

    // The unselected case uses a transparent brush at 0dp, so the border call stays the same for
    // both states.
    val borderColor = if (isChecked) {
        Brush.verticalGradient(listOf(Color(0xFFE9B635), Color(0xFFEDBF47)))
    } else {
        Brush.verticalGradient(listOf(Color.Transparent, Color.Transparent))
    }
    val borderWidth = if (isChecked) 2.dp else 0.dp

    // Padding comes before the clickable, so the 2dp gaps do not take taps; the selection scale is
    // applied before clip and border, so both scale with the item.
    Box(
            modifier = Modifier
                .padding(horizontal = 2.dp)
                .noEffectClickable { onClick() }
                .height(72.dp)
                .widthIn(max = 72.dp)
                .animatedSelectionScale(isChecked)
                .clip(RoundedCornerShape(12.dp))
                .border(borderWidth, borderColor, RoundedCornerShape(12.dp)),
    ) {
        if (item.cover == null) {
            CenteredTextCanvas(
                text = if ((item.title != null) && (item.text != null)) {
                    item.title + "\n" + item.text
                } else {
                    item.title ?: item.text ?: ""
                },
                modifier = Modifier.fillMaxSize(),
                fontSize = 12.sp
            )
        } else {
            // The image fills the 72dp height with its width from the post's ratio, still limited
            // by the 72dp width cap above.
            DucDucImage(
                url = urlPrefix + item.cover,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(item.ratio),
                contentScale = ContentScale.Fit,
            )
        }

        // Only the post without a family id, the main post, gets this corner label.
        if (item.familyId == null) {
            Image(
                painter = painterResource(R.drawable.label_previous),
                modifier = Modifier
                    .padding(4.dp)
                    .align(Alignment.BottomEnd)
                    .size(width = 29.dp, height = 16.dp),
                contentDescription = null,
                contentScale = ContentScale.Fit
            )
        }
    }
}

@Composable
fun CenteredTextCanvas(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 16.sp,
    color: Color = Color.Black
) {
    // The measurer is remembered so both measurements in the draw block reuse it across frames.
    val textMeasurer = rememberTextMeasurer()

    Box(
        modifier = modifier
            .background(Color.White) // Background color for the canvas
            .size(72.dp)
            .drawWithContent {
                // These are pixels, not dp; e.g. 72dp at density 3 gives 216px.
                val canvasWidth = size.width
                val canvasHeight = size.height

                val textStyle = TextStyle(
                    color = color,
                    fontSize = fontSize,
                    textAlign = TextAlign.Center
                )

                // This first pass has no width constraint, so it gives the text's natural width,
                // one line per newline-separated part.
                val textLayoutResult = textMeasurer.measure(
                    text = AnnotatedString(text),
                    style = textStyle
                )

                val maxLineWidth = canvasWidth * 0.8f
                // Example: a 216px canvas allows 172.8px; a natural width of 400px gives a scale
                // of 0.432, turning 12sp into about 5.2sp. Text already within 80% keeps scale 1,
                // and coerceAtLeast(1) avoids division by zero for empty text.
                val scaleFactor =
                    minOf(maxLineWidth / textLayoutResult.size.width.coerceAtLeast(1), 1f)
                val finalFontSize = fontSize * scaleFactor
                val finalTextStyle = TextStyle(
                    color = color,
                    fontSize = finalFontSize,
                    textAlign = TextAlign.Center
                )

                // The second pass wraps at the 80% width, so long text breaks into lines instead
                // of shrinking further; its height can exceed the canvas.
                val reTextLayoutResult = textMeasurer.measure(
                    text = AnnotatedString(text),
                    style = finalTextStyle,
                    softWrap = true,
                    constraints = Constraints(maxWidth = maxLineWidth.toInt())
                )

                val textWidth = reTextLayoutResult.size.width
                val textHeight = reTextLayoutResult.size.height
                // Centers the wrapped block; when it is taller than the canvas, y goes negative
                // and the text spills past the top and bottom edges.
                val x = (canvasWidth - textWidth) / 2f
                val y = (canvasHeight - textHeight) / 2f

                // drawContent is never called, so only this text is drawn over the white
                // background.
                drawText(textLayoutResult = reTextLayoutResult, topLeft = Offset(x, y))
            }
    )
}
