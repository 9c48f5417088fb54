/*
 * Builds the body of a share bottom sheet: a centred title, a row of share platforms, and
 * optionally a scrollable row of operation items or a short hint text. ShareSheetContent holds
 * every callback and piece of state the sheet needs and renders them through Content, which must
 * be called with a ColumnScope receiver as well as an instance of the class. A platform tap first
 * reports the share, then hides the sheet, and calls onDismiss only once the sheet is no longer
 * visible. The operation row reads optList, userBlockStatus and postHighlightedStatus, which the
 * caller owns and may change while the sheet is shown.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Divider
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.theme.textDefaultColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 分享抽屉内容部分实现
 */
internal class ShareSheetContent(
    private val onPositioned: ((LayoutCoordinates) -> Unit)?,
    private val onBlockUser: ((isBlocked: Boolean) -> Unit)?,
    private val onSavePoster: (() -> Unit)?,
    private val onDeleteArtwork: (() -> Unit)?,
    private val onTipOffClick: (() -> Unit)?,
    private val onSaveArtwork: (() -> Unit)?,
    private val onEditPost: (() -> Unit)?,
    private val extraText: String?,
    private val visible: Boolean,
    private val optList: SnapshotStateList<OperationItem>,
    private val itemWidthMin: Float,
    private val onCopyText: () -> Unit,
    private val onPostCircleUnrelated: () -> Unit,
    private val onPostCircleRemove: () -> Unit,
    private val onPostCircleFeature: (isHighlighted: Boolean) -> Unit,
    private val platforms: List<SharePlatform>,
    private val onShareClick: (String, SharePlatform) -> Unit,
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val onDismiss: () -> Unit,
    private val userBlockStatus: MutableState<Boolean>,
    private val postHighlightedStatus: MutableState<Boolean>,
) {
    /**
     * 分享抽屉的内容
     */
    @Composable
    fun ColumnScope.Content() {
        // The whole column reports its layout coordinates through onPositioned each time it is
        // positioned, so the caller can measure the sheet; when onPositioned is null nothing is
        // reported.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned { layoutCoordinates: LayoutCoordinates ->
                    onPositioned?.invoke(layoutCoordinates)
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // True if at least one of these six callbacks is set. The callbacks that are never
            // null, such as onCopyText, do not count, so a sheet with only those shows no
            // operation row even if optList has items.
            val hasActions = !(onBlockUser == null && onSavePoster == null && onDeleteArtwork == null &&
                    onTipOffClick == null && onSaveArtwork == null && onEditPost == null)

            // 顶部标题
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.share_to),
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = sourceHanMedium,
                )
            }

            /// 平台图标列表 - 使用 Row + Arrangement.SpaceEvenly 实现均匀分布
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly, // 🔥 均匀分布所有平台
                verticalAlignment = Alignment.Top,
            ) {
                // Every platform gets an equal share of the width from SpaceEvenly; nothing
                // scrolls, so a long platforms list squeezes the items.
                platforms.forEach { platform ->
                    val onClick: () -> Unit = remember(onShareClick, platform, scope, sheetState, onDismiss) {
                        {
                            // The share is reported before the sheet starts to close, so it runs
                            // even if the hide is later cancelled.
                            onShareClick(platform.id, platform)

                            // hide suspends while the sheet animates out, so it runs in the
                            // caller's scope rather than blocking the click.
                            scope.launch {
                                sheetState.hide()
                            }.invokeOnCompletion {
                                // invokeOnCompletion also runs when the hide job is cancelled, for
                                // example by another sheet animation; the visibility check keeps
                                // onDismiss from firing while the sheet is still showing.
                                if (!sheetState.isVisible) {
                                    onDismiss()
                                }
                            }
                        }
                    }

                    SharePlatformItem(
                        platform = platform,
                        onClick = onClick,
                    )
                }
            }

            // The hint text appears only when there is no operation row and extraText is not null,
            // so the two never show together.
            if (!hasActions && extraText != null) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = extraText,
                        color = Color.Black.copy(0.6F),
                        fontSize = 10.sp,
                        fontFamily = sourceHanMedium,
                    )
                }
            }

            // 分隔线
            if (hasActions) {
                // The divider and the operation row are shown together and appear only when
                // hasActions is true.
                Divider(
                    thickness = 1.dp,
                    color = Color(0xFFEEEEEE),
                )

                // This state is remembered here so it survives recomposition and can be handed
                // both to the effect below and to the LazyRow.
                val optListState: LazyListState = rememberLazyListState()

                // 操作选项列表
                LaunchedEffect(visible, optList.size) {
                    // The effect restarts, cancelling the previous run, whenever visibility or the
                    // number of items changes; it gets the same list state the LazyRow uses, so it
                    // can act on that row's scroll position.
                    shareSheetEffect(visible, optList, optListState)
                }

                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 0.dp, vertical = 8.dp),
                    state = optListState,
                    contentPadding = when {
                        optList.size > 4 -> {
                            // 使用固定间距时，添加水平padding支持滚动
                            PaddingValues(horizontal = 16.dp)
                        }

                        else -> {
                            PaddingValues(horizontal = 16.dp)
                        }
                    },
                    horizontalArrangement = when {
                        // Above four items they are laid out at a fixed 16 dp apart and the row
                        // scrolls. For example, five items are spaced 16 dp apart and may run past
                        // the screen edge.
                        optList.size > 4 -> {
                            // 如果项数超过4个，使用带间距的布局
                            Arrangement.spacedBy(16.dp)
                        }

                        else -> {
                            // At four or fewer items, they are spread across the full width; for
                            // example, three items get equal gaps around them.
                            Arrangement.SpaceEvenly
                        }
                    },
                ) {
                    // Each index in optList becomes one item. Because contentType is null for all
                    // of them, every item is treated as the same type when the row reuses its
                    // compositions. The item content is built by shareSheetItemContent from the
                    // list, the minimum item width and the operation callbacks and states.
                    items(
                        count = optList.size,
                        contentType = { null },
                        itemContent = shareSheetItemContent(
                            optList = optList,
                            itemWidthMin = itemWidthMin,
                            onCopyText = onCopyText,
                            onDeleteArtwork = onDeleteArtwork,
                            onTipOffClick = onTipOffClick,
                            onBlockUser = onBlockUser,
                            onPostCircleUnrelated = onPostCircleUnrelated,
                            onPostCircleRemove = onPostCircleRemove,
                            onPostCircleFeature = onPostCircleFeature,
                            userBlockStatus = userBlockStatus,
                            postHighlightedStatus = postHighlightedStatus,
                        ),
                    )
                }
            }

            // 底部留白
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}
