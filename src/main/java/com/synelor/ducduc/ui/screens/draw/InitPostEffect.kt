/*
 * Sets up and tears down the drawing canvas screen through Compose side effects. Two launched
 * effects prepare the session: one shows a loading mask and either takes the remix target's uid as
 * the draft session id or asks the view model to create a draft, and the other locks options for
 * line art. An effect keyed on the session id fires once the id is non-blank; it reports entry and
 * runs enterCanvasPublish, which restores parameters, places the base image and lifts the mask.
 * Leaving goes through the back handler or the dialog into handleExit, which saves or deletes the
 * draft before popping the back stack. Every setup step is skipped while drawViewModel.reusing is
 * true.
 */
package com.synelor.ducduc.ui.screens.draw

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.domain.GenerateMode
import com.synelor.ducduc.domain.GenerateStatus
import com.synelor.ducduc.domain.PromptItem
import com.synelor.ducduc.network.model.getCover
import com.synelor.ducduc.track.ReportEnterCanvas
import com.synelor.ducduc.track.ReportExitCanvas
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.PostAction
import com.synelor.ducduc.ui.PublisingInfo
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CustomDialog
import com.synelor.ducduc.ui.components.board.ImportedImage
import com.synelor.ducduc.ui.components.board.OperationRecord
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.components.board.asAndroidBitmap
import com.synelor.ducduc.ui.screens.magicpublish.PublishingDialog
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.utils.bitmapToBase64String
import com.synelor.ducduc.utils.compositeBitmaps
import com.synelor.ducduc.utils.getBitmapFromSource
import com.synelor.ducduc.utils.getBitmapFromUri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

/**
 * @description 初始化画布的副作用处理，包括初始化、进入上报、退出等功能。
 * @param navController 导航控制器，用于导航操作
 * @param drawViewModel 视图模型，用于管理画布状态
 * @param sharedViewModel 共享视图模型，用于管理全局状态
 * @param canvasViewModel 画布视图模型，用于处理画布绘制
 * @param publishKind 画布类型
 * @param canvasItemViewModel 用于管理画布项目的ViewModel
 */
@Composable
@Suppress("LongMethod", "LongParameterList")
fun InitPostEffect(
  navController: NavController,
  drawViewModel: DrawViewModel,
  sharedViewModel: SharedViewModel,
  canvasViewModel: PaintBoardViewModel,
  publishKind: PublishKind,
  draft: Boolean? = false,
  localUri: Uri? = null,
  aspectRatio: Float? = null,
  close: (() -> Unit)? = null,
  reset: () -> Unit = { },
  canvasItemViewModel: CanvasItemViewModel = hiltViewModel(),
  mutateViewModel: MutationViewModel = hiltViewModel(),
) {
  val context = LocalContext.current
  // Coroutines launched in this scope are cancelled when the screen leaves composition, so pending
  // exit or setup work stops with it.
  val coroutineScope = rememberCoroutineScope()
  // Registered once; the disposal decides from the next route whether the board state is cleared.
  DisposableEffect(Unit) {
    onDispose {
      initPostEffectDispose(navController, sharedViewModel, canvasItemViewModel)
    }
  }

  // 初始化画布以展示
  LaunchedEffect(Unit) {
    // Returning early keeps the state already in the reused view model from being overwritten.
    if (drawViewModel.reusing) { // 复用时跳过初始化
      return@LaunchedEffect
    }
    // The mask stays up until enterCanvasPublish clears it at its end, or until a failure message
    // replaces the text.
    drawViewModel.uiState.showMask = true
    drawViewModel.uiState.maskMessage = context.getString(R.string.canvas_loading)
    if (draft == true) {// 如果是草稿
      // For a draft, the remix target info is the draft itself, so its uid becomes the session id
      // and triggers the effect keyed on sessionId below.
      if (sharedViewModel.currentRemixTargetInfo?.uid != null) {
        drawViewModel.generationState.sessionId = sharedViewModel.currentRemixTargetInfo?.uid!!
      } else {
        // 草稿信息缺失，提示载入失败
        drawViewModel.uiState.showMask = true
        drawViewModel.uiState.maskMessage = context.getString(R.string.canvas_loading_failed)
      }
    } else {
      drawViewModel.createDraft(publishKind)
    }
  }

  LaunchedEffect(Unit) {
    if (drawViewModel.reusing) { // 复用时跳过初始化
      return@LaunchedEffect
    }
    // Null or 0 means no fixed ratio; for example 0.75f sets imageScale to 0.75 and locks the
    // scale control.
    if (aspectRatio != null && aspectRatio != 0.0f) {
      drawViewModel.canvasConfig.imageScale = aspectRatio
      drawViewModel.imageScaleEditable = false
    }
    when (publishKind) {
      // Line art locks seed, refine, mode and status, and drops ADD_REFERENCE and KEEP_BRUSH from
      // the action list.
      PublishKind.LineArt -> {
        drawViewModel.randomSeedEditable = false
        drawViewModel.refineEditable = false
        drawViewModel.generateModeEditable = false
        drawViewModel.generateStatusEditable = false
        val allowedActions = drawViewModel.drawActions.filter { action ->
          action != DrawActionItem.ADD_REFERENCE &&
            action != DrawActionItem.KEEP_BRUSH
        }
        drawViewModel.drawActions = allowedActions
      }

      else -> {}
    }
  }

  // 拉起画布的事件上报
  val sessionId = drawViewModel.generationState.sessionId
  // Reruns whenever the session id changes, but reporting and setup happen only once it is
  // non-blank.
  LaunchedEffect(sessionId) {
    if (drawViewModel.reusing) { // 复用时跳过上报
      return@LaunchedEffect
    }
    if (drawViewModel.generationState.sessionId.isNotBlank()) {
      // The draft check comes first because drafts also carry remix target info, which would
      // otherwise be reported as "remix".
      val mode = when {
        draft == true -> "draft"
        sharedViewModel.currentRemixTargetInfo == null -> "original"
        else -> "remix"
      }
      val drawMode = publishKind.value
      // With no album, tags is ""; the channel id prefers the topic id, then the album id, then
      // "".
      val tags = sharedViewModel.currentAlbum?.tags?.joinToString(",") ?: ""
      val chanId = sharedViewModel.currentTopic?.topicId
        ?: sharedViewModel.currentAlbum?.album_id ?: ""

      ReportEnterCanvas(
        source = mode,
        kind = drawMode,
        topicType = tags,
        topicId = chanId,
        uid = drawViewModel.generationState.sessionId,
      )

      // Launched in the composition scope rather than in the effect, so a later session id change
      // does not cancel setup already in flight.
      coroutineScope.launch {
        enterCanvasPublish(
          sharedViewModel,
          localUri,
          context,
          drawViewModel,
          draft,
          publishKind,
          canvasViewModel,
          canvasItemViewModel,
        )
      }
    }
  }

  // 处理返回按钮
  BackHandler(enabled = !drawViewModel.isProcessingExit) {
    // 检查是否已有作品生成（有结果图等）
    val hasArtwork = drawViewModel.generationState.artwork?.isNotBlank() == true
    // Exits without the dialog only when there is no artwork, nothing to undo and no imported base
    // image.
    if (!hasArtwork &&
      !canvasViewModel.isUndoable && drawViewModel.immutableBackgroundImage == null
    ) {
      // 画布没有任何改动，直接退出
      handleExit(
        navController,
        drawViewModel,
        canvasViewModel,
        sharedViewModel,
        coroutineScope,
        draft,
        false,
        canvasItemViewModel,
        context,
        mutateViewModel,
      )
    } else {
      // 画布有改动，弹出提示
      drawViewModel.showExitDialog = true
    }
  }

  // 退出确认对话框
  CustomDialog(
    title = if (drawViewModel.isProcessingExit) {
      // While saving, the title switches and all dialog buttons are disabled, so a second exit
      // cannot start.
      stringResource(R.string.processing_draft)
    } else {
      stringResource(R.string.save_draft_and_exit)
    },
    show = drawViewModel.showExitDialog,
    dismissButtonText = stringResource(R.string.not_save),
    confirmButtonText = stringResource(R.string.save),
    onDismiss = {
      if (!drawViewModel.isProcessingExit) {
        // Dismissal is ignored mid-save, so the dialog cannot vanish while the save runs.
        drawViewModel.showExitDialog = false
      }
    },
    onCancel = {
      handleExit(
        navController,
        drawViewModel,
        canvasViewModel,
        sharedViewModel,
        coroutineScope,
        draft,
        false,
        canvasItemViewModel,
        context,
        mutateViewModel,
      )
    },
    onConfirm = {
      coroutineScope.launch {
        // Setting the flag here disables the buttons before handleExit starts its own coroutine.
        drawViewModel.isProcessingExit = true
        handleExit(
          navController,
          drawViewModel,
          canvasViewModel,
          sharedViewModel,
          coroutineScope,
          draft,
          true,
          canvasItemViewModel,
          context,
          mutateViewModel,
        )
      }
    },
    confirmEnabled = !drawViewModel.isProcessingExit,
    dismissEnabled = !drawViewModel.isProcessingExit,
    dialogDismissible = !drawViewModel.isProcessingExit,
  )
  // Shown while drawViewModel.isPublishing is true, independent of the exit dialog.
  PublishingDialog(showDialog = drawViewModel.isPublishing)
}

/**
 * Reports the exit synchronously, then in a coroutine either saves the draft (shouldSave) or
 * deletes a new session's draft, records the post action and pops the back stack. Any exception
 * shows a toast and leaves the screen open.
 */
private fun handleExit(
  navController: NavController,
  drawViewModel: DrawViewModel,
  canvasViewModel: PaintBoardViewModel,
  sharedViewModel: SharedViewModel,
  scope: CoroutineScope,
  draft: Boolean?,
  shouldSave: Boolean,
  canvasItemViewModel: CanvasItemViewModel,
  context: Context,
  mutationViewModel: MutationViewModel,
) {

  // The flag also disables the back handler until the coroutine finishes or fails. graffitiEmpty
  // below is true only when there is nothing to undo and graffiti is null or "".
  drawViewModel.isProcessingExit = true
  // 埋点：上报离开画布事件
  ReportExitCanvas(
    tool = getToolProps(
      drawViewModel,
      canvasViewModel,
      canvasItemViewModel,
      sharedViewModel,
    ),
    graffitiEmpty = (!canvasViewModel.isUndoable &&
      (drawViewModel.generationState.graffiti == null || drawViewModel.generationState.graffiti == "")),
    draftSaved = shouldSave,
    undoCount = drawViewModel.undoCount,
  )
  scope.launch {
    try {
      if (shouldSave) {
        // 等待生图和精修相关任务完成
        while (
          drawViewModel.uiState.isRefining ||
          drawViewModel.uiState.isGenerating ||
          drawViewModel.uiState.isReportingStroke
        ) {
          // No timeout: the loop waits as long as any of the three flags stays set.
          delay(50) // 轮询等待，每 50ms 检查一次
        }
        // 截取草稿重要的图片
        captureAndProcessImage(
          canvasViewModel,
          drawViewModel,
          canvasItemViewModel,
          sharedViewModel,
          compress = false,
        )
        // A missing publishing post throws here and ends in the catch, so nothing is saved.
        val post = sharedViewModel.currentPublishingPost!!
        // InPaint and FreeStyle carry the full generation parameters, and in FREE status the
        // graffiti doubles as the artwork. LineArt uses the graffiti for both paths, and Doodle
        // uses allContent as the artwork. Any other kind yields null and leaves the stored post
        // unchanged.
        val currentPost = when (post.kind) {
          PublishKind.InPaint.value, PublishKind.FreeStyle.value ->
            post.copy(
              graffitiPath = drawViewModel.generationState.graffiti,
              artworkPath = if (drawViewModel.generationState.generateStatus == GenerateStatus.FREE) {
                drawViewModel.generationState.graffiti
              } else {
                drawViewModel.generationState.artwork
              },
              numStroke = canvasViewModel.strokeNum,
              stylePath =
                drawViewModel.generationState.styleRef.takeIf {
                  // Blank style and reference paths are stored as null.
                  it.isNotBlank()
                },
              referencePath =
                drawViewModel.generationState.characterRef.takeIf {
                  it.isNotBlank()
                },
              strokePath = drawViewModel.generationState.stroke,
              strokeMaskPath = drawViewModel.generationState.strokeMask,
              prompt = drawViewModel.generationState.promptString,
              seed = drawViewModel.generationState.generateSeed,
              mode = drawViewModel.generationState.generateMode.value,
              generateStatus = drawViewModel.generationState.generateStatus,
              promptStruct = drawViewModel.generationState.promptStruct,
            )

          PublishKind.LineArt.value ->
            post.copy(
              artworkPath = drawViewModel.generationState.graffiti,
              graffitiPath = drawViewModel.generationState.graffiti,
            )

          PublishKind.Doodle.value ->
            post.copy(
              artworkPath = drawViewModel.generationState.allContent,
              graffitiPath = drawViewModel.generationState.graffiti,
            )

          else -> {
            null
          }
        }
        currentPost?.let { sharedViewModel.currentPublishingPost = it }
        // 如果artworkPath和compositeBitmap都不为空，
        // 将compositeBitmap合成后的图片用于保存草稿
        val currentPublishingPost = sharedViewModel.currentPublishingPost
        currentPublishingPost?.let { post ->
          val finalPost = if (canvasItemViewModel.compositeBitmap != null &&
            post.artworkPath != null
          ) {

            // When canvas items have been flattened into compositeBitmap, they are baked into the
            // artwork, and the result is stored as a Base64 string in place of the path.
            val artworkBitmap = getBitmapFromSource(context, post.artworkPath!!)
            val composited: ImageBitmap? =
              compositeBitmaps(artworkBitmap, canvasItemViewModel.compositeBitmap)

            val artworkBase64 = bitmapToBase64String(composited!!.asAndroidBitmap())
            when (post.kind) {
              PublishKind.Doodle.value -> {
                // Doodle also gets the overlay on its graffiti; if loading or compositing yields
                // null, the original graffitiPath is kept.
                val graffitiBitmap = getBitmapFromSource(context, post.graffitiPath!!)
                val graffitiCompositeBase64 = graffitiBitmap?.let { bitmap ->
                  val composited = compositeBitmaps(bitmap, canvasItemViewModel.compositeBitmap)
                  composited?.let { bitmapToBase64String(it.asAndroidBitmap()) }
                }
                post.copy(
                  artworkPath = artworkBase64,
                  graffitiPath = graffitiCompositeBase64 ?: post.graffitiPath,
                )
              }

              else -> {
                post.copy(artworkPath = artworkBase64)
              }
            }
          } else {
            post
          }
          // 将草稿保存到本地
          val message = when (finalPost.kind) {
            // Each kind goes to its own save call with isDraft = true. A null message marks
            // failure, and ImageText is saved here even though the copy step above left its post
            // unchanged.
            PublishKind.InPaint.value, PublishKind.FreeStyle.value -> {
              sharedViewModel.publishGeneratePost(
                isDraft = true,
                payload = finalPost,
                context = context,
              )
            }

            PublishKind.ImageText.value ->
              sharedViewModel.publishImageText(
                isDraft = true,
                payload = finalPost,
                context = context,
              )

            PublishKind.Doodle.value, PublishKind.LineArt.value ->
              sharedViewModel.publishPaintPost(
                isDraft = true,
                payload = finalPost,
                context = context,
              )

            // 其他类型（如相册画）没有草稿保存：按保存失败处理，留在画布
            else -> null
          }
          // A failed local save is logged and ends in the catch below, which keeps the screen open.
          if (message == null) {
            Log.w("InitPostEffect", "保存草稿失败")
            throw IllegalStateException("保存草稿失败")
          }
        }
      } else {
        // Leaving without saving deletes only a draft created in this session; reopening an
        // existing draft leaves it as stored.
        if (draft != true) {
          sharedViewModel.currentPublishingPost?.uid?.let { drawViewModel.deleteDraft(it) }
        }
      }

      // 记录本次操作（仅在成功完成后）
      val shouldRecord = !(
        !shouldSave &&
          sharedViewModel.currentPublishingPost?.uid != null &&
          draft != true
        )
      // Recording is skipped only for an unsaved new session that has a uid, whose draft was just
      // deleted. For example, leaving an existing draft without saving still records UPDATE_DRAFT.
      if (shouldRecord) {
        sharedViewModel.currentPublishingPost?.uid?.let {
          mutationViewModel.recordPostAction(
            it,
            if (draft == true) PostAction.UPDATE_DRAFT else PostAction.CREATE_DRAFT,
          )
        }
      }
      // State is reset before popping, so a reused view model does not reopen with the dialog or
      // the busy flag still set.
      drawViewModel.showExitDialog = false
      drawViewModel.isProcessingExit = false
      navController.popBackStack()
    } catch (e: Exception) {
      // showExitDialog is left as it was, so after a failure the dialog, if it was open, stays
      // open with its buttons enabled again for another try.
      sharedViewModel.toast(if (shouldSave) R.string.save_draft_failed else R.string.operation_failed)
      drawViewModel.isProcessingExit = false // 任务终止后立即重置状态
    }
  }
}

/**
 * 画布会话就绪（有了 sessionId）后的准备：建立发布信息（uid 即草稿 id），按画集、草稿或 remix
 * 恢复生成参数，把导入的图片（或草稿、remix 的原图）作为不可变底图放上画板，最后撤下加载遮罩。
 */
private suspend fun enterCanvasPublish(
  sharedViewModel: SharedViewModel,
  localUri: Uri?,
  context: Context,
  drawViewModel: DrawViewModel,
  draft: Boolean?,
  publishKind: PublishKind,
  canvasViewModel: PaintBoardViewModel,
  @Suppress("UNUSED_PARAMETER") canvasItemViewModel: CanvasItemViewModel,
) {
  val generationState = drawViewModel.generationState
  val source = sharedViewModel.currentRemixTargetInfo
  val content = source?.content
  val isDraft = draft == true
  // A stored post is reused only if it has the same kind; otherwise a fresh one is built. Either
  // way, uid is set to the session id.
  val current = sharedViewModel.currentPublishingPost?.takeIf { it.kind == publishKind.value }
  val topic = sharedViewModel.currentTopic
  // For a draft, the source is the draft itself, so its own parent is kept; for a remix, the
  // source becomes the parent.
  sharedViewModel.currentPublishingPost = (current ?: PublisingInfo(kind = publishKind.value)).copy(
    uid = generationState.sessionId,
    parentId = if (isDraft) source?.parentId else source?.uid,
    parent = if (isDraft) source?.parent else source,
    topicId = topic?.topicId ?: current?.topicId,
    topicType = topic?.kind ?: current?.topicType,
  )

  // 画集作画：画集的提示词固定在前，参考图与背景来自画集
  val album = sharedViewModel.currentAlbum
  // A non-blank album prompt becomes a single unchangeable item whose UI text falls back to the
  // prompt; a blank or missing prompt gives an empty list.
  if (publishKind == PublishKind.AlbumArt && album != null) {
    generationState.albumId = album.album_id
    generationState.albumPrompts = album.prompt?.takeIf { it.isNotBlank() }?.let {
      listOf(PromptItem(en = it, ui = album.prompt_ui ?: it, unchangeable = true))
    } ?: emptyList()
    album.style_reference?.let { generationState.styleRef = it }
    album.ip_reference?.let { generationState.characterRef = it }
    generationState.backgroundRef = album.background
  }

  // 草稿恢复参数；remix 以原作作为起点
  if (content != null) {
    if (isDraft) {
      // Unchangeable prompts are dropped here because the album prompt is re-added separately.
      content.promptStruct?.prompts?.let { prompts ->
        generationState.selectedPrompts = prompts.filter { it.unchangeable != true }
      }
      content.seed?.let { generationState.generateSeed = it }
      content.stylePath?.let { generationState.styleRef = it }
      content.referencePath?.let { generationState.characterRef = it }
      content.generationStatus?.let { GenerateStatus.fromValue(it) }?.let { generationState.generateStatus = it }
      // A stored mode matching no GenerateMode entry is ignored, and the current mode stays.
      content.mode?.let { mode -> GenerateMode.entries.firstOrNull { it.value == mode } }
        ?.let { generationState.generateMode = it }
      generationState.graffiti = content.graffitiPath
    }
    // Both drafts and remixes start from the stored artwork, falling back to the source's cover.
    generationState.artwork = content.artworkPath ?: source.getCover()
    content.originalImagePath?.let { drawViewModel.canvasImagePathState.originalImagePath = it }
  }

  // 不可变底图：导入的图片；否则草稿的画面，或同类作品 remix 时原作的原图
  // 裁剪页传来的是本地文件路径（无 scheme）
  val pickedUri = localUri?.let { if (it.scheme == null) Uri.fromFile(File(it.toString())) else it }
  // A scheme-less path such as "/cache/crop.png" becomes a file: Uri, while a content: Uri is used
  // as is.
  try {
    // Priority order: the picked image first, then a draft's original image (falling back to the
    // artwork for Doodle or the graffiti otherwise), then a same-kind remix's original. A remix of
    // another kind gets no base.
    val base: Bitmap? = when {
      pickedUri != null -> getBitmapFromUri(context, pickedUri)
      isDraft && content != null -> {
        val path = content.originalImagePath
          ?: if (publishKind == PublishKind.Doodle) content.artworkPath else content.graffitiPath
        path?.let { getBitmapFromSource(context, it)?.asAndroidBitmap() }
      }
      source?.kind == publishKind.value && content?.originalImagePath != null ->
        getBitmapFromSource(context, content.originalImagePath!!)?.asAndroidBitmap()
      else -> null
    }
    // The view model copy feeds the back-press check, and the board record lets the board render
    // the base image.
    if (base != null) {
      drawViewModel.immutableBackgroundImage = base
      canvasViewModel.immutableBackgroundImageRecord =
        OperationRecord.BackgroundImageOperation(ImportedImage(base))
    }
    // 导入的图片上传后作为原图参与生成与发布
    if (pickedUri != null) {
      // If the upload result lacks the key, the original image path stays as restored above.
      val uploaded = sharedViewModel.uploadImages(mapOf("originalImagePath" to pickedUri), context)
      uploaded["originalImagePath"]?.let { path ->
        drawViewModel.canvasImagePathState.originalImagePath = path
        sharedViewModel.currentPublishingPost = sharedViewModel.currentPublishingPost?.copy(originalImagePath = path)
      }
    }
  } catch (e: Exception) {
    // Returning here skips the mask removal below, so the failure text stays over the canvas.
    Log.e("InitPostEffect", "载入画布图片失败: ${e.message}")
    drawViewModel.uiState.showMask = true
    drawViewModel.uiState.maskMessage = context.getString(R.string.canvas_loading_failed)
    return
  }

  drawViewModel.uiState.showMask = false
  drawViewModel.uiState.maskMessage = ""
}

/**
 * 画布页面离开组合时调用。去贴纸、文字、发布页时画布还在（状态已交给 SharedViewModel）；
 * 其余情况是真正离开画布，清掉保存的画板状态和画布上的贴纸文字。
 */
private fun initPostEffectDispose(
  navController: NavController,
  sharedViewModel: SharedViewModel,
  canvasItemViewModel: CanvasItemViewModel,
) {
  // A missing entry gives "", which matches no prefix. A prefix match means "publish/..." keeps
  // the board, while any other route clears it.
  val route = navController.currentBackStackEntry?.destination?.route ?: ""
  val staysOnCanvas = listOf("sticker", "text_editor", "publish").any { route.startsWith(it) }
  if (!staysOnCanvas) {
    sharedViewModel.clearDrawBoardViewModels()
    canvasItemViewModel.clearItems()
  }
}
