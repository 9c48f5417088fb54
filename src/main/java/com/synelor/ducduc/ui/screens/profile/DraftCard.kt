/*
 * Renders one saved draft as a clickable card with its cover, title, time and delete icon, and a
 * static confirm-delete layout. DraftCard watches the UPDATE_DRAFT entry in mutationViewModel.
 * When this post's uid appears there, it either reloads the draft list or asks ImageCache to
 * recover the image, then polls for the result for up to ten seconds while the cover shows an
 * "updating" overlay. The isUpdating flag is shared by the click handler, the delete icon and the
 * overlay, so the card can't be opened or deleted while recovery runs. A click fills
 * sharedViewModel with the draft before navigating to the editor route for the draft's kind.
 */
package com.synelor.ducduc.ui.screens.profile

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.getUrlPrefix
import com.synelor.ducduc.domain.GenerateStatus
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.PromptStructModel
import com.synelor.ducduc.track.ReportClickDraft
import com.synelor.ducduc.track.ReportDeleteDraft
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.PostAction
import com.synelor.ducduc.ui.PublisingInfo
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CustomDialog
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.screens.draw.PublishKind
import com.synelor.ducduc.ui.screens.magicpublish.dialog.GenerateTaskViewModel
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.utils.formatTime
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows a draft card. onDelete is called only after the user confirms in the delete dialog. The
 * three shared view models come from Hilt unless the caller passes them, and viewModel is used to
 * reload or refresh drafts after recovery.
 */
@Composable
fun DraftCard(
    modifier: Modifier = Modifier,
    post: PostModel,
    navController: NavController,
    onDelete: ((PostModel) -> Unit)? = null,
    viewModel: ProfileViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    mutationViewModel: MutationViewModel = hiltViewModel(),
    generateTaskViewModel: GenerateTaskViewModel = hiltViewModel()
) {
    // This scope is tied to the composition, so the recovery job launched below is cancelled when
    // the card leaves the screen.
    var scope = rememberCoroutineScope()
    var showDeleteDialog = remember {
        mutableStateOf(false)
    }
    // While true, card clicks are ignored, the delete dialog can't be opened and the cover shows
    // the overlay.
    var isUpdating = remember {
        mutableStateOf(false)
    }
    // Holds the running recovery job, so a repeated UPDATE_DRAFT signal doesn't start a second
    // recovery while one is still active.
    val recoveryJob = remember {
        mutableStateOf<Job?>(null)
    }
    // 监听草稿的更新状态, 如果当前草稿在更新列表中则刷新该草稿
    LaunchedEffect(mutationViewModel.postActionInfos[PostAction.UPDATE_DRAFT]) {
        // The effect is keyed on this map entry, so it reruns whenever the entry changes. If the
        // entry is absent, the value is null and nothing starts.
        val updatePostIds =
            mutationViewModel.postActionInfos[PostAction.UPDATE_DRAFT] as List<String>?
        if (updatePostIds?.contains(post.uid) == true && recoveryJob.value?.isActive != true) {
            isUpdating.value = true
            // 启动恢复任务
            recoveryJob.value = scope.launch {
                // Written by the success callback and read by the polling loop below, which is how
                // the callback's result reaches this coroutine.
                var needRefreshPost: PostModel? = null
                // A draft with no parent skips image recovery. It reloads page 1 of the draft list
                // instead, and clears every UPDATE_DRAFT entry for this uid before returning.
                if (post.parentId.isNullOrBlank()) {
                    viewModel.onEventIntent(ProfileScreenIntent.LoadDraftList(page = 1))
                    mutationViewModel.clearPostActionInfo(PostAction.UPDATE_DRAFT, post.uid, removeAll = true)
                    isUpdating.value = false
                    return@launch
                }
                // Inside onRecoveryImageSuccend the parameter named post shadows the card's post,
                // so the id cleared there is the recovered model's id. In onRecoveryImageFailed,
                // post is still the card's post.
                ImageCache.recoveryImageDirect(post.id, post.parentUid, object: RecoveryCallBack {
                    override fun onRecoveryImageSuccend(post: PostModel) {
                        needRefreshPost = post

                        mutationViewModel.clearPostActionInfo(PostAction.UPDATE_DRAFT, post.id, true)
                        isUpdating.value = false

                    }

                    override fun onRecoveryImageFailed(errorMessage: String) {
                        mutationViewModel.clearPostActionInfo(PostAction.UPDATE_DRAFT, post.id, true)
                        isUpdating.value = false
                    }

                })
                // Checks every 100 ms for at most 10000 ms, which is about 100 checks. On failure,
                // needRefreshPost stays null, so the loop runs until the timeout.
                val startTime = System.currentTimeMillis()
                while (System.currentTimeMillis() - startTime < 10000) {
                    if (needRefreshPost != null) {
                        // 刷新草稿页面
                        viewModel.refreshDraftCard(needRefreshPost!!)
                        isUpdating.value = false
                        // 恢复完成，清除编辑状态
                        mutationViewModel.clearPostActionInfo(PostAction.UPDATE_DRAFT, needRefreshPost!!.uid, true)
                        break
                    }
                    delay(100)
                }
                // Runs after both a break and a timeout, clearing the entry by the card's own uid.
                mutationViewModel.clearPostActionInfo(PostAction.UPDATE_DRAFT, post.uid, true)
            }

        }
    }

    // Confirm reports the deletion, hides the dialog and then hands the post to onDelete. Dismiss
    // and cancel only hide the dialog.
    CustomDialog(
        text = stringResource(R.string.confirm_delete_draft),
        show = showDeleteDialog.value,
        onDismiss = {
            showDeleteDialog.value = false
        },
        onCancel = {
            showDeleteDialog.value = false
        },
        onConfirm = {
            ReportDeleteDraft(post.uid)
            showDeleteDialog.value = false
            onDelete?.invoke(post)
        }
    )

    // The cover ratio passed to editor routes is 1.0 only when width equals height, and 0.75
    // otherwise. For example, 1024x1024 gives 1.0, while both 768x1024 and 1024x768 give 0.75.
    // currentRemixTargetInfo is set for every kind before branching.
    return Card(onClick = {
        if (isUpdating.value) {
            return@Card
        }
        ReportClickDraft(post.uid)


        val ratio = if (post.coverWidth == post.coverHeight) 1.0f else 0.75f
        // 存储remix目标信息
        sharedViewModel.currentRemixTargetInfo = post
        // 先判断该草稿为magicPublish还是其他页面
        if (post.kind == PublishKind.ImageText.value) {
             // 本地原图

            val localImage = getUrlPrefix() + post.content?.image
            // The image path is joined to the URL prefix and parsed into a Uri that is stored on
            // sharedViewModel for the publish flow.
            sharedViewModel.localImage = Uri.parse(localImage)
            val originalImage = post.content?.originalImagePath
            val artworkPath = post.content?.artworkPath
            val addGraphPath = post.content?.graffitiPath
            val kind = post.kind
            val parentId = post.parentId
            val uid = post.uid
            val promptStruct = post.content?.promptStruct?.prompts
            // Only the prompts list is carried over into a new PromptStructModel.
            val promptStructModel = PromptStructModel(
               prompts = promptStruct
            )
            // The stored status value is mapped through GenerateStatus.fromValue only when
            // present; a missing status stays null.
            val generationStatus = post.content?.generationStatus?.let {
                GenerateStatus.fromValue(
                    it
                )
            }
            val strokeMaskPath = post.content?.strokeMaskPath
            val strokePath = post.content?.strokePath
            val stylePath = post.content?.stylePath
            val referencePath = post.content?.referencePath
            val backgroundPath = post.content?.backgroundPath
            val topicId = post.topicId
            val topicType = post.topicType
            val prompt = post.content?.prompt
            val seed = post.content?.seed
            val mode = post.content?.mode
            val title = post.title
            val text = post.text
            val tags = post.tags
            val publicVisible = post.publicVisible
            val communityVisible = post.communityVisible
            val remixable = post.remixable

            // Copies the draft's content paths, topic, prompt settings and visibility flags into
            // the shared publishing state. isEdit is false for this path.
            sharedViewModel.currentPublishingPost = (
                PublisingInfo(
                    originalImage = originalImage,
                    artworkPath = artworkPath,
                    addGraphPath = addGraphPath,
                    kind = kind,
                    parentId = parentId,
                    uid = uid,
                    promptStruct = promptStructModel,
                    generationStatus = generationStatus,
                    strokeMaskPath = strokeMaskPath,
                    strokePath = strokePath,
                    stylePath = stylePath,
                    referencePath = referencePath,
                    backgroundPath = backgroundPath,
                    topicId = topicId,
                    topicType = topicType,
                    prompt = prompt,
                    seed = seed,
                    mode = mode,
                    title = title,
                    text = text,
                    tags = tags,
                    publicVisible = publicVisible,
                    communityVisible = communityVisible,
                    remixable = remixable,
                    isEdit = false
                )
            )
            // The "publish" route carries no arguments, so the draft reaches it only through the
            // sharedViewModel fields set above. Those fields are assigned before navigation.
            navController.navigateSafely("publish")
        } else {
            // Each editor kind gets its own route with the ratio and draft=true, and
            // sharedViewModel is passed to navigateSafely. A kind that matches none of these
            // values only reports the click and sets currentRemixTargetInfo.
            if (post.kind == PublishKind.Doodle.value) {
                navController.navigateSafely(
                    "doodle?ratio=$ratio&draft=true",
                    sharedViewModel = sharedViewModel
                )
            }
            else
                if (post.kind == PublishKind.LineArt.value) {
                    navController.navigateSafely(
                        "line_art?ratio=$ratio&draft=true",
                        sharedViewModel = sharedViewModel
                    )
                }
                else
                    if (post.kind == PublishKind.InPaint.value) {
                        navController.navigateSafely(
                            "inpaint?ratio=$ratio&draft=true",
                            sharedViewModel = sharedViewModel
                        )
                    }
                    else if (post.kind == PublishKind.FreeStyle.value) {
                        navController.navigateSafely(
                            "freestyle?ratio=$ratio&draft=true",
                            sharedViewModel = sharedViewModel)
                    }
                    else if (post.kind == PublishKind.AlbumArt.value) {
                        navController.navigateSafely(
                            "album_art?ratio=$ratio&draft=true",
                            sharedViewModel = sharedViewModel)
                    }
        }
    },
        modifier = modifier
            .fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = Color.White,
            contentColor = Color.White
        ),
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp
        )) {
        // Stacks the cover, the optional title and the footer row from top to bottom.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        
        
    ) {
        val coverWidth = post.coverWidth
        val coverHeight = post.coverHeight
        // Falls back to plain full width when either dimension is null or 0, which also avoids
        // dividing by zero. For example, 1080x1440 gives an aspect ratio of 0.75, so the box is a
        // third taller than it is wide.
        val coverSizeModifier = if (coverWidth == null || coverWidth == 0 || coverHeight == 0 || coverHeight == null) {
            Modifier.fillMaxWidth()
        } else {
            val ratio = coverWidth.toFloat() / coverHeight
            Modifier
                .fillMaxWidth()
                .aspectRatio(ratio)
        }
        // Without a cover nothing is drawn here, including the updating overlay.
        post.cover?.let { cover ->
            Box(
                modifier = coverSizeModifier,
                contentAlignment = Alignment.TopStart
            ) {
                // Fit keeps the whole image visible inside the box sized by the cover's aspect
                // ratio.
                DucDucImage(
                    url = getUrlPrefix() + cover,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                    crossfade = true
                    )
                // A 60% black layer over the cover shows the updating text for as long as recovery
                // holds isUpdating true.
                if (isUpdating.value) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.6f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(id = R.string.updating),
                            fontSize = 16.sp,
                            color = Color.White,
                            fontFamily = sourceHanRegular
                        )
                    }
                }
            }
        }
        // The title is shown only when non-blank, and is cut to two lines with an ellipsis.
        post.title?.takeIf { it.isNotBlank() }?.let { title ->
            Text(
                text = title,
                fontSize = 13.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                modifier = Modifier
                    .padding(horizontal = 12.dp)
                    .padding(top = 8.dp),
                color = textDefaultColor,
            )
        }

        // The time text takes all the remaining width through weight(1f), which keeps the delete
        // icon pinned at the end of the row.
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // 底部时间和删除按钮
            Text(
                text = formatTime(post.timestamp, LocalIsOversea.current),
                fontSize = 10.sp,
                color = textDefaultColor.copy(alpha = 0.6f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier.weight(1f),
            )
            // The icon isn't drawn while the status is "generating". Its click re-checks that
            // status and also refuses while isUpdating is true.
            if (post.status != "generating") {
                Icon(
                    painter = painterResource(R.drawable.delete_svg),
                    contentDescription = stringResource(R.string.delete),
                    modifier = Modifier
                        .size(16.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = {
                                if (post.status != "generating") {
                                    if (!isUpdating.value) {
                                        showDeleteDialog.value = true
                                    }
                                }
                            }
                        ),
                    tint = Color.Black
                )
            }
        }
    }
    }
}

/**
 * Lays out a confirm-delete dialog: a centred title, a divider and two equal-width buttons. It
 * uses the same string resource as the dialog in DraftCard.
 */
@Composable
fun PreviewDialog() {
    // The column is fixed at 345 dp wide with 24 dp rounded corners, and the clip is applied
    // before the white background so the corners stay round.
    Column(
        modifier = Modifier
            .width(width = 345.dp)
            .wrapContentHeight()
            .clip(
                RoundedCornerShape(
                    24.dp,
                )
            )

            .background(
                color = Color.White,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(
                    76.dp,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.confirm_delete_draft),
                color = textDefaultColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = sourceHanMedium,
                textAlign = TextAlign.Center
            )
        }
        // A 1 dp rule separates the title row from the button row.
        Divider(
            color = Color(0xFFEEEEEE),
            thickness = 1.dp
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(
                    44.dp,
                ),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) on both buttons splits the 44 dp row evenly around the separator. The
            // explicit font parameters repeat the values already in style, so the text looks the
            // same either way.
            TextButton(
                modifier = Modifier.weight(1f),
                onClick = {},
            ) {
                Text(
                    text = stringResource(R.string.cancel),
                    color = textDefaultColor,
                    style = TextStyle(
                        fontSize = 16.sp,
                        fontFamily = sourceHanMedium,
                        fontWeight = FontWeight.Medium,
                    ),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = sourceHanMedium
                )
            }
            // The vertical separator fills the row's full height and is 1 dp wide, in the same
            // colour as the divider above.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(1.dp)
                    .background(Color(0xFFEEEEEE)),
            )
            TextButton(
                modifier = Modifier
                    .weight(1f),
                onClick = {},
            ) {
                Text(
                    text = stringResource(R.string.confirm),
                    color = textDefaultColor,
                    style = TextStyle(
                        fontSize = 16.sp,
                        fontFamily = sourceHanMedium,
                        fontWeight = FontWeight.Medium,
                    ),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = sourceHanMedium,
                )
            }
        }
    }
}
