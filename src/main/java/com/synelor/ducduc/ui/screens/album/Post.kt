/*
 * Renders album posts and generation results as cards, and resolves each post's reaction icons and
 * counts. PostCard and GenerationCard follow the same flow: a delete-confirmation dialog sits
 * beside a Card, and the card's pointer handling is built by a separate pointer-input function.
 * That function gets a setter for the dialog flag, so delete runs only after the user confirms.
 * getMostEmoji finds the top reaction by calling getEmojiCount for each type, then builds its icon
 * URL with getEmojiIcon. createRichTextWithTag puts an inline image tag in front of a text string.
 */
package com.synelor.ducduc.ui.screens.album

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.network.model.LikeDetailItem
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.defaultTypes
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CustomDialog
import com.synelor.ducduc.ui.components.atoms.ImageInfo
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.theme.tagShape
import java.util.Locale
import kotlinx.coroutines.Job

/**
 * Maps each reaction type name to a local drawable; getEmojis hands out this same map.
 */
private val emojis: Map<String, Int> = mapOf(
    "Like" to R.drawable.like,
    "Flower" to R.drawable.kiss,
    "What" to R.drawable.shakehead,
    "Bomb" to R.drawable.tongue,
    "Boxing" to R.drawable.icon_punch,
    "Ghost" to R.drawable.icon_passaway,
    "Giraffe" to R.drawable.icon_giraffe,
    "Golden" to R.drawable.icon_gold,
    "FerrisWheel" to R.drawable.icon_wheel
)

// Prefixes the text with an inline image tag: [img:type:path:WxH] or [img:type:path:WxH:start,end].
internal fun createRichTextWithTag(text: String, tagInfo: ImageInfo?): String {
    // With no tag info, the text comes back unchanged, with no tag added.
    if (tagInfo == null) return text
    val builder = StringBuilder("[img:")
    // Locale.ROOT keeps the lowercased type name the same whatever the device locale is.
    builder.append(tagInfo.type.name.lowercase(Locale.ROOT))
    builder.append(":")
    builder.append(tagInfo.path)
    builder.append(":")
    // Sizes are cut to whole numbers, not rounded: a width of 24.7 and a height of 16.2 give
    // "24x16".
    builder.append("${tagInfo.width.toInt()}x${tagInfo.height.toInt()}")
    // The margin part is added only when at least one margin is positive. With marginStart 2f and
    // marginEnd 0f the tag ends ":2.0,0.0]", because Float values print with one decimal place.
    if (tagInfo.marginStart > 0f || tagInfo.marginEnd > 0f) {
        builder.append(":")
        builder.append("${tagInfo.marginStart},${tagInfo.marginEnd}")
    }
    return builder.append("]").toString() + text
}

fun getEmojis(): Map<String, Int> = emojis

/**
 * Builds the icon URL for a reaction by adding urlPrefix in front of the icon path stored at the
 * same position in likeIcons as the type has in likeTypes.
 */
fun PostModel.getEmojiIcon(likeType: String?): String {
    if (likeType == null) return ""
    // indexOf gives -1 for a type that isn't listed, and getOrNull(-1) then yields null. So an
    // unknown type falls through to an empty string like the other missing cases.
    val index= likeTypes?.indexOf(likeType)
    // An empty string comes back when likeType, likeTypes or the matching icon is missing.
    return if (index != null) {likeIcons?.getOrNull(index)?.let { urlPrefix + it } ?: ""} else ""
}

/**
 * A type with no entry in likeDetail counts as 0, and so does a null likeDetail.
 */
fun PostModel.getEmojiCount(likeType: String): Long {
    return likeDetail?.getOrDefault(likeType, LikeDetailItem(0, false))?.count ?: 0
}

/**
 * Picks the reaction type with the highest count and returns its icon URL, type and count. fillSvg
 * is not read.
 */
fun PostModel.getMostEmoji(fillSvg: Boolean = false): EmojiMeta {
    val types = likeTypes ?: defaultTypes
    // The last type is the starting candidate, so the loop checks only the others. Because the
    // test is a strict greater-than, the last type wins ties with it, and otherwise the earliest
    // type with the top count wins. For counts [3,5,5,2]: start at 2, then 3 beats it, then 5
    // beats that, and the second 5 does not. The result is the second type with 5.
    var mostCount = getEmojiCount(types.lastOrNull() ?: "")
    var mostType = types.lastOrNull() ?: ""
    for (i in 0..<types.size-1) {
        val c = getEmojiCount(types[i])
        if (c > mostCount) {
            mostType = types[i]
            mostCount = c
        }
    }
    // When no reaction has been made, or the type list is empty, the result falls back to "What"
    // with a count of 0. Its icon is empty unless "What" is in likeTypes.
    if (mostCount == 0L) {
        mostType = "What"
    }
    val url = getEmojiIcon(mostType)
    return EmojiMeta(url, mostType, mostCount)
}

@Composable
fun PostCard(
    clickFrom: String,
    index: Int,
    modifier: Modifier = Modifier,
    post: PostModel,
    navController: NavController,
    onDelete: ((PostModel) -> Job)? = null,
    onReact : ((PostModel, String) -> Job)? = null,
    isSelected: Boolean = false,
    model: SharedViewModel = hiltViewModel(),
    onPositioned: ((LayoutCoordinates) -> Unit)? = null,
    isOpenSound: Boolean = true,
    info: ImageInfo? = null,
    trailingContent: @Composable (() -> Unit)? = null,
    isLoading: Boolean = false,
    dialogTitle: String = stringResource(R.string.confirm_delete_post_dialog),
    npcViewModel: NpcViewModel = hiltViewModel(),
    generateTaskViewModel: GenerateTaskViewModel = hiltViewModel()
) {
    // This scope is tied to the card's place in the composition. It is passed to the pointer
    // handler so the handler can start coroutines from gestures.
    val scope = rememberCoroutineScope()

    val density = LocalDensity.current

    // Holds the reaction-sheet state; RichText receives it.
    val reactionSheetState = remember { mutableIntStateOf(0) }
    // The pointer handler sets this flag through a setter lambda to open the dialog. The delegated
    // state object is remembered, so every setter writes to the same state.
    var showDeleteConfirmDialog by remember { mutableStateOf(false) }
    // The dialog stays hidden when onDelete is null, even if the flag is set. Confirming closes
    // the dialog first, then calls onDelete. The Job that onDelete returns is not kept.
    CustomDialog(
        title = dialogTitle,
        show = showDeleteConfirmDialog && onDelete != null,
        onDismiss = {
            showDeleteConfirmDialog = false
        },
        onCancel = {
            showDeleteConfirmDialog = false
        },
        onConfirm = {
            showDeleteConfirmDialog = false
            onDelete?.invoke(post)
        }
    )

    Card(
        modifier = modifier
            .fillMaxWidth()
            .pointerInput(post, remember(
                isOpenSound,
                onDelete,
                post,
                index,
                clickFrom,
                model,
                navController,
                scope,
            ) {
                // Pointer handling for the card.
                PostCardPointerInput(
                    isOpenSound = isOpenSound,
                    onDelete = onDelete,
                    showDeleteConfirmDialog = { showDeleteConfirmDialog = it },
                    post = post,
                    index = index,
                    clickFrom = clickFrom,
                    model = model,
                    navController = navController,
                    scope = scope,
                )
            }),
        colors = CardDefaults.cardColors(containerColor = Color.White, contentColor = Color.White),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, Color.Black.copy(alpha = 0.05f)),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The post body comes first, with the like/react row underneath; onReact is forwarded
            // to that row.
            RichText(isLoading, post, info, density, isSelected, trailingContent, onPositioned,
                isOpenSound, index, clickFrom, model, navController, reactionSheetState)

            PostBottomInfoRow(post, onReact)
        }
    }

}

@Composable
fun Tag(text: String, modifier: Modifier = Modifier, onClick: ((String) -> Unit)? = null) {
    // The box stays clickable when onClick is null, and a click then does nothing. The remembered
    // lambda is rebuilt only when text or onClick changes.
    Box(
        modifier = modifier
            .border(1.5.dp, Color.White.copy(alpha = 0.4f), tagShape)
            .background(Color.Black.copy(alpha = 0.4f), tagShape)
            .clickable(onClick = remember(text, onClick) {{ onClick?.invoke(text) }})
            .wrapContentSize()

    ) {
        Text("# $text", modifier = Modifier.align(Alignment.Center).padding(horizontal = 8.dp, vertical = 4.dp),
            color = Color.White, fontSize = 9.sp, lineHeight = 12.sp)
    }
}

@Preview(showBackground = true)
@Composable
fun TagPreview() {
    // A black backdrop shows the tag's translucent white border and dark fill.
    Box(modifier = Modifier.width(100.dp).height(60.dp).background(Color.Black)) {
        Tag(text = "测试")
    }
}

@Composable
fun GenerationCard(
    modifier: Modifier = Modifier,
    postElement: PostElement,
    navController: NavController,
    onDelete: ((PostElement) -> Job)? = null,
    onPress: ((PostElement) -> Unit)? = null,
    model: SharedViewModel = hiltViewModel(),
    isEnabled: Boolean = true,
    dialogTitle: String = stringResource(R.string.confirm_delete_post_dialog),
    isOpenSound: Boolean = false,
) {

    var showDeleteConfirmDialog by remember { mutableStateOf(false) }

    // Works like PostCard's dialog, but confirming passes the PostElement to onDelete.
    CustomDialog(
        title = dialogTitle,
        show = showDeleteConfirmDialog && onDelete != null,
        onDismiss = {
            showDeleteConfirmDialog = false
        },
        onCancel = {
            showDeleteConfirmDialog = false
        },
        onConfirm = {
            showDeleteConfirmDialog = false
            onDelete?.invoke(postElement)
        }
    )

    // The card has a fixed height of 157.dp, and its content box fills both width and height.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .height(157.dp)
            .pointerInput(postElement, remember(isEnabled, onDelete, model, navController, onPress, postElement) {
                // isEnabled and onPress go to the pointer builder together with the dialog setter.
                // Gesture handling and the press callback are decided there.
                GenerationCardPointerInput(isEnabled, onDelete,
                    showDeleteConfirmDialog = { showDeleteConfirmDialog = it },
                    model, navController, onPress, postElement)
            }),
        colors = CardDefaults.cardColors(containerColor = Color.White, contentColor = Color.White),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, Color.Black.copy(alpha = 0.05f)),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        val boxModifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()

        var position by remember { mutableFloatStateOf(0f) }

        Column {
            // GenerationCardContent draws the content inside BoxWithConstraints and receives
            // isOpenSound. isOpenSound defaults to false here, while PostCard defaults it to true.
            BoxWithConstraints(modifier = boxModifier,
                content = { GenerationCardContent(postElement, isOpenSound) })
        }
    }

}
