/*
 * Renders a post's comment thread in Compose. Each top-level comment row shows the author's avatar
 * and name, images, text, time, a reply label and a like count, followed by its child replies.
 * CommentItem asks PostDetailViewModel to load child comments whenever the comment reports
 * replies, then draws those children with SubComment, capped at EXPAND_NUM until the user asks for
 * more. Both row kinds open DeleteBottomModalSheet when the signed-in user long-presses their own
 * comment. Like and delete go through callbacks whose Boolean is true for a top-level comment and
 * false for a reply, and a tap on a row or its reply label hands that comment to onReply.
 */
package com.synelor.ducduc.ui.screens.post

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.CommentModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.ui.theme.npcColor
import com.synelor.ducduc.ui.theme.NPCAtColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.LocalColon
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.formatTime
import com.synelor.ducduc.utils.navigateSafely

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import unnamed.ImagePreviewHelper

/**
 * Base text colour for every comment. Secondary text such as names, timestamps and the @ mention
 * uses it at 0.6 alpha.
 */
val fontColor = Color(0xFF302F32)
/**
 * Number of child replies shown while a top-level comment's reply list is still capped.
 */
private const val EXPAND_NUM = 5

/**
 * Composes nothing while show is false, so the sheet state exists only while shown and each
 * opening starts fresh and fully expanded. The delete row calls onClose before onDelete, so the
 * sheet is hidden before the deletion callback runs. Dismissing by swipe or scrim, or tapping
 * cancel, only calls onClose.
 */
@Composable
fun DeleteBottomModalSheet(show: Boolean = false, onClose: (() -> Unit)? = null, onDelete: (() -> Unit)? = null) {
    if (show) {
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { onClose?.invoke() },
            modifier = Modifier.fillMaxWidth().padding(0.dp),
            sheetState = sheetState
        ) {
            Column (modifier = Modifier.fillMaxWidth().background(Color.White)) {
                Row(modifier = Modifier.fillMaxWidth().height(50.dp)
                    .clickable(onClick = {onClose?.invoke();onDelete?.invoke()}),
                    horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically)
                {
                    Text(stringResource(R.string.delete), color = Color(0xFFE13333), fontSize = 14.sp,
                        fontFamily = sourceHanMedium, lineHeight = 21.sp)
                }
                HorizontalDivider(modifier = Modifier.height(4.dp),
                    thickness = 4.dp,
                    color = textDefaultColor.copy(alpha = 0.1f))
                Row(modifier = Modifier.fillMaxWidth().clickable(onClick = {onClose?.invoke()}).height(50.dp),
                    horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically)
                {
                    Text(stringResource(R.string.cancel), color = textDefaultColor, fontSize = 14.sp,
                        fontFamily = sourceHanMedium, lineHeight = 21.sp)
                }
                Spacer(Modifier.height(20.dp))
            }
        }
    }
}

@Composable
fun CommentItem(modifier: Modifier = Modifier, comment: CommentModel, postId: String, showReplies: Boolean = false,
                isHighlighted: Boolean = false, viewModel: PostDetailViewModel, sharedViewModel: SharedViewModel,
                onLike: ((CommentModel, Boolean) -> Job)? = null,
                onReply: ((CommentModel) -> Unit)? = null,
                navController: NavController, onRelatedClick: ((String) -> Unit)? = null,
                onDelete: ((CommentModel, Boolean) -> Job)? = null)
{
    // Per-row flag that drives this row's delete sheet. It is set only by a long press from the
    // comment's own author.
    var showActionModal by remember { mutableStateOf(false) }

    // 首次加载时拉取子评论
    LaunchedEffect(comment.uid, showReplies, isHighlighted) {
        // The effect restarts whenever the comment uid, showReplies or isHighlighted changes. It
        // only asks the view model for child comments when the server count replyNumber is
        // positive, so a comment without replies makes no request.
        if (comment.replyNumber > 0) {
            viewModel.loadChildComments(postId, comment.uid)
        }
    }

    val screenWidth = LocalConfiguration.current.screenWidthDp
    // Image width is a third of the screen width less 112dp, capped at 90dp, using integer
    // division. For example, a 360dp screen gives (360 - 112) / 3 = 82dp, while a 411dp screen
    // gives 299 / 3 = 99, which is capped to 90dp.
    val max = screenWidth - 56 * 2;
    var imageMaxWidth = max / 3;
    imageMaxWidth = if (imageMaxWidth > 90) 90 else imageMaxWidth

    // The sheet is composed ahead of the row so it overlays it. Deleting reports this comment with
    // true, marking it as top-level.
    DeleteBottomModalSheet(showActionModal, onClose = { showActionModal = false }, onDelete = {onDelete?.invoke(comment, true)})

    // Coroutine scope tied to this row. It runs the "expand rest replies" load and is cancelled
    // when the row leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Id of the signed-in user, or null when none is known. It is compared with each author id to
    // allow the delete sheet, and it keys the pointerInput blocks so gesture detection restarts
    // when the user changes.
    val uid = sharedViewModel.me?.userId
    // Starts true, and true means the reply list is capped at EXPAND_NUM when there are more
    // children. Tapping "expand more replies" sets it to false, which shows every loaded child. It
    // is remembered by position in the composition, not keyed by comment.
    var expandReplies by remember { mutableStateOf(true) }
    // The gestures read the comment shown now, so a reused row does not act on the one before it.
    val shownComment by rememberUpdatedState(comment)

    // The gesture block is keyed only on uid. A long press opens the delete sheet only when the
    // viewer wrote the comment, and a plain tap starts a reply to it.
    Row(modifier = modifier.fillMaxWidth().
    noEffectClickable() {}.
    pointerInput(uid) {
        detectTapGestures(
            onLongPress = { if (uid == shownComment.userInfo.userId) showActionModal = true },
            onTap = { onReply?.invoke(shownComment) }
        )
    },
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {

        // The avatar URL is urlPrefix joined to the stored avatar path. Tapping it navigates to
        // the UserInfo route with the author's id as a query parameter.
        DucDucImage(
            url = urlPrefix + comment.userInfo.avatar,
            contentDescription = stringResource(R.string.usr_avatar),
            modifier = Modifier
                .size(24.dp)
                .clip(CircleShape)
                .clickable {
                    navigateSafely(navController, "UserInfo?userId=${comment.userInfo.userId}")
                }
        )

        Spacer(Modifier.width(8.dp))

        Column(modifier = Modifier.weight(1f)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Column(modifier = Modifier.weight(1f)) {

                    // A null user name shows as empty text. NPC authors get npcColor; everyone
                    // else gets the secondary colour.
                    Text(text= comment.userInfo.userName?:"", color = if (comment.userInfo.npc == true) npcColor else fontColor.copy(alpha = 0.6f),
                        modifier = Modifier.clickable {
                            navigateSafely(navController, "UserInfo?userId=${comment.userInfo.userId}")
                        })

                    // When both fields are present, the images list takes priority over the single
                    // image field.
                    val images = comment.content.images
                    val singleImage = comment.content.image
                    // One ratio from the comment's metadata applies to every image, defaulting to
                    // 1 (square) when metadata or ratio is absent. It is recomputed only when the
                    // metadata object changes.
                    val imgRatio = remember(comment.content.imageMetadata) { comment.content.imageMetadata?.ratio ?: 1f }

                    // Multiple images are cropped into fixed-width tiles that wrap in a flow row.
                    // A single image is fitted rather than cropped and requested at quality 70.
                    // Tapping any image opens the preview with the author's name as its title.
                    if (!images.isNullOrEmpty()) {
                        FlowRow(
                            modifier = Modifier.padding(0.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            images.forEach { img ->
                                DucDucImage(
                                    url = urlPrefix + img,
                                    modifier = Modifier.width(imageMaxWidth.dp).aspectRatio(imgRatio).clickable {
                                        ImagePreviewHelper.showPreview(navController, comment.userInfo.userName?: "", urlPrefix + img)
                                    },
                                    contentScale = ContentScale.Crop,
                                    contentDescription = null
                                )
                            }
                        }
                    } else if (singleImage != null) {
                        FlowRow(
                            modifier = Modifier.padding(0.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            DucDucImage(
                                url = urlPrefix + singleImage,
                                modifier = Modifier.width(imageMaxWidth.dp).aspectRatio(imgRatio).clickable {
                                    ImagePreviewHelper.showPreview(navController, comment.userInfo.userName?: "", urlPrefix + singleImage)
                                },
                                contentScale = ContentScale.Fit,
                                contentDescription = null,
                                quality = 70
                            )
                        }
                    }

                    // The gap is added only when one of the two image branches above actually drew
                    // something.
                    if (!images.isNullOrEmpty() || singleImage != null)
                        Spacer(Modifier.height(8.dp))

                    comment.content.text?.let { text ->
                        if (!text.isNullOrBlank()) {
                            // The mention prefix needs both the displayReferUser flag and a
                            // non-null referenced user name.
                            val shouldDisplayReferUser = comment.displayReferUser && comment.referUser?.userName != null
                            // The locale separator from LocalColon goes between the mention and
                            // the text. It is empty when there is no mention, so the text starts
                            // directly.
                            val replyTo = if (shouldDisplayReferUser) LocalColon.current else ""
                            // Builds "@name" in secondary colour, or NPCAtColor for an NPC target,
                            // followed by the separator and the comment text in the base colour.
                            // For example, replying to a user named Ann gives "@Ann", then the
                            // separator, then the text.
                            val annotated = buildAnnotatedString {
                                if (shouldDisplayReferUser) {
                                    withStyle(SpanStyle(color = if(comment.referUser?.npc == true) NPCAtColor else fontColor.copy(alpha = 0.6f),
                                        fontFamily = sourceHanRegular)) {
                                        append("@" + (comment.referUser?.userName ?: ""))
                                    }
                                }
                                withStyle(SpanStyle(color = fontColor, fontFamily = sourceHanRegular))
                                { append(replyTo + text) }
                            }
                            Text(annotated)
                            // The spacer sits inside the non-blank check, so a blank or null text
                            // adds no vertical gap.
                            Spacer(Modifier.height(8.dp))
                        }
                    }

                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top)
                    {
                        // formatTime receives the creation time and the LocalIsOversea flag, so
                        // the same timestamp may format differently per region.
                        Text(text = formatTime(comment.createTime, LocalIsOversea.current), color = fontColor.copy(alpha = 0.6f),
                            fontSize = 10.sp, fontFamily = sourceHanRegular)
                        Spacer(Modifier.width(4.dp))
                        // This label passes the comment captured in this composition to onReply,
                        // not the updated-state copy used by the row gesture.
                        Text(text = stringResource(R.string.reply),
                            modifier = Modifier.noEffectClickable { onReply?.invoke(comment) },
                            color = fontColor, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                }

                // The like column reports this comment with true, and the returned Job is not
                // kept. The icon and count read only isLiked and likeNumber from the model, so
                // they change only when a new model arrives.
                Column(modifier = Modifier.width(32.dp).
                noEffectClickable { onLike?.invoke(comment, true) },
                    horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.SpaceBetween) {
                    LikeIcon(liked = comment.isLiked)
                    Text(text = comment.likeNumber.toString(), color = fontColor, fontSize = 10.sp, fontFamily = sourceHanRegular)
                }
            }

            // 子评论列表
            if (comment.children?.isNotEmpty() == true) {
                Column(modifier = Modifier.fillMaxWidth())
                {
                    // The cap applies only when more than EXPAND_NUM children are loaded. For
                    // example, with 8 loaded children and replyNumber 12, the capped view shows 5
                    // and offers 7 more. After expanding, it shows all 8 plus an "expand rest
                    // replies" link for the 4 still on the server. With exactly 5 loaded children,
                    // this branch is skipped and the uncapped view shows all 5 at once.
                    if (comment.children.size > EXPAND_NUM && expandReplies) {
                        for (i in 0 until EXPAND_NUM) {
                            SubComment(comment.children[i], uid, onRelatedClick,
                                onLike, onReply, navController, onDelete, sharedViewModel)
                        }
                        if (comment.replyNumber > EXPAND_NUM) {
                            // The count shown is replyNumber minus EXPAND_NUM, based on the server
                            // total rather than the number of loaded children.
                            Text(text = stringResource(R.string.expand_more_replies, comment.replyNumber - EXPAND_NUM),
                                modifier = Modifier.clickable {
                                    expandReplies = false
                                })
                        }
                    } else {
                        for (i in comment.children) {
                            SubComment(i, uid, onRelatedClick,
                                onLike, onReply, navController, onDelete, sharedViewModel)
                        }

                        // A link to load more appears while the server total exceeds the number of
                        // loaded children.
                        if ((comment.replyNumber - comment.children.size) > 0) {
                            Text(text = stringResource(R.string.expand_rest_replies),
                                modifier = Modifier.clickable {
                                    // The load runs on the IO dispatcher in the row's scope. New
                                    // children reach this row only through the comment model
                                    // passed back in.
                                    scope.launch(Dispatchers.IO) {
                                        viewModel.loadChildComments(postId, comment.uid)
                                    }
                                })
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun LikeIcon(liked: Boolean){
    // Chooses the filled drawable when liked and the outline one otherwise, at a fixed 16dp.
    Image(
        painter = painterResource(if (liked) R.drawable.like_svg2 else R.drawable.like_svg),
        contentDescription = "icon",
        modifier = Modifier.size(16.dp),
    )
}

/**
 * Draws one reply with the same avatar, name, time, reply and like layout as CommentItem. It shows
 * only the single image field, prefixes the text with the reply label and an @ mention, and can
 * show a link to a related post. userId is the signed-in viewer's id, compared with the reply's
 * author. Like and delete report the reply with false.
 */
@Composable
fun SubComment(subComment: CommentModel, userId: String? = null,
               onRelatedClick: ((String) -> Unit)? = null,
               onLike: ((CommentModel, Boolean) -> Job)? = null,
               onReply: ((CommentModel) -> Unit)? = null,
               navController: NavController,
               onDelete: ((CommentModel, Boolean) -> Job)? = null,
               sharedViewModel: SharedViewModel,
               onDismiss: (() -> Unit)? = null)
{
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    var showActionModal by remember { mutableStateOf(false) }
    // Same width rule as CommentItem: (screen width - 112) / 3, capped at 90dp.
    val screenWidth = LocalConfiguration.current.screenWidthDp
    val max = screenWidth - 56 * 2;
    var imageMaxWidth = max / 3;
    imageMaxWidth = if (imageMaxWidth > 90) 90 else imageMaxWidth

    // Deleting reports this reply with false, marking it as a child comment.
    DeleteBottomModalSheet(showActionModal, onClose = { showActionModal = false }, onDelete = {onDelete?.invoke(subComment, false)})

    // Lets the gesture block below, keyed only on userId, act on the reply currently shown rather
    // than one captured when the block started.
    val shownSubComment by rememberUpdatedState(subComment)
    // The 8dp top padding separates consecutive replies. A long press opens the delete sheet only
    // for the viewer's own reply, and a tap starts a reply to it.
    Row(modifier = Modifier
        .fillMaxWidth()
        .padding(top = 8.dp)
        .pointerInput(userId) {
            detectTapGestures(
                onLongPress = { if (userId == shownSubComment.userInfo.userId) showActionModal = true },
                onTap = { onReply?.invoke(shownSubComment) }
            )
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        DucDucImage(
            url = urlPrefix + subComment.userInfo.avatar,
            contentDescription = stringResource(R.string.usr_avatar),
            modifier = Modifier
                .size(24.dp)
                .clip(CircleShape)
                .clickable {
                    navigateSafely(navController, "UserInfo?userId=${subComment.userInfo.userId}")
                }
        )
        Spacer(Modifier.width(8.dp))
        Column(modifier = Modifier.fillMaxWidth().weight(1f))
        {
            Text(
                text= subComment.userInfo.userName?:"",
                color = if (subComment.userInfo.npc == true) npcColor else fontColor.copy(alpha = 0.6f),
                modifier = Modifier.clickable {
                    navigateSafely(navController, "UserInfo?userId=${subComment.userInfo.userId}")
                }
            )

            // Only the single image field is drawn for a reply. It is fitted at the width computed
            // above and opens the preview when tapped.
            subComment.content.image?.let { img ->
                FlowRow(modifier = Modifier.padding(0.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp))
                {
                    // The ratio defaults to 1 when metadata is missing and is recomputed only when
                    // the metadata object changes.
                    val imgRatio = remember(subComment.content.imageMetadata) { subComment.content.imageMetadata?.ratio ?: 1f }
                    DucDucImage(url = urlPrefix + img, modifier =
                        Modifier.width(imageMaxWidth.dp).aspectRatio(imgRatio).clickable {
                            ImagePreviewHelper.showPreview(navController, subComment.userInfo.userName ?:"",  urlPrefix + img)
                        }, contentScale = ContentScale.Fit, contentDescription = null)
                }
            }

            val text = subComment.content.text
            // Text that is null, empty or whitespace-only draws nothing here.
            if (text != null && text.trim().isNotEmpty()) {
                val shouldDisplayReferUser = subComment.displayReferUser && subComment.referUser?.userName != null
                // With a mention, the result reads: the reply label and a space in the base
                // colour, "@name" in secondary colour, then the separator and the text. Unlike
                // top-level comments, an NPC target gets no special colour here.
                val annotated = buildAnnotatedString {
                    if (shouldDisplayReferUser)
                    {
                        withStyle(SpanStyle(color = fontColor, fontFamily = sourceHanRegular)) {
                            append(stringResource(R.string.reply) + " ")
                        }

                        withStyle(SpanStyle(color = fontColor.copy(alpha = 0.6f), fontFamily = sourceHanRegular)) {
                            append("@" + (subComment.referUser?.userName ?: ""))
                        }
                    }

                    withStyle(SpanStyle(color = fontColor, fontFamily = sourceHanRegular)) {
                        append((if (shouldDisplayReferUser) LocalColon.current else "") + text)
                    }
                }

                Text(annotated)
            }
            // 关联内容，如果存在
            subComment.content.relatedUpdateId?.let { relatedId ->
                Spacer(Modifier.height(4.dp))
                // Shown only when the reply links to another post. Tapping the label passes that
                // related id to onRelatedClick, and the icon itself is not clickable.
                Row (verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp))
                {
                    Image(painter = painterResource(id = R.drawable.post_link), modifier = Modifier.size(16.dp), contentDescription = null, contentScale = ContentScale.Fit)

                    Text(text = stringResource(R.string.view_post_detail), modifier = Modifier.noEffectClickable {
                        onRelatedClick?.invoke(relatedId)
                    }, color = fontColor, fontFamily = sourceHanMedium, fontSize = 12.sp, lineHeight = 18.sp)
                }
            }
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top)
            {
                // Same time formatting as the top-level row, using the LocalIsOversea flag.
                Text(text = formatTime(subComment.createTime, LocalIsOversea.current), color = fontColor.copy(alpha = 0.6f),
                    fontSize = 10.sp, fontFamily = sourceHanRegular)
                Spacer(Modifier.width(4.dp))
                // Tapping the reply label replies to this child comment, not to its parent.
                Text(text = stringResource(R.string.reply),
                    modifier = Modifier.noEffectClickable { onReply?.invoke(subComment) },
                    color = fontColor, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }
        // The like column sits outside the weighted text column, so it stays 32dp wide at the
        // row's end. It reports this reply with false.
        Column(modifier = Modifier.width(32.dp).noEffectClickable
        {
            onLike?.invoke(subComment, false)
        }, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.SpaceBetween)
        {
            // The icon and count come straight from the model, so a like shows only after an
            // updated model arrives.
            LikeIcon(liked = subComment.isLiked)

            Text(text = subComment.likeNumber.toString(), color = fontColor, fontSize = 10.sp,
                fontFamily = sourceHanRegular)
        }
    }
}
