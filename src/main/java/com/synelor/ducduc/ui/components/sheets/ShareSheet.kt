/*
 * Shows a Compose modal bottom sheet with two areas: a grid of actions and a grid of share
 * platforms. ShareSheet builds the action list from the type string, the isSelf, canDelete and
 * inCircle flags, and which callbacks are non-null. It draws each action with ShareOperationItem
 * and sends a tap back to the matching callback by its optType string. SharePlatformItem draws
 * each platform, and a tap goes to onShareClick with postId. Block and highlight keep local toggle
 * state seeded from isBlocked and isRecommended. Nothing is composed while visible is false, so
 * hiding depends on the caller clearing visible, typically from onDismiss.
 */
package com.synelor.ducduc.ui.components.sheets

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textDefaultColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 分享底部弹窗组件
 * 包含操作区域和分享平台区域
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun ShareSheet(
    sheetState: SheetState = rememberModalBottomSheetState(),
    visible : Boolean,
    isSelf: Boolean,
    canDelete: Boolean?,
    platforms: List<SharePlatform>,
    onShareClick: (String, SharePlatform) -> Unit,
    onExtraClick: (() -> Unit)? = null,
    onSendClick: (() -> Unit)? = null,
    onOpenClick: (() -> Unit)? = null,
    onBlockClick: (((Boolean) -> Unit))? = null,
    onCopyLink: (() -> Unit)? = null,
    onSaveClick: (() -> Unit)? = null,
    onDismiss: () -> Unit,
    onDeleteClick : (() -> Unit)? = null,
    onReportClick : (() -> Unit)? = null,
    onPositioned: ((LayoutCoordinates) -> Unit)? = null,
    onVisibilityChange: ((Boolean) -> Unit)? = null,
    postId: String? = null,
    isBlocked: Boolean = false,
    type: String = "post" ,
    inCircle: Boolean? =false,
    isRecommended: Boolean = false,

    onIrrelevantClick: (() -> Unit)? = null,
    onRemoveCircleClick: (() -> Unit)? = null,
    onHighlightClick: (((Boolean) -> Unit))? = null,
) {
    // Click handlers need this scope because sheetState.hide() is a suspend function.
    val scope: CoroutineScope = rememberCoroutineScope()

    // Minimum width of each action cell: the screen width less 50dp, split four ways, so a 360dp
    // screen gives (360 - 50) / 4 = 77.5dp.
    val itemWidth = (LocalConfiguration.current.screenWidthDp.dp -50.dp) / 4

    // Runs on every recomposition, whether or not the sheet is shown.
    Log.e("ShareSheet","  visible："+visible)
    // When visible turns false, the remembered states below leave composition, so the next showing
    // seeds them again from isBlocked and isRecommended.
    if (visible) {
        // The seed is read only when this first enters composition, so changes to isBlocked while
        // the sheet stays visible are not picked up here.
        val blockState = remember { mutableStateOf(isBlocked) }
        val highlightState = remember { mutableStateOf(isRecommended) }
        // The keys include both toggle values, so flipping block or highlight rebuilds the list
        // with the other icon and label.
        val optList = remember(
            onCopyLink,type,isSelf,canDelete,onReportClick,onBlockClick,
            blockState.value,onIrrelevantClick,onRemoveCircleClick,onHighlightClick,
            inCircle,highlightState.value,onSaveClick,onExtraClick,onSendClick
        ) {
            // The order of the add calls is the display order: copy, delete, saves, report, block,
            // then the post-only circle actions.
            mutableStateListOf<OperationItem>().apply {
                // Copy appears for every type except topic; the label is copy_link for user,
                // copy_share_link for circle, and copy_text for anything else, such as post.
                if (onCopyLink != null && type != "topic") {
                    val name = when (type) {
                        "user" -> R.string.copy_link
                        "circle" ->  R.string.copy_share_link
                        else -> R.string.copy_text
                    }
                    add(
                        OperationItem(
                            id = type,
                            iconRes = R.drawable.ic_share_dialog_copy,
                            stringRes =name,
                            optString = "",
                            optType = "copy"
                        )
                    )
                }
                // canDelete is nullable and only an explicit true counts, so a post with isSelf
                // false and canDelete null gets no delete entry.
                if ((isSelf || (canDelete == true)) && type != "user" && type != "topic"  && type != "circle") {
                    add(
                        OperationItem(
                            id = type,
                            R.drawable.ic_share_dialog_delete, R.string.delete_artwork,"", "delete"
                        )
                    )
                }
                // 保存原图 / 保存海报 / 保存视频：只给帖子和图片，调用方对视频只传保存视频
                if (type != "user" && type != "topic" && type != "circle") {
                    // Each save entry appears only when its own callback is passed; save_video is
                    // tied to onSendClick, and save_poster to onExtraClick.
                    if (onSaveClick != null) add(OperationItem(id = type, R.drawable.save, R.string.save_original_image, "", "save"))
                    if (onExtraClick != null) add(OperationItem(id = type, R.drawable.saveposter_icon, R.string.save_poster, "", "save_poster"))
                    if (onSendClick != null) add(OperationItem(id = type, R.drawable.save, R.string.save_video, "", "save_video"))
                }
                // Report is hidden for the user's own content and for circles, but is offered for
                // topics.
                if (onReportClick != null && !isSelf&& type != "circle") {
                    add(
                        OperationItem(
                            id = type,
                            R.drawable.ic_share_dialog_report,
                            R.string.report, "","report"
                        )
                    )
                }
                // The icon, label and trailing flag all follow the current blockState, so a
                // blocked user sees the cancel-block entry.
                if (onBlockClick != null && !isSelf && type != "topic"  && type != "circle") {
                    val icon = if (blockState.value) R.drawable.ic_share_dialog_cancel_block_user
                    else R.drawable.ic_share_dialog_block_user
                    val stringRes = if (blockState.value) R.string.cancel_block else R.string.block
                    add( OperationItem( id = type,icon, stringRes, "","block", blockState.value ))
                }
                // The circle moderation actions exist only for posts.
                if (type == "post"){

                    if (onIrrelevantClick != null) {
                        add(
                            OperationItem(
                                id = type,
                                R.drawable.icon_content_circle_irrelevant,  R.string.content_circle_irrelevant, "","content_circle_irrelevant")
                        )
                    }
                    // inCircle is nullable, and null counts the same as false here.
                    if (onRemoveCircleClick != null && inCircle == true) {
                        add(
                            OperationItem(
                                id = type,
                                R.drawable.icon_remove_circle,  R.string.remove_circle ,"", "remove_circle")
                        )
                    }
                    // The highlight entry shows the demote wording while highlightState is true
                    // and the recommend wording otherwise.
                    if (onHighlightClick != null && inCircle == true) {
                        val icon = if (highlightState.value) R.drawable.icon_cancel_post_recommendation else R.drawable.icon_post_recommendation
                        val string = if (highlightState.value) R.string.post_de_demon else R.string.highlighted_recommendation
                        add(OperationItem(
                            id = type,
                            icon, string, "","highlighted", highlightState.value)
                        )
                    }
                }
            }
        }

        // Serialises the whole list with a new Gson instance on every recomposition while the
        // sheet is visible.
        Log.d("ShareSheet","optList=${Gson().toJson(optList)}")

        // A swipe or outside tap goes straight to onDismiss; the caller decides whether visible
        // turns false.
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
            containerColor = Color.White,
            content = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .defaultMinSize(minHeight = 200.dp)
                        .onGloballyPositioned { coordinates ->
                            onPositioned?.invoke(coordinates)
                        }
                ) {
                    // 操作区域
                    Column {
                        // The items wrap by their measured width; this row sets no per-row item
                        // limit, unlike the platform row.
                        FlowRow (
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            // Each tap is routed by optType, and an optType not listed below does
                            // nothing.
                            optList.forEach { item ->
                                ShareOperationItem(
                                    item = item,
                                    onClick = {
                                        when(item.optType) {
                                            "copy" -> {
                                                // Copy dismisses at once through onDismiss without
                                                // animating the sheet closed first.
                                                onCopyLink?.invoke()
                                                onDismiss()
                                            }
                                            "delete" -> onDeleteClick?.invoke()
                                            "save" -> onSaveClick?.invoke()
                                            "save_poster" -> onExtraClick?.invoke()
                                            "save_video" -> onSendClick?.invoke()
                                            "report" -> onReportClick?.invoke()
                                            "block" -> {
                                                // The state flips before the callback runs, so the
                                                // callback gets the new value: not blocked, then a
                                                // tap, calls onBlockClick(true). Because
                                                // blockState.value is a key of optList, the entry
                                                // then redraws as cancel-block.
                                                blockState.value = !blockState.value  // 立即更新 UI
                                                onBlockClick?.invoke(blockState.value)
                                            }
                                            "highlighted" ->{
                                                // Same pattern as block: the callback gets the
                                                // flipped value, and optList rebuilds with the other
                                                // icon and label.
                                                highlightState.value = !highlightState.value // 立即更新 UI
                                                onHighlightClick?.invoke(highlightState.value)
                                               }
                                            "remove_circle" ->
                                               {  scope.launch {
                                                   // onDismiss runs only after the hide animation
                                                   // finishes inside the coroutine.
                                                   sheetState.hide()
                                                   onDismiss()
                                               }
                                                  // This runs right away, before the launched hide has
                                                  // completed.
                                                  onRemoveCircleClick?.invoke()
                                                    }
                                            "content_circle_irrelevant" -> {
                                                // Same order as remove_circle: hide, then dismiss in
                                                // the coroutine, while the callback fires at once.
                                                scope.launch {
                                                    sheetState.hide()
                                                    onDismiss()
                                                }
                                                onIrrelevantClick?.invoke()
                                            }
                                        }
                                    },
                                    width = itemWidth
                                )
                            }
                        }
                    }
                    // 分割线
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        color = Color(0xFFE5E5E5)
                    )

                    // 分享到平台区域
                    Column(
                        modifier = Modifier.padding(vertical = 16.dp)
                    ) {
                        // At most four platforms per row, with rows spaced 20dp apart.
                        FlowRow(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            maxItemsInEachRow = 4,
                            horizontalArrangement = Arrangement.Start,
                            verticalArrangement = Arrangement.spacedBy(20.dp)
                        ) {
                            // A null postId reaches onShareClick as an empty string. onDismiss
                            // here is called right after launching hide, without waiting for the
                            // animation, unlike the circle actions.
                            platforms.forEach { platform ->
                                SharePlatformItem(
                                    platform = platform,
                                    onClick = {
                                        onShareClick( postId ?: "" , platform )
                                        scope.launch {
                                            // The hide animation is launched, but the code below
                                            // does not wait for it.
                                            sheetState.hide()
                                        }
                                        onDismiss()
                                    }
                                )
                            }
                        }
                    }
                }
            }
        )
    }

}


/**
 * 分享操作按钮
 */
@Composable
fun ShareOperationItem(
    width: Dp= 60.dp,
    index : Int = 0,
    item: OperationItem,
    onClick: (() -> Unit)? = null
) {
    // Cells have a fixed 55dp height and grow in width from the caller's minimum; vertical padding
    // of 15dp sits outside that height.
    val mod = Modifier
        .padding(vertical = 15.dp)
        .widthIn(min = width)
        .height(55.dp)
    // The tap goes through the project's noEffectClickable modifier, and a null onClick makes the
    // tap do nothing.
    Column(
        modifier = mod.noEffectClickable( onClick = {
            onClick?.invoke()
        }),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The same string resource serves as both the accessibility description and the visible
        // label.
        Image(
            painter = painterResource(item.iconRes),
            contentDescription = stringResource(item.stringRes),
            modifier = Modifier
                .size(30.dp),
        )
        Spacer(modifier = Modifier.height(2.dp))
        Text(
            text = stringResource(item.stringRes),
            color = textDefaultColor,
            fontSize = 12.sp,
            fontFamily = sourceHanRegular,
        )
    }
}

/**
 * 分享平台按钮
 */
@Composable
fun SharePlatformItem(
    platform: SharePlatform,
    onClick: () -> Unit
) {
    // A remembered interaction source together with indication = null means a tap shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier.clickable(interactionSource = interactionSource, indication = null, onClick = onClick) ,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon is clipped to a 48dp circle, and FillBounds stretches a non-square drawable to
        // fill it.
        Image(
            painter = painterResource(platform.iconRes),
            contentDescription = platform.name,
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape),
            contentScale = ContentScale.FillBounds
        )
        Spacer(modifier = Modifier.height(2.dp))
        // The platform name is shown as given, with no string resource lookup.
        Text(
            text = platform.name,
            color = Color(0xFF666666),
            fontSize = 12.sp,
            fontFamily = sourceHanRegular,
            lineHeight = 20.sp
        )
    }
}
