/*
 * Shows either a follower list or a following list, chosen by the type argument: "fans" selects
 * followers and any other value selects followings. FollowItems starts one load when it first
 * appears, feeds the lazy list's visible items to two collectors, and supports pull-to-refresh.
 * Each row is drawn by FollowItem, which picks one of three action chips from the row's mutual and
 * following flags. The clickedItem state is shared by the row content and the bottom sheet. While
 * it holds an item the sheet is shown, and dismissing the sheet sets it back to null.
 */
package com.synelor.ducduc.ui.screens.follow

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.atoms.PullRefreshIndicatorV2
import com.synelor.ducduc.ui.components.atoms.pullRefreshV2
import com.synelor.ducduc.ui.components.atoms.rememberPullRefreshStateV2
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.npcColor
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.launch

/**
 * The three view models default to Hilt instances from the nearest ViewModelStoreOwner. Callers
 * can pass their own instances in place of these.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun FollowItems(
    type: String,
    controller: NavController? = null,
    viewModel: FollowViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel()
) {
    // This scope lives as long as FollowItems stays in composition. The initial load and pull
    // refresh both run in it, and it is also handed to the sheet content.
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so the first load runs once when the screen enters composition, not on every
    // recomposition. Launching into scope makes the job a child of the remembered scope, not of
    // the effect's own coroutine.
    LaunchedEffect(Unit) {
        scope.launch {
            loadFollows(sharedViewModel, viewModel, type)
        }
    }

    val listState = rememberLazyListState()

    // snapshotFlow emits again whenever the list of laid-out visible items changes, such as after
    // a scroll or a data update. Each emission is collected by FollowVisibleItemsLoader, built
    // with the same view models and type.
    LaunchedEffect(listState) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo }
            .collect(FollowVisibleItemsLoader(sharedViewModel, viewModel, type))
    }

    // A second, separate collector watches the same visible-item flow and hands it to
    // FollowListEndLoader. The two effects run at the same time, so neither waits for the other's
    // work.
    LaunchedEffect(listState) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo }
            .collect(FollowListEndLoader(sharedViewModel, type, viewModel))
    }

    // The indicator counts as busy while either fetch flag is set, whatever the type. So on the
    // fans tab, a running following fetch also shows the spinner. The lambda only launches
    // refreshFollows and returns at once.
    val pullRefreshState =
        rememberPullRefreshStateV2(viewModel.fansFetching || viewModel.followFetching, {
            scope.launch {
                refreshFollows(sharedViewModel, viewModel, type)
            }
        })

    // Holds the row whose sheet is open, and null means no sheet is shown.
    val clickedItem = remember {
        mutableStateOf<MemoryFollowItem?>(null)
    }
    // Remembered index that starts at 0 and is passed to the sheet content along with clickedItem.
    val clickedIndex = remember { mutableIntStateOf(0) }
    // Read here so the last list item can be built from the navigation bar height.
    val navHeight = LocalNavigationBarHeight.current
    Column(
        Modifier
            .fillMaxSize()
            .background(Color(0xFFFAFAFA))
    ) {

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title and the total use the same type test. "fans" gives the followers label and
            // fansTotal, and any other value gives the following label and followsTotal.
            Text(
                text = if (type == "fans") stringResource(R.string.my_followers) else stringResource(
                    R.string.my_following
                ),
                color = textDefaultColor.copy(alpha = 0.6f),
                fontSize = 12.sp,
                fontFamily = sourceHanRegular,
                lineHeight = 20.sp,
            )

            // A count appears only once its total is known. With fansTotal of 12 the header reads
            // the label followed by " (12)", and with null it shows the label alone.
            if (type == "fans") {
                if (viewModel.fansTotal != null) {
                    Text(
                        text = " (${viewModel.fansTotal})",
                        color = textDefaultColor.copy(alpha = 0.6f),
                        fontSize = 12.sp,
                        fontFamily = sourceHanRegular,
                        lineHeight = 20.sp,
                    )
                }
            } else {
                if (viewModel.followsTotal != null) {
                    Text(
                        text = " (${viewModel.followsTotal})",
                        color = textDefaultColor.copy(alpha = 0.6f),
                        fontSize = 12.sp,
                        fontFamily = sourceHanRegular,
                        lineHeight = 20.sp,
                    )
                }
            }
        }

        // follow / fans list
        Box(modifier = Modifier.fillMaxSize()) {
            // The pull-refresh modifier is attached to the list itself, so gestures on the list
            // drive pullRefreshState.
            LazyColumn(
                Modifier
                    .fillMaxSize()
                    .pullRefreshV2(pullRefreshState),
                state = listState,
            ) {
                // The backing list is chosen by the same type test as the header, so switching
                // type swaps the whole list.
                val followList = if (type == "fans") viewModel.fans else viewModel.follows
                // Items are keyed by position. After an insert or a removal, any state a row
                // remembers stays with its index, not with the user now shown there.
                itemsIndexed(followList, key = { index, _ -> index }) { index, item ->
                    with(FollowItemsIndexedContent(
                        followList,
                        type,
                        followList,
                        controller,
                        clickedItem
                    )) { Content(index) }
                }

                // Two items follow the rows: a plain spacer, then a spacer built from navHeight.
                item {
                    FollowListSpacer()
                }

                item {
                    with(FollowNavigationBarSpacer(navHeight)) { Content() }
                }
            }
            // The sheet exists only while an item is selected. onDismissRequest just clears
            // clickedItem, and that removes the sheet from composition, which closes it.
            if (clickedItem.value != null) {
                // skipPartiallyExpanded makes the sheet open straight to full height, and
                // dragHandle = null removes the grab bar.
                ModalBottomSheet(
                    onDismissRequest = { clickedItem.value = null },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(0.dp),
                    sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
                    dragHandle = null,
                    content = {
                        with(FollowItemSheetContent(
                            type,
                            viewModel,
                            scope,
                            mutationViewModel,
                            clickedItem,
                            clickedIndex
                        )) { Content() }
                    },
                )
            }
            // Declared after the list inside the Box, so it draws on top of the list, centred at
            // the top edge. It uses the same combined fetching flag as pullRefreshState, so the
            // spinner and the refresh state agree.
            PullRefreshIndicatorV2(
                viewModel.fansFetching || viewModel.followFetching,
                pullRefreshState,
                tabIndicatorDefaultColor,
                tabIndicatorDefaultColor.copy(alpha = 0.2f),
                Modifier.align(
                    Alignment.TopCenter
                )
            )
        }

    }
}

/**
 * Draws one row: an avatar, a single-line name and an action chip, then a thin divider. click is
 * called only from the mutual and followed chips. The plain follow button calls toggleFollow
 * instead and never calls click.
 */
@Composable
fun FollowItem(
    follow: MemoryFollowItem,
    type: String,
    click: () -> Unit,
    showButton: Boolean = false,
    controller: NavController? = null,
    viewModel: FollowViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel()
) {
    // Scope tied to this row's composition. If the row scrolls out of the lazy list and leaves
    // composition, a toggle still running in it is cancelled.
    val scope = rememberCoroutineScope()
    Column {
        // item content
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The avatar value is joined to urlPrefix by plain string concatenation, with nothing
            // inserted between them.
            DucDucImage(
                urlPrefix + follow.user.avatar,
                null,
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .noEffectClickable {
                        // With a null controller the avatar tap does nothing. Otherwise it opens
                        // the UserInfo route with the user's id as a query argument; for example,
                        // userId 42 gives "UserInfo?userId=42".
                        if (controller != null) {
                            controller.navigateSafely("UserInfo?userId=${follow.user.userId}")
                        }
                    },
                quality = 50
            )
            // name
            Column(modifier = Modifier.weight(1f)) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp),
                    verticalArrangement = Arrangement.Center
                ) {
                    Row(modifier = Modifier.height(21.dp)) {
                        // A null user name shows as empty text. npc == true picks npcColor, while
                        // false or null fall back to the default colour. Long names are cut to one
                        // line with an ellipsis.
                        Text(
                            text = follow.user.userName ?: "",
                            color = if (follow.user.npc == true) npcColor else textDefaultColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = sourceHanMedium,
                            lineHeight = 21.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }
            // The chip is chosen in this order. If mutual is true and following is true, the
            // mutual chip is shown. Otherwise, outside the fans tab, following true gives the
            // followed chip. Every other case gives the follow button. So on the fans tab, a row
            // with following true but mutual false or null still shows the follow button.
            Row(
                modifier = Modifier
                    .wrapContentWidth()
                    .height(40.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // show mutual follow
                if (follow.mutual.value == true && follow.following.value) {
                    Row(
                        modifier = Modifier
                            .noEffectClickable { click() }
                            .widthIn(min = 65.dp)
                            .height(24.dp)
                            .border(
                                width = 1.dp,
                                color = textDefaultColor.copy(alpha = 0.4f),
                                shape = RoundedCornerShape(18.dp)
                            )
                            .padding(horizontal = 8.dp)
                            .clip(RoundedCornerShape(18.dp)),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.mutual_follow),
                            color = textDefaultColor.copy(alpha = 0.9f),
                            fontSize = 12.sp,
                            fontFamily = sourceHanRegular,
                        )
                    }
                } else if (type != "fans" && follow.following.value == true) {
                    // show followed
                    Row(
                        modifier = Modifier
                            .noEffectClickable { click() }
                            .widthIn(min = 49.dp)
                            .height(24.dp)
                            .border(
                                width = 1.dp,
                                color = Color(0xFF56D36D),
                                shape = RoundedCornerShape(18.dp)
                            )
                            .padding(horizontal = 8.dp)
                            .clip(RoundedCornerShape(18.dp)),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The followed chip uses the same green as the follow button's fill, but
                        // here it appears only as the border and the text colour.
                        Text(
                            text = stringResource(R.string.followed),
                            color = Color(0xFF56D36D),
                            fontSize = 12.sp,
                            fontFamily = sourceHanRegular,
                        )
                    }
                } else {
                    // show follow
                    Row(
                        modifier = Modifier
                            .noEffectClickable {
                                // The follow button calls toggleFollow directly, with the row, the
                                // type and both view models, and does not call click.
                                scope.launch {
                                    toggleFollow(
                                        follow,
                                        type,
                                        viewModel,
                                        mutationViewModel
                                    )
                                }
                            }
                            .widthIn(min = 57.dp)
                            .height(24.dp)
                            .background(
                                Color(0xFF56D36D), shape = RoundedCornerShape(18.dp)
                            )
                            .padding(horizontal = 8.dp)
                            .clip(RoundedCornerShape(18.dp)),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "+ ${stringResource(R.string.follow)}",
                            color = Color.White,
                            fontSize = 12.sp,
                            fontFamily = sourceHanRegular,
                        )
                    }
                }
            }
        }
        // Drawn below every row, including the last, with a start inset and a very low alpha.
        HorizontalDivider(
            modifier = Modifier
                .padding(start = 62.dp, end = 12.dp)
                .height(0.1.dp),
            color = textDefaultColor.copy(alpha = 0.05f)
        )
    }
}
