/*
 * Renders a post's body in Compose: an optional cover with a like-burst overlay, then the title,
 * text, tags, a "recipe" card of reference images and prompt, and a time line. PostContentV2
 * builds the layout and calls RichTagsContainer and then RuaImageRecipe inside a padded column.
 * The cover's like counter is driven by the detail view model's like payload: a "Like" on this
 * post adds one, a "Like" on another post resets it to zero, and leaving composition also resets
 * it. Image taps either open ImagePreviewHelper's preview or navigate through navController,
 * onNavigateTo or navigateSafely. sharedViewModel carries the chosen post, remix target and prompt
 * across screens.
 */
package com.synelor.ducduc.ui.screens.post

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.getCover
import com.synelor.ducduc.network.model.getPreviewVideos
import com.synelor.ducduc.network.model.getRatio
import com.synelor.ducduc.ui.NavigationItem
import com.synelor.ducduc.ui.NpcViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.LikeAnimationOverlay
import com.synelor.ducduc.ui.components.atoms.VideoImageV2
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.LocalColon
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.ui.theme.NPCAtColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.utils.formatTime
import com.synelor.ducduc.utils.navigateSafely
import unnamed.ImagePreviewHelper

/**
 * Lays out one post top to bottom; the cover block is skipped entirely when getCover returns null,
 * so posts without a cover start directly with the text column.
 */
@Composable
fun PostContentV2(
    post: PostModel,
    navController: NavController,
    sharedViewModel: SharedViewModel,
    modifier: Modifier = Modifier.Companion,
    onNavigateTo: (String) -> Unit,
    onLayout: ((LayoutCoordinates) -> Unit)? = null,
    viewModel: PostDetailViewModel,
    npcViewModel: NpcViewModel = hiltViewModel()
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        val scope = rememberCoroutineScope()
        val context = LocalContext.current
        val density = LocalDensity.current
        val configuration = LocalConfiguration.current
        // The overlay size below is derived from this screen width, not from the measured cover,
        // so it matches the cover only while the cover spans the full screen width.
        val screenWidthDp = configuration.screenWidthDp
        // 封面图
        getCover(post)?.let { cover ->
            val ratio = getRatio(post)
            // Remembered per composition of this post. Its value is passed to LikeAnimationOverlay
            // as triggerCount, so each increment is what drives the overlay.
            val likeCount = remember { mutableIntStateOf(0) }
            // Keyed on the payload, so the block reruns only when a new, unequal payload arrives.
            // Example: two separate likes on this post give 1 then 2; a like on any other post
            // then sets it back to 0. Payloads of any type other than "Like" leave the count as it
            // is.
            LaunchedEffect(viewModel.likeEmojiPaylod) {
                viewModel.likeEmojiPaylod
                    ?.let { payload->
                        if (payload.type == "Like") {
                            // The payload's pid is compared with the post's uid; only an exact
                            // match counts as a like on this post.
                            if (payload.pid == post.uid) {
                                // 只要点了我，就给我 +1
                                likeCount.intValue += 1
                            } else {
                                // 断喂
                                likeCount.intValue = 0
                            }

                        }
                    }
            }
            // DisposableEffect 在组件销毁时清理
            DisposableEffect(Unit) {
                onDispose {
                    // Resetting on dispose means that when this post re-enters composition, the
                    // overlay starts from zero and does not replay old likes.
                    likeCount.intValue = 0
                }
            }
            Box {
                VideoImageV2(
                    post,
                    false,
                    Modifier.Companion
                        .clipToBounds()
                        .fillMaxWidth()
                        .aspectRatio(ratio)
                        .noEffectClickable {
                            // A non-blank videoCover wins over the cover image. Both get
                            // urlPrefix, so the stored values are expected to be relative paths.
                            // Example: a videoCover of "" or only spaces falls back to urlPrefix +
                            // cover.
                            val finalUrl = if (!post.videoCover.isNullOrBlank()) {
                                urlPrefix + post.videoCover
                            } else {
                                urlPrefix + cover
                            }
                            // The post is stored on the shared view model before the preview
                            // opens, so it is already set when the preview is shown.
                            sharedViewModel.currentSaveImageUpdate = post
                            val videos = getPreviewVideos(post)
                            // A null user name is passed as an empty string. The same ratio used
                            // for the cover is passed on, along with any preview videos for the
                            // post.
                            ImagePreviewHelper.showPreview(navController, post.userInfo.userName ?: "", finalUrl, ratio = ratio, post = post, videos = videos)
                        },
                    ContentScale.Companion.Crop,
                    100,
                    2f
                )
                // The width is converted from dp to px for the overlay. Example: 360 dp at density
                // 3 gives 1080 px; with a ratio of 0.75 the height is 1080 / 0.75 = 1440 px,
                // matching aspectRatio(ratio), which treats ratio as width over height.
                val oneComboSize = with(density) { screenWidthDp.dp.toPx() }
                LikeAnimationOverlay(
                    containerWidth =  oneComboSize,
                    containerHeight =  oneComboSize / ratio,
                    triggerCount = likeCount.intValue
                )
            }
        }
        // 标题正文
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal =
                        16.dp, vertical = 8.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            val textColor = textDefaultColor
            // The title and its 4 dp spacer appear only when the title is non-null and non-empty.
            // The body text below follows the same rule.
            if (!post.title.isNullOrEmpty()) {
                Text(
                    text =  post.title,
                    color = textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Companion.Bold,
                    fontFamily = sourceHanMedium
                )
                Spacer(modifier = Modifier.Companion.height(4.dp))
            }
            if (!post.text.isNullOrEmpty()) {
                Text(
                    text =  post.text,
                    color = textColor,
                    fontSize = 13.sp,
                    fontFamily = sourceHanRegular
                )
                Spacer(modifier = Modifier.Companion.height(4.dp))
            }
            // The tags row comes first, then the recipe card; either can draw nothing, and then
            // the time row follows the text directly.
            RichTagsContainer(post, navController)
            RuaImageRecipe(post = post, navController = navController, onNavigateTo = onNavigateTo)

            Row(
                modifier = Modifier.Companion,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Companion.CenterVertically
            ) {
                val isOversea = LocalIsOversea.current
                // An edit time takes priority. The publish or generated label is used only when
                // modifyTimestamp is null. Both are formatted through formatTime with the region
                // flag.
                post.modifyTimestamp?.let { modifyTime ->
                    Text(
                        text = stringResource(R.string.post_edit_at, formatTime(modifyTime, isOversea)),
                        color = textColor,
                        fontSize = 10.sp,
                        fontFamily = sourceHanRegular
                    )
                } ?: run {
                    // Posts with an authorNpc use the "generated" wording, and all others use
                    // "published". Both take the same formatted timestamp.
                    Text(
                        text = if (post.authorNpc != null) stringResource(
                            R.string.generated_by_magibun,
                            formatTime(post.timestamp, isOversea)
                        ) else stringResource( R.string.published_at, formatTime(post.timestamp, isOversea) ),
                        color = textColor,
                        fontSize = 10.sp,
                        fontFamily = sourceHanRegular
                    )
                }
            }
        }

    }
}

/**
 * Rich tags take priority. When richTags has at least one entry, the plain tags list is not shown
 * at all, even if it is non-empty.
 */
@Composable
fun RichTagsContainer(
    post: PostModel,
    navController: NavController) {
    if ((post.richTags?.size ?: 0) > 0) {
        FlowRow(
            modifier = Modifier.Companion
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The non-null assertion holds because the size check above is only true for a
            // non-null list.
            post.richTags!!.forEach { tag ->
                PostRichTag(tag = tag, navController = navController)
            }
        }
    } else {
        // Plain tags are the fallback, used when richTags is null or empty. Nothing is drawn when
        // both lists are empty.
        if (post.tags.size > 0) {
            FlowRow(
                modifier = Modifier.Companion
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(
                    4.dp
                ),
                verticalArrangement = Arrangement.spacedBy(
                    4.dp
                )
            ) {
                post.tags.forEach { tag ->
                    PostTag(tag = tag)
                }
            }
        }
    }
}

/**
 * Shows the inputs behind a generated post: reference images with numbered badges, and the prompt
 * addressed to its NPC. Posts with a playground show playground images instead of content images.
 */
@Composable
fun RuaImageRecipe(
    post: PostModel,
    navController: NavController,
    onNavigateTo: (String) -> Unit,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    npcViewModel: NpcViewModel = hiltViewModel()
) {
    // Chooses between the header image for overseas builds and the one for other builds.
    val isOverSea = LocalIsOversea.current
    // 没有参考图也没有提示词时不展示
    if (post.content?.userReferenceImages.isNullOrEmpty() &&
        post.content?.userReferenceImagesV2.isNullOrEmpty() &&
        post.content?.systemReferenceImages.isNullOrEmpty() &&
        post.playground?.userImage == null &&
        post.playground?.scriptImage == null &&
        post.playground?.participantImage == null &&
        post.content?.userPrompt == null) {
        // Returning here composes nothing, so no header card or spacing is left behind for posts
        // with no images and no prompt.
        return
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFFF4F4F4), RoundedCornerShape(20.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标题栏
        Image(
            painter = painterResource(id = if (isOverSea) R.drawable.recipe_rua_en else R.drawable.recipe_rua),
            contentScale = ContentScale.Companion.Fit,
            contentDescription = null,
            modifier = Modifier.Companion
                .height(20.dp)
        )

        Spacer(modifier = Modifier.Companion.height(12.dp))

        // 图片区域
        if ((post.content?.userReferenceImages.isNullOrEmpty() &&
                    post.content?.userReferenceImagesV2.isNullOrEmpty() &&
                    post.content?.systemReferenceImages.isNullOrEmpty() &&
                    post.playground?.userImage == null &&
                    post.playground?.scriptImage == null &&
                    post.playground?.participantImage == null).not()) {

            Row(
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Companion.CenterVertically
            ) {
                // A non-null playground takes precedence. The content's reference images, parent
                // image and system images are then ignored.
                if (post.playground != null) {
                    // 如果image为空就不展示
                    post.playground?.scriptImage?.let {
                        // The script image comes first, before the divider. Its isMe is always
                        // true, while the participant image below depends on who is viewing.
                        ExtraItemWithTagV2(navController = navController, sharedViewModel = sharedViewModel, painterRes = R.drawable.playground_tag, imagePath = it, isMe = true)
                    }

                    Box(
                        modifier = Modifier.Companion
                            .background(Color.Companion.Black.copy(alpha = 0.1f))
                            .size(1.dp, 20.dp)
                    )

                    post.playground?.userImage?.let {
                        // The user image gets the first numbered badge and is marked isMe
                        // regardless of who is viewing.
                        ExtraItemWithTagV2(navController = navController, sharedViewModel = sharedViewModel, painterRes = R.drawable.pic_1, imagePath = it, isMe = true)
                    }
                    post.playground?.participantImage?.let {
                        // isMe is true only when someone is logged in and their userId equals the
                        // post author's userId.
                        ExtraItemWithTagV2(
                            navController = navController,
                            sharedViewModel = sharedViewModel,
                            painterRes = R.drawable.pic_2,
                            imagePath = it,
                            isMe = sharedViewModel.me != null && sharedViewModel.me?.userId == post.userInfo.userId
                        )
                    }
                } else {

                    // 新版 UserReferenceImageV2
                    post.content?.userReferenceImagesV2?.let { userReferenceImagesV2 ->
                        // 添加系统图片
                        post.content?.systemReferenceImages?.forEach { sysImg ->
                            ExtraItemWithTagV2(navController = navController, sharedViewModel = sharedViewModel, painterRes = R.drawable.tmp_tag, imagePath = sysImg, onItemClick = {
                                if (post.templateId != null) {
                                    // With a templateId, a tap opens the template route with it as
                                    // tid. Without one, only a plain preview of the system image
                                    // is shown.
                                    navigateSafely(navController, "${NavigationItem.TEMPLATE}?tid=${post.templateId}")
                                } else {
                                    // only show related image with local photo-preview
                                    ImagePreviewHelper.showPreview(navController, sharedViewModel.me?.userName ?: "", urlPrefix + sysImg, 1)
                                }
                            },
                                isMe = true
                            )
                        }
                        // A divider appears only when both the system images and the V2 user
                        // images are non-empty, so it always sits between two groups.
                        if (userReferenceImagesV2.isNotEmpty() && post.content?.systemReferenceImages?.isNotEmpty() == true) {
                            Box(modifier = Modifier.Companion
                                .background(Color.Companion.Black.copy(alpha = 0.1f))
                                .size(1.dp, 20.dp))
                        }

                        // 添加用户参考图 (V2版本)
                        userReferenceImagesV2.forEachIndexed { index, imgV2 ->
                            val image = imgV2.image
                            // The first four images get numbered badges and later ones share a
                            // generic badge. Example: six images get pic_1 to pic_4, then ref_tag
                            // twice.
                            val painterRes = when(index) {
                                0 -> R.drawable.pic_1
                                1 -> R.drawable.pic_2
                                2 -> R.drawable.pic_3
                                3 -> R.drawable.pic_4
                                else -> R.drawable.ref_tag
                            }
                            // An image with a relatedId opens that post through onNavigateTo.
                            // Otherwise it opens a standalone preview using the viewer's name, or
                            // an empty name when logged out.
                            ExtraItemWithTagV2(navController = navController, sharedViewModel = sharedViewModel, painterRes = painterRes, imagePath = image, relatedPostId = imgV2.relatedId, onItemClick = {
                                if (imgV2.relatedId != null) {
                                    onNavigateTo(imgV2.relatedId)
                                } else {
                                   ImagePreviewHelper.showPreview(navController, sharedViewModel.me?.userName ?: "", urlPrefix + imgV2.image, 1)
                                }
                            },
                                isMe = sharedViewModel.me != null && sharedViewModel.me?.userId == post.userInfo.userId
                            )
                        }
                    } ?: run {
                        // 旧图片 - parentId
                        post.content?.parentImage?.let {
                            // This is the older layout, used when userReferenceImagesV2 is null. A
                            // tap on the parent image navigates to parentId, and does nothing when
                            // parentId is null.
                            ExtraItemWithTagV2(navController = navController, sharedViewModel = sharedViewModel, painterRes = R.drawable.parent_tag, imagePath = it, onItemClick = {
                                post.parentId?.let { parentId ->
                                    onNavigateTo(parentId)
                                }
                            },
                                isMe = true
                            )
                        }

                        // 系统参考图
                        post.content?.systemReferenceImages?.forEach { sysImg ->
                            ExtraItemWithTagV2(navController = navController, sharedViewModel = sharedViewModel, painterRes = R.drawable.tmp_tag, imagePath = sysImg, onItemClick = {
                                if (post.templateId != null) {
                                    // Same template-or-preview choice as in the V2 branch for
                                    // system images.
                                    navigateSafely(navController, "${NavigationItem.TEMPLATE}?tid=${post.templateId}")
                                } else {
                                    // only show related image with local photo-preview
                                    ImagePreviewHelper.showPreview(navController, sharedViewModel.me?.userName ?: "", urlPrefix + sysImg, 1)
                                }
                            },
                                isMe = true
                                )
                        }
                        // The divider is drawn only when user images follow at least one parent or
                        // system image.
                        if (post.content?.userReferenceImages?.isNotEmpty() == true && (post.content?.parentImage != null || post.content?.systemReferenceImages?.isNotEmpty() == true)) {
                            Box(modifier = Modifier.Companion
                                .background(Color.Companion.Black.copy(alpha = 0.1f))
                                .size(1.dp, 20.dp))
                        }
                        // 用户参考图
                        post.content?.userReferenceImages?.forEachIndexed { index, image ->
                            val painterRes = when(index) {
                                0 -> R.drawable.pic_1
                                1 -> R.drawable.pic_2
                                2 -> R.drawable.pic_3
                                3 -> R.drawable.pic_4
                                else -> R.drawable.ref_tag
                            }
                            // No onItemClick is passed here, unlike the other items, so the tap
                            // behaviour is left to ExtraItemWithTagV2.
                            ExtraItemWithTagV2(navController = navController, sharedViewModel = sharedViewModel, painterRes = painterRes, imagePath = image, isMe = sharedViewModel.me != null && sharedViewModel.me?.userId == post.userInfo.userId)
                        }
                    }
                }
            }
        }

        // 提示词 - 这里显示@Npc ：userPrompt
        post.content?.userPrompt?.let { userPrompt ->
            if (userPrompt.isNotBlank()) {
                // The 9 dp gap is added only when an image row was drawn above, using the same
                // condition, so a prompt-only card has no extra space under the header.
                if ((post.content?.userReferenceImages.isNullOrEmpty() &&
                            post.content?.userReferenceImagesV2.isNullOrEmpty() &&
                            post.content?.systemReferenceImages.isNullOrEmpty() &&
                            post.playground?.userImage == null &&
                            post.playground?.scriptImage == null &&
                            post.playground?.participantImage == null).not()) {
                    Spacer(modifier = Modifier.Companion.height(9.dp))
                }
                val npcAtColor = NPCAtColor
                val userPromptColor = textDefaultColor
                val colon = LocalColon.current
                // The post's author NPC takes priority over the conjure NPC. When neither has a
                // profile name, the localized magic_bun string is used.
                val npc = post.authorNpc ?: post.conjureNpc
                val magicBun = npc?.profile?.userName ?: stringResource( R.string.magic_bun)
                Text(
                    text = buildAnnotatedString {
                        withStyle(
                            style = SpanStyle(
                                color = npcAtColor,
                                fontSize = 10.sp,
                                fontFamily = sourceHanRegular
                            )
                        ) {
                            // The mention is styled separately from the prompt, so only "@name"
                            // takes the NPC color.
                            append("@" + magicBun )
                        }
                        withStyle(
                            style = SpanStyle(
                                color = userPromptColor,
                                fontSize = 10.sp,
                                fontFamily = sourceHanRegular
                            )
                        ) {
                            // 冒号 + userPrompt
                            append(colon + " " + userPrompt)
                        }
                    },
                    modifier = Modifier.Companion.pointerInput(post.content?.userPrompt) {
                        // pointerInput is keyed on the prompt, so the gesture handler restarts
                        // with the new userPrompt captured whenever the prompt changes.
                        detectTapGestures(onLongPress = {
                            if (sharedViewModel.me == null) {
                                // A logged-out user is sent to the phone login route instead of
                                // starting a remix.
                                navigateSafely(navController, "PHONE_LOGIN")
                            } else {
                                // The remix steps run only inside guardMagicPublish's block, so
                                // whether they run at all depends on that guard.
                                sharedViewModel.guardMagicPublish {
                                    // Both the target post and the prompt are set before
                                    // navigating, so they are in place when the AIMagic route
                                    // opens.
                                    sharedViewModel.currentRemixTargetInfo = post
                                    sharedViewModel.tempUserPrompt = userPrompt
                                    navigateSafely(navController, "AIMagic")
                                }
                            }
                        })
                    },
                    lineHeight = 14.sp
                )
            }
        }
    }
}
