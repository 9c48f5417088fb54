/*
 * Shows the user's credit balance and a paged history of credit usage inside a backdrop layout,
 * with a collapsing header on the back layer and a list card on the front layer. When
 * CurrencyScreen is first composed, it asks the shared view model to refresh the balance and the
 * screen's view model to load the first history page. Content reads history, hasMore and
 * isLoadingMore from CurrencyViewModel. It requests the next page when the list can no longer
 * scroll forward, and reloads from the start on pull-to-refresh. Header moves and fades its
 * balance block by the backdrop's collapse fraction, and CurrencyListItem draws one history row.
 */
package com.synelor.ducduc.ui.screens.currency

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.CurrencyHistoryItem
import com.synelor.ducduc.ui.LocalColon
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.EmptyContent
import com.synelor.ducduc.ui.components.atoms.BackdropLayout
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.atoms.pullrefresh.NestedScrollMode
import com.synelor.ducduc.ui.components.atoms.pullrefresh.UltraSwipeRefresh
import com.synelor.ducduc.ui.components.atoms.pullrefresh.rememberUltraSwipeRefreshState
import com.synelor.ducduc.ui.fonts.ADLaM
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.profile.scrollBehavior
import com.synelor.ducduc.ui.theme.taskMeTuCoin
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.utils.formatNumberWithUnit
import kotlinx.coroutines.launch

/**
 * Header's full height in dp, before topPadding is taken off: with topPadding 24dp the header is
 * 146dp tall, and it can travel 96dp once the 50dp title row is subtracted.
 */
private const val frontLayerHeight = 170

@Composable
fun CurrencyScreen(
    navController: NavController,
    topPadding: Dp = 0.dp,
    model: SharedViewModel = hiltViewModel(),
    viewModel: CurrencyViewModel = hiltViewModel(),
) {

    // Each LaunchedEffect(Unit) runs once when the screen enters composition and in its own
    // coroutine, so the history load below does not wait for the balance update to finish.
    LaunchedEffect(Unit) {
        model.updateCurrency()
    }
    LaunchedEffect(Unit) {
        // 初始刷新
        viewModel.getHistory(true)
    }

    CommonLayout(
        showBackground = false
    ) {

        // FillBounds stretches the background to the full screen without keeping its aspect ratio.
        Image(
            painter = painterResource(id = R.drawable.bg_task),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds,
        )

        // The peek height equals Header's 50dp title row plus topPadding; the back-layer lambda's
        // collapseFraction drives Header's offset and fade, and its second argument is ignored.
        BackdropLayout(
            peekHeight = 50.dp + topPadding,
            frontLayerContent = {
                Content(viewModel)
            },
            backLayerContent = { collapseFraction, _ ->
                Header(
                    topPadding = topPadding,
                    controller = navController,
                    collapseFraction = collapseFraction
                )
            })

    }
}

@Composable
fun Content(
    model: CurrencyViewModel
) {

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // These states are remembered across recompositions; listState is shared between the
        // load-more effect and the LazyColumn, and state carries the pull-to-refresh flag.
        val scope = rememberCoroutineScope()
        val state = rememberUltraSwipeRefreshState()
        val listState = rememberLazyListState()

        // Reading canScrollForward here makes it the effect key, so the effect below restarts only
        // when the value flips, for example from true to false as the user reaches the last row.
        val canScroll = listState.canScrollForward

        // 触底加载更多
        LaunchedEffect(canScroll) {
            // The live value is checked again together with hasMore and isLoadingMore, so no page
            // is requested while one is loading or after the last page.
            if (!listState.canScrollForward && model.hasMore && !model.isLoadingMore) {
                model.getHistory(false)
            }
        }

        // The bottom padding totals 32dp, which keeps the card clear of the screen edge.
        Box(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp)
                .padding(
                    top = 0.dp,
                    bottom = 4.dp + 28.dp
                )) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .fillMaxWidth()
                    .background(Color.White)
                    .wrapContentHeight()
            ) {
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(top = 24.dp)) {
                    Text(
                        text = stringResource(id = R.string.usage_history),
                        color = textDefaultColor,
                        fontSize = 14.sp,
                        fontFamily = sourceHanBold,
                        lineHeight = 14.sp
                    )

                    // onLoadMore and both indicators are left empty; paging comes from the
                    // listState effect and the spinner item, and this component is used only for
                    // pull-to-refresh.
                    UltraSwipeRefresh(
                        state = state,
                        onRefresh = {
                            scope.launch {
                                // The flag is set before the reload and cleared after it; if
                                // getHistory suspends, the indicator stays up until it returns,
                                // otherwise it clears at once.
                                state.isRefreshing = true
                                model.getHistory(true)
                                state.isRefreshing = false
                            }
                        },
                        onLoadMore = { },
                        headerScrollMode = NestedScrollMode.FixedContent,
                        footerScrollMode = NestedScrollMode.Translate,
                        refreshEnabled = true,
                        headerIndicator = { },
                        footerIndicator = { }
                    ) {

                        // The LazyColumn, and so listState's list, exists only while history has
                        // items; an empty history shows EmptyContent instead.
                        if(model.history.isNotEmpty()){
                            LazyColumn(
                                modifier = Modifier
                                    .padding(top = 18.dp)
                                    .fillMaxSize(),
                                state = listState,
                                contentPadding = PaddingValues(bottom = 32.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // Rows are addressed by index into model.history with no keys, so
                                // items are matched by position when the list changes.
                                items(count = model.history.size) {
                                    CurrencyListItem(model.history[it])
                                }

                                // This trailing item is always present but only draws the 24dp
                                // spinner while isLoadingMore is true, so the spinner appears
                                // after the last row.
                                item {
                                    // 加载更多时的底部提示
                                    if (model.isLoadingMore) {
                                        Box(
                                            modifier = Modifier.fillMaxWidth(),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            CircularProgressIndicator(modifier = Modifier.size(24.dp))
                                        }
                                    }
                                }
                            }
                        } else {
                            EmptyContent()
                        }
                    }
                }
            }
        }

    }
}

@Composable
private fun Header(
    topPadding: Dp,
    collapseFraction: Float = 0f,
    controller: NavController? = null,
    model: SharedViewModel = hiltViewModel()
) {

    // The subtraction keeps the header's total height fixed whatever the status bar inset is:
    // 170dp − 24dp = 146dp.
    val maxHeight = frontLayerHeight.dp - topPadding
    // The offset grows linearly with collapse up to the header's travel: with maxHeight 146dp,
    // fraction 0 gives 0dp, 0.5 gives −48dp and 1 gives −96dp, leaving the 50dp title row in
    // place.
    val innerOffset = -((maxHeight - 50.dp) * collapseFraction)

    // 透明度：随折叠线性淡出
    val alpha = (1f - 2 * collapseFraction).coerceIn(0f, 1f)

    val density = LocalDensity.current

    // statusBarsPadding keeps the title row below the status bar.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .statusBarsPadding()
    ) {

        // The 50dp title row is the same 50dp used in the peek height and in innerOffset, so it
        // stays visible when the header is fully collapsed.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .padding(horizontal = 16.dp)
        ) {

            // 返回按钮
            Image(
                painter = painterResource(id = R.drawable.ic_top_back),
                contentDescription = stringResource(id = R.string.go_back),
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(32.dp)
                    .noEffectClickable{
                        // controller defaults to null, and then the back tap does nothing.
                        controller?.navigateUp()
                    }
            )

            // 标题
            Text(
                text = stringResource(id = R.string.usage_history_title),
                modifier = Modifier.align(Alignment.Center),
                color = textDefaultColor,
                fontSize = 16.sp,
                fontFamily = sourceHanBold,
                lineHeight = 21.sp
            )
        }

        // innerOffset and alpha from above are passed to scrollBehavior; alpha falls twice as fast
        // as the collapse, so fraction 0.25 gives 0.5 and the block is fully transparent from 0.5
        // onward.
        Column(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .padding(bottom = 16.dp)
                .fillMaxWidth()
                .scrollBehavior(innerOffset, alpha)
        ) {
            Column(
                modifier = Modifier
                    .padding(horizontal = 12.dp)
                    .padding(bottom = 16.dp)
            ) {
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(textMainColor)
                        .padding(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.coin),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        contentScale = ContentScale.Fit
                    )
                    Text(
                        text = stringResource(id = R.string.my_credits),
                        color = taskMeTuCoin,
                        fontSize = 12.sp,
                        fontStyle = FontStyle.Normal,
                        fontFamily = sourceHanMedium
                    )
                }

                // The balance is formatted by formatNumberWithUnit using the LocalIsOversea flag
                // and is limited to one line at 46sp.
                Text(
                    text = formatNumberWithUnit(model.currency, LocalIsOversea.current),
                    fontSize = 46.sp,
                    lineHeight = 46.sp,
                    fontFamily = ADLaM,
                    maxLines = 1
                )

                // The bonus figure is the "present" entry of currencyUsageDetails, or 0 when that
                // key is missing, joined after the label, the locale's colon from LocalColon and a
                // space.
                Text(
                    text = stringResource(id = R.string.bonus) + LocalColon.current + " " + model.currencyUsageDetails.getOrDefault("present", 0L),
                    color = Color(0XFF101010),
                    fontSize = 12.sp,
                    fontFamily = sourceHanMedium,
                    lineHeight = 14.sp
                )
            }
        }
    }
}

/**
 * Lays out one history entry: name above time on the left, signed amount on the right.
 */
@Composable
fun CurrencyListItem(item: CurrencyHistoryItem) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the name and time column take all width the amount leaves, which pushes
        // the amount to the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            Text(
                text = item.name,
                color = textDefaultColor,
                fontSize = 14.sp,
                fontFamily = sourceHanMedium,
                lineHeight = 14.sp
            )

            Spacer(Modifier.height(6.dp))

            // The time is shown as provided, at 60% opacity of the default text color.
            Text(
                text = item.time,
                color = textDefaultColor.copy(alpha = 0.6f),
                fontSize = 12.sp,
                fontFamily = sourceHanMedium,
                lineHeight = 12.sp
            )
        }
        // Only positive amounts get an explicit "+"; negatives already carry their "-" and zero
        // shows no sign: 5 → "+5", −3 → "-3", 0 → "0".
        Text(
            text = "${if(item.number > 0) "+" else ""}${item.number}",
            color = textDefaultColor,
            fontSize = 14.sp,
            fontFamily = sourceHanMedium,
            lineHeight = 14.sp
        )
    }
}
