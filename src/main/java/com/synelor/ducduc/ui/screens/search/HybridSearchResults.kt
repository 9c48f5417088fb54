/*
 * Renders a combined search results screen: a pull-to-refresh box around a two-column staggered
 * grid. Circles, topics, users and templates each fill one full-width row, followed by a post
 * header and posts laid out in the two columns. More results are requested when the grid can no
 * longer scroll forward, or when the load-more button is tapped, and only while hasMore is true
 * and nothing is loading. The isLoading flag drives the refresh indicator, the empty-state check
 * and the paging guards, and SectionTitle supplies a title row with a tappable view-more control.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.itemsIndexed
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.PullRefreshIndicatorV2
import com.synelor.ducduc.ui.components.atoms.pullRefreshV2
import com.synelor.ducduc.ui.components.atoms.rememberPullRefreshStateV2
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * Each non-empty list adds a section, so the sections appear or vanish as the lists change;
 * onSelectTab is handed to every section as its view-more action and may be null.
 */
@Composable
fun HybridSearchResults(
    posts: List<PostModel>,
    circles: List<CircleModel>,
    topics: List<TopicModel>,
    users: List<UserModel>,
    templates: List<Template>,
    isLoading: Boolean,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
    viewModel: SearchViewModel,
    navController: NavController,
    sharedViewModel: SharedViewModel,
    mutationViewModel: MutationViewModel,
    onSelectTab: ((SearchTabItem) -> Unit)? = null,
) {
    // The scope is remembered across recompositions and is passed only to the users section.
    val scope = rememberCoroutineScope()

    // Because refreshing is bound to isLoading, the indicator spins during any load, including
    // load-more, not just after a pull.
    val refreshState = rememberPullRefreshStateV2(
        refreshing = isLoading,
        onRefresh = { viewModel.pullRefresh() }
    )

    // Check grid state to trigger load more
    val state = rememberLazyStaggeredGridState()
    // The effect is keyed only on canScrollForward, so it reruns when that value flips. The
    // hasMore and isLoading it reads are the values from the composition that launched it. If the
    // content is too short to scroll, canScrollForward is false at first composition and a load is
    // requested immediately.
    LaunchedEffect(state.canScrollForward) {
        // Skipping when a load is in flight or no pages remain stops the same page from being
        // requested twice.
        if (!state.canScrollForward && hasMore && !isLoading) {
            onLoadMore()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .pullRefreshV2(state = refreshState)
    ) {
        // The empty view needs all five lists empty and no load running. During a first load with
        // no data, the grid is shown instead, holding only the bottom spacer.
        if (posts.isEmpty() && circles.isEmpty() && topics.isEmpty() && users.isEmpty() && templates.isEmpty() && !isLoading) {
            EmptyContent()
        } else {
            // With Fixed(2) and spacing of -24dp, the two columns are drawn 24dp closer together
            // than their cell widths would place them.
            LazyVerticalStaggeredGrid(
                columns = StaggeredGridCells.Fixed(2),
                modifier = Modifier
                    .fillMaxSize(),
                state = state,
                verticalItemSpacing = 8.dp, // 上下方向间距为 8dp
                horizontalArrangement = Arrangement.spacedBy((-24).dp) // 左右方向间距为负数
            ) {
                // ── Circles ─────────────────────────────────────────────────
                if (circles.isNotEmpty()) {
                    // FullLine makes each section row span both columns. Items carry no keys, so
                    // their positions shift when a section appears or disappears.
                    item(span = StaggeredGridItemSpan.FullLine) {
                        // The three section types are rendered in different ways: invoke inside
                        // with, Content(this), and invoke(this). Each receives the current item
                        // scope.
                        with(HybridSearchResultsItemContent(
                            circles = circles,
                            doViewMore = onSelectTab
                        )) { invoke() }
                    }
                }

                // ── Topics ──────────────────────────────────────────────────
                if (topics.isNotEmpty()) {
                    item(span = StaggeredGridItemSpan.FullLine) {
                        // The topics section gets the item scope through Content.
                        HybridSearchTopicsItem(
                            topics = topics,
                            doViewMore = onSelectTab,
                        ).Content(this)
                    }
                }

                // ── Users ───────────────────────────────────────────────────
                if (users.isNotEmpty()) {
                    item(span = StaggeredGridItemSpan.FullLine) {
                        // Besides the user list, this section gets the topics list, the navigation
                        // controller, the coroutine scope and all three view models.
                        HybridSearchResultsUsersItem(
                            users = users,
                            doViewMore = onSelectTab,
                            navController = navController,
                            scope = scope,
                            sharedViewModel = sharedViewModel,
                            viewModel = viewModel,
                            mutationViewModel = mutationViewModel,
                            topics = topics,
                        )(this)
                    }
                }

                // ── Templates ───────────────────────────────────────────────
                if (templates.isNotEmpty()) {
                    item(span = StaggeredGridItemSpan.FullLine) {
                        // The templates section is called directly with the item scope.
                        HybridSearchResultsTemplatesItem(
                            templates = templates,
                            doViewMore = onSelectTab
                        )(this)
                    }
                }

                // ── Posts ───────────────────────────────────────────────────
                if (posts.isNotEmpty()) {
                    item(span = StaggeredGridItemSpan.FullLine) {
                        // The posts header spans both columns, so the post cells below it start on
                        // a fresh row.
                        SectionTitleItem(
                            doViewMore = onSelectTab,
                        )
                    }

                    // Each post fills a single column. ItemContent gets the whole list plus the
                    // index rather than the element, so it must look the post up by position.
                    itemsIndexed(posts) { index, _ ->
                        ItemContent(
                            items = posts,
                            index = index,
                            viewModel = viewModel,
                        )
                    }
                }

                // ── Load more ───────────────────────────────────────────────
                if (hasMore && !isLoading) {
                    // This item has no span, so the button fills one column cell, not the full
                    // width. It offers a manual way to load more alongside the scroll trigger.
                    item {
                        TextButton(
                            onClick = onLoadMore,
                            modifier = Modifier.fillMaxWidth(),
                        ) {
                            // The label is a literal here, while the section header takes its text
                            // from string resources.
                            Text(
                                "加载更多",
                                color = tabIndicatorDefaultColor,
                                fontSize = 14.sp
                            )
                        }
                    }
                }

                // This spacer is added only after the last page, when there are posts, and it
                // takes a single column cell.
                if (!hasMore && posts.isNotEmpty()) {
                    item {
                        Spacer(Modifier.height(16.dp))
                    }
                }

                // Bottom spacing
                item(span = StaggeredGridItemSpan.FullLine) {
                    // This full-width spacer is always added, so the grid is never without items.
                    Spacer(Modifier.height(16.dp))
                }
            }
        }

        // Declaring the indicator after the grid inside the Box draws it on top, pinned to the top
        // centre. Its background is the accent colour at 20% alpha.
        PullRefreshIndicatorV2(
            refreshing = isLoading,
            state = refreshState,
            contentColor = tabIndicatorDefaultColor,
            backgroundColor = tabIndicatorDefaultColor.copy(alpha = 0.2f),
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }
}

// ── Section header ────────────────────────────────────────────────────────────

@Composable
fun SectionTitle(title: String, onClick: (() -> Unit)? = null) {
    // SpaceBetween pushes the title to the start and the view-more control to the end of the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, end = 12.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            title,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            color = textMainColor
        )

        // Only this inner row is clickable, not the title. With a null onClick, a tap does
        // nothing.
        Row(
            modifier = Modifier.noEffectClickable { onClick?.invoke() },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy((-4).dp)
        ) {
            // The -4dp spacing in the parent row draws the arrow slightly over the end of this
            // label.
            Text(
                stringResource(R.string.view_more),
                fontSize = 12.sp,
                color = textMainColor.copy(alpha = 0.5f),
            )
            // The arrow reuses the view-more text as its content description.
            Image(
                painter = painterResource(R.drawable.next_svg),
                contentDescription = stringResource(R.string.view_more),
                modifier = Modifier.size(18.dp),
                colorFilter = ColorFilter.tint(textMainColor.copy(alpha = 0.5f)),
            )
        }
    }
}
