/*
 * Compose helpers for post and generation cards. EmojiMeta holds one reaction's icon address, type
 * and count. The two pointer-input builders return PointerInputEventHandler values for a card's
 * pointerInput. Post cards delegate to postCardTapHandler with enabled fixed to true. Generation
 * cards use their own tap and long-press rules. RichText forwards to PostCardColumnContent with
 * card defaults. PostBottomInfoRow draws the reaction counts. PostCardBoxContent sizes the like
 * animation to its constraints.
 */
package com.synelor.ducduc.ui.screens.album

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.defaultTypes
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.LikeAnimationOverlay
import com.synelor.ducduc.ui.components.atoms.ImageInfo
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.utils.formatNumberWithUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * 一种表情回应：图标地址、类型名与数量（getMostEmoji 的结果）。
 */
data class EmojiMeta(
    val url: String,
    val type: String,
    val count: Long,
)

/**
 * 帖子卡片的手势：点按打开帖子详情，长按（有删除回调时）弹出删除确认。
 * 与 postCardTapHandler 相同，卡片始终可点。
 */
internal fun PostCardPointerInput(
    isOpenSound: Boolean,
    onDelete: ((PostModel) -> Job)?,
    showDeleteConfirmDialog: (Boolean) -> Unit,
    post: PostModel,
    index: Int,
    clickFrom: String,
    model: SharedViewModel,
    navController: NavController,
    scope: CoroutineScope,
): PointerInputEventHandler = postCardTapHandler(
    enabled = true,
    onDelete = onDelete,
    showDeleteDialog = showDeleteConfirmDialog,
    post = post,
    index = index,
    clickFrom = clickFrom,
    sharedViewModel = model,
    navController = navController,
    coroutineScope = scope
)

/**
 * 生成记录卡片的手势：可用时点按交给 onPress，长按（有删除回调时）弹出删除确认。
 */
internal fun GenerationCardPointerInput(
    isEnabled: Boolean,
    onDelete: ((PostElement) -> Job)?,
    showDeleteConfirmDialog: (Boolean) -> Unit,
    model: SharedViewModel,
    navController: NavController,
    onPress: ((PostElement) -> Unit)?,
    postElement: PostElement,
): PointerInputEventHandler = PointerInputEventHandler {
    /**
     * A long press never deletes directly; it only asks for the confirmation dialog, and only when
     * enabled and a delete callback exists. A tap with onPress null does nothing. A disabled card
     * ignores both gestures.
     */
    detectTapGestures(
        onLongPress = {
            if (isEnabled && onDelete != null) showDeleteConfirmDialog(true)
        },
        onTap = {
            if (isEnabled) onPress?.invoke(postElement)
        }
    )
}

/**
 * 帖子卡片主体（封面或文字占位、标题、作者与点赞行）。加载中不响应点击；选中状态下只画简洁版。
 * trailingContent 为封面右下角的自定义按钮，没有时显示默认的 AI 创作按钮。
 */
@Composable
internal fun ColumnScope.RichText(
    isLoading: Boolean,
    post: PostModel,
    info: ImageInfo?,
    density: Density,
    isSelected: Boolean,
    trailingContent: (@Composable () -> Unit)?,
    onPositioned: ((LayoutCoordinates) -> Unit)?,
    isOpenSound: Boolean,
    index: Int,
    clickFrom: String,
    model: SharedViewModel,
    navController: NavController,
    reactionSheetState: MutableIntState,
) {
    // PostCardColumnContent returns a ColumnScope extension lambda, which is invoked with this
    // column as receiver. The card is disabled while loading and drawn in simple mode while
    // selected. reactionSheetState is passed through as the like-animation trigger.
    PostCardColumnContent(
        post = post,
        tagInfo = info,
        density = density,
        simpleMode = isSelected,
        remixButton = trailingContent,
        onRemixButtonPositioned = onPositioned,
        enabled = !isLoading,
        index = index,
        clickFrom = clickFrom,
        sharedViewModel = model,
        navController = navController,
        likeAnimationTrigger = reactionSheetState,
        disableNavigateToProfile = false,
        onClickLike = null
    ).invoke(this)
}

/**
 * 卡片底部的表情回应行：有数量的表情类型及其数量，点击交给 onReact；没有 onReact 时不显示。
 */
@Composable
internal fun PostBottomInfoRow(post: PostModel, onReact: ((PostModel, String) -> Job)?) {
    // Without a callback the counts are not even computed.
    if (onReact == null) return
    // likeTypes falls back to defaultTypes when it is null. Example: types a, b, c with counts 3,
    // 0, 5, where c has no drawable in getEmojis, leave only a. An empty result hides the row.
    val counted = (post.likeTypes ?: defaultTypes)
        .map { it to post.getEmojiCount(it) }
        .filter { (type, count) -> count > 0 && getEmojis().containsKey(type) }
    if (counted.isEmpty()) return
    // Read once and passed to formatNumberWithUnit for each count.
    val isOversea = LocalIsOversea.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 12.dp, end = 12.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        counted.forEach { (type, count) ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.noEffectClickable { onReact(post, type) }
            ) {
                // Types were filtered with containsKey, so getValue always finds a drawable here.
                Image(painterResource(getEmojis().getValue(type)), type, Modifier.size(14.dp))
                Text(
                    text = formatNumberWithUnit(count, isOversea),
                    color = textDefaultColor.copy(alpha = 0.6f),
                    fontSize = 10.sp,
                    modifier = Modifier.padding(start = 2.dp)
                )
            }
        }
    }
}

/**
 * 无封面占位上的点赞动画层，铺满占位区域。
 */
@Composable
internal fun BoxWithConstraintsScope.PostCardBoxContent(density: Density, likeAnimationTrigger: MutableIntState) {
    // maxWidth and maxHeight come from the BoxWithConstraints scope and are converted with the
    // density passed in.
    val width = with(density) { maxWidth.toPx() }
    val height = with(density) { maxHeight.toPx() }
    // Reading intValue subscribes this composable to the trigger. Each change of the count
    // recomposes the overlay with the new value.
    LikeAnimationOverlay(
        containerWidth = width,
        containerHeight = height,
        triggerCount = likeAnimationTrigger.intValue
    )
}
