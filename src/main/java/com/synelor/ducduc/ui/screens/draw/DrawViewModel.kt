/*
 * Holds the state of a drawing screen and runs its network work: sheet-visibility and editability
 * flags, the tool list, and the generation, canvas, brush and image-path state objects that the
 * requests are built from. The state objects carry data from call to call: generateImage stores
 * the returned artwork and seed in generationState, refineImage needs that artwork and reuses the
 * seed, and reportStroke sends the seed and resets the drawing-time clock. Each suspend method
 * switches to Dispatchers.IO and turns exceptions into a log entry, returning null or nothing.
 * publishPost launches in the caller's scope, picks a SharedViewModel publish call by post kind,
 * then navigates back and reports the outcome.
 */
package com.synelor.ducduc.ui.screens.draw

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController

import com.tencent.cos.xml.utils.StringUtils
import com.synelor.ducduc.R
import com.synelor.ducduc.domain.Channel
import com.synelor.ducduc.domain.GenerateMode
import com.synelor.ducduc.domain.GenerateStatus
import com.synelor.ducduc.domain.LanguageValue
import com.synelor.ducduc.network.ResourceApi
import com.synelor.ducduc.network.StickerApi
import com.synelor.ducduc.network.model.DrawerHistoryRequestBody
import com.synelor.ducduc.network.model.GenerateImageRequestModel
import com.synelor.ducduc.network.model.GenerateImageResponseModel
import com.synelor.ducduc.network.model.RefineImageRequest
import com.synelor.ducduc.network.model.RefineImageResponse
import com.synelor.ducduc.repository.ImageRepository
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.track.ReportPublishWork
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.canvasitems.CanvasItemViewModel
import com.synelor.ducduc.ui.screens.draw.DrawActionItem.*

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 绘制视图模型
 */
@HiltViewModel
class DrawViewModel @Inject constructor(
    private val imageRepository: ImageRepository,
    private val postsRepository: PostsRepository,
    val resourceApi: ResourceApi,
    private val stickerApi: StickerApi
) : ViewModel() {
    // 统计绘图时的撤销次数
    var undoCount = 0
    // 用于统计绘图时长
    var drawStartTimestamp = System.currentTimeMillis()
    // 用户是否画过画
    var hasDoSomething = false
    // 是否处于复用状态
    var reusing by mutableStateOf(false)
    var artworkBitmap by mutableStateOf<ImageBitmap?>(null)
    // 控制输入区的显示/隐藏
    var showRemixInputArea by mutableStateOf(false)
    // 存储新的描述信息
    var newDescription by mutableStateOf<String?>(null)
    var isPublishing by mutableStateOf(false)
    // 状态管理
    var showExitDialog by mutableStateOf(false)
    var isProcessingExit by mutableStateOf(false)
    // 标记图像比例可编辑
    var imageScaleEditable by mutableStateOf(true)
    // 标记随机种子可编辑
    var randomSeedEditable by mutableStateOf(true)
    var refineEditable by mutableStateOf(true)
    var generateModeEditable by mutableStateOf(false)
    var generateStatusEditable by mutableStateOf(true)
    
    // 绘画动作项
    var drawActions by mutableStateOf<List<DrawActionItem>>(
        listOf(ADD_TEXT, ADD_STICKER, KEEP_BRUSH, ADD_REFERENCE, GENERATE_MODE, ADD_IMAGE, SETTINGS, UNDO, REDO, CLEAN))
    
    // 提示词界面
    var promptSheetVisibleState by mutableStateOf(false)
    
    // 设置界面
    var settingsSheetVisibleState by mutableStateOf(false)
    
    // 定义参考图Sheet的状态
    var referenceSheetVisibleState by mutableStateOf(false)
    
    // 保留笔触Sheet的可见状态
    var keepPainterSheetVisibleState by mutableStateOf(false)
    
    // 导出Sheet状态
    var exportSheetVisibleState by mutableStateOf(false)
    
    // 画布比例Sheet状态
    var canvasRatioSheetVisibleState by mutableStateOf(false)
    
    // 清除绘图Sheet状态
    var clearSheetVisibleState by mutableStateOf(false)
    
    // 美化Sheet状态
    var refineSheetVisibleState by mutableStateOf(false)
    
    // 保留笔触的图片
    var keepPainterImageBitmap by mutableStateOf<ImageBitmap?>(null)
    var colorPickerSheetVisibleState by mutableStateOf(false)

    // 保存原始背景图
    var immutableBackgroundImage by mutableStateOf<Bitmap?>(null)

    /**
     * The setter is private, so only this class can replace the whole DrawUIState; screens can
     * only read it.
     */
    var uiState by mutableStateOf(DrawUIState())
        private set
    
    /**
     * 画图生成参数状态
     */
    val generationState by mutableStateOf(GenerationState())
    /**
     * These delegates are vals, so the wrapped objects are never replaced. Changes happen by
     * setting their fields in place, as onSideAction and generateImage do with generationState.
     */
    val canvasConfig by mutableStateOf(CanvasConfig())
    val brushState by mutableStateOf(BrushState())
    val canvasImagePathState by mutableStateOf(CanvasImagePathState())

    /** 画面即用户自己的涂鸦（自由涂鸦，不经 AI 生成） */
    val isNative: Boolean
        get() = generationState.generateStatus == GenerateStatus.FREE

    /** 精细（放大）模式只在 AI 生成时可选 */
    val upscaleEnable: Boolean
        get() = generationState.generateStatus != GenerateStatus.FREE

    /** 设置面板里的生成质量切换 */
    enum class SideGenerateAction { SIDE_ACTION_FAST, SIDE_ACTION_FINE }

    /** 切换生成质量，并按新质量重新生成 */
    fun onSideAction(action: SideGenerateAction) {
        // FAST maps to GenerateMode.FAST and FINE maps to GenerateMode.UPSCALE; no other generate
        // mode can be chosen here.
        generationState.generateMode = when (action) {
            SideGenerateAction.SIDE_ACTION_FAST -> GenerateMode.FAST
            SideGenerateAction.SIDE_ACTION_FINE -> GenerateMode.UPSCALE
        }
        // Only raises the needGenerate flag. This method does not call generateImage itself, so
        // regeneration is left to whatever reads the flag.
        generationState.needGenerate = true
    }

    /** 异步方式生成图像[GenerateImageResponseModel]; 请求异常时，返回 null */
    suspend fun generateImage(): GenerateImageResponseModel? =
        withContext(Dispatchers.IO)  {
            try {
                // The keep-brush path is used only when both the alpha and the alpha-free graffiti
                // are present. For example, if graffitiAlpha is set but graffitiWithoutAlpha is
                // null, the request sends allContent as the image and a null mask.
                val hasKeepGraffiti = generationState.graffitiAlpha != null &&
                        generationState.graffitiWithoutAlpha != null
                val graffiti = if (hasKeepGraffiti) {
                    generationState.graffitiWithoutAlpha
                } else {
                    generationState.allContent
                }
                val mask = if (hasKeepGraffiti) generationState.graffitiAlpha else null
                // 是否使用图生图模式
                val img2img = !StringUtils.isEmpty(generationState.backgroundRef) ||
                        !StringUtils.isEmpty(canvasImagePathState.originalImagePath)

                // The mask is sent as refImage and the img2img flag as inpaint. sessionId is sent
                // both as the session and as the cache key. Language is always the ZH value and
                // the channel is always APP_ANDROID.
                val request = GenerateImageRequestModel(
                    image = graffiti,
                    refImage = mask,
                    seed = generationState.generateSeed,
                    inpaint = img2img,
                    maskFlag = generationState.keepMask,
                    sToken = generationState.generateStatus.value,
                    charactorRef = generationState.characterRef,
                    styleRef = generationState.styleRef,
                    width = canvasConfig.width,
                    height = canvasConfig.height,
                    prompt = generationState.promptString,
                    // 用户渠道标识
                    userAgent = Channel.APP_ANDROID.value,
                    // 用户语言
                    language = LanguageValue.ZH.value,
                    generateMode = generationState.generateMode.value,
                    promptStruct = generationState.promptStruct,
                    earId = generationState.albumId,
                    sessionId = generationState.sessionId,
                    // 引入的参考背景图
                    backgroundRef = generationState.backgroundRef,
                    toolState = generationState.stroke,
                    cacheImgKey = generationState.sessionId,
                    // 原始图片
                    originalImage = canvasImagePathState.originalImagePath,
                )
                Log.i("generateImage", "开始生成图像请求")
                val response = imageRepository.generateImage(request)
                // Only a non-null response overwrites artwork and seed, so a null result keeps the
                // previous artwork and seed for later refine and report calls.
                response?.let {
                    generationState.artwork = it.image
                    // 记录本次生成的 seed
                    generationState.generateSeed = it.seed
                }
                return@withContext response
            } catch (e: Exception) {
                Log.e("generateImage", "生成图像异常: ${e.message}")
                e.printStackTrace()
                null
            }
    }

    /** 异步方式美化图像; 美化时获取从生成时获取的 seed */
    suspend fun refineImage(): RefineImageResponse? {
        // Refining needs an artwork from an earlier generation. Without one, it returns null at
        // once and makes no request.
        if (generationState.artwork == null) return null;
        return withContext(Dispatchers.IO) {
            try {
                println("ASPECT " + " ${canvasConfig.width}" +
                        " x ${canvasConfig.height}")
                // The non-null assertion on artwork depends on the check above. The seed sent is
                // the one stored by the last successful generateImage.
                val request = RefineImageRequest(
                    uid = generationState.sessionId,
                    image = generationState.artwork!!,
                    prompt = generationState.promptString,
                    promptStruct = generationState.promptStruct,
                    originalImagePath = canvasImagePathState.originalImagePath,
                    channel = Channel.APP_ANDROID.value,
                    seed = generationState.generateSeed,
                    stroke = generationState.stroke,
                    graffiti = generationState.allContent,
                    generationStatus = generationState.generateStatus.value,
                    referencePath = generationState.characterRef,
                    stylePath = generationState.styleRef,
                    width = canvasConfig.width,
                    height = canvasConfig.height,
                    mode = generationState.generateMode.value,
                    backgroundPath = generationState.backgroundRef,
                    albumId = generationState.albumId,
                )
                Log.i("refineImage", "开始美化图像")
                val response = imageRepository.refineImage(request)
                // Only the artwork is replaced and the seed is left alone, so refining again sends
                // the same generation seed with the refined image.
                response?.let { generationState.artwork = it.image }
                return@withContext response
            } catch (e: Exception) {
                // Like generateImage, any exception is logged and becomes a null result.
                Log.e("refineImage", "美化图像异常: ${e.message}")
                e.printStackTrace()
                null
            }
        }
    }

    /** 工作在 I/O 线程，不阻塞主线程;
     * 使用方式：viewModelScope.launch { createDraft() }
     */
    suspend fun createDraft(kind: PublishKind) {
        withContext(Dispatchers.IO) {
            try {
                // The whole generationState is handed to the repository as the draft. Failures are
                // only logged, so the caller cannot tell whether the draft was saved.
                postsRepository.addDraft(kind.value, generationState)
            } catch (e: Exception) {
                Log.e("SharedViewModel", "发布草稿失败: ${e.message}")
            }
        }
    }

    /** 工作在 I/O 线程，不阻塞主线程 */
    suspend fun deleteDraft(uid: String): Boolean? =
        withContext(Dispatchers.IO) {
            try {
                // Returns the repository's Boolean result; a thrown exception becomes null.
                postsRepository.deleteDraft(uid)
            } catch (e: Exception) {
                Log.e("SharedViewModel", "删除草稿失败: ${e.message}")
                null
            }
        }

    /**
     * 上报作画结果到服务端进行保存
     * @param kind 草稿类型
     * @param parentId 父草稿 ID
     */
    suspend fun reportStroke(kind: PublishKind, parentId: String? = null) {
        withContext(Dispatchers.IO) {
            Log.d(
                "SaveDrawHistoryTool", """
            开始提交用户作画的结果
            parentId = $parentId
        """.trimIndent()
            )
            try {
                // Constructor arguments are evaluated in order, so drawStartTimestamp here is
                // still the old start time, read before the elapsed block below resets it. The
                // aspect ratio is floating-point width over height: for example, 1024 by 768 gives
                // "1.3333333333333333".
                stickerApi.saveDrawerHistory(
                    DrawerHistoryRequestBody(
                        drawStartTimestamp = drawStartTimestamp,
                        drawEndTimestamp = System.currentTimeMillis(),
                        drawElapsedTime = with(System.currentTimeMillis()) {
                            // The elapsed time uses one timestamp captured by `with`, then moves
                            // the start to that moment, so the next report measures only the time
                            // since this one. For example, a start of 10000 and a now of 25000
                            // send 15000 and leave the start at 25000. drawEndTimestamp reads the
                            // clock separately and can differ by a few milliseconds.
                            val elapsedTimeTmp = this - drawStartTimestamp
                            drawStartTimestamp = this; elapsedTimeTmp },
                        generateStatus = generationState.generateStatus.value,
                        imagePrompt = generationState.promptString,
                        parentId = parentId,
                        seed = generationState.generateSeed,
                        width = canvasConfig.width,
                        height = canvasConfig.height,
                        aspectRatio = "${canvasConfig.width.toDouble()/canvasConfig.height}",
                        sessionId = generationState.sessionId,
                        undoCount = undoCount,
                        imageMode = generationState.generateMode.value,
                        taskName = kind.value,
                        userAgent = Channel.APP_ANDROID.value
                    )
                )
                // Labels the log root when there is no parentId and child otherwise. Upload errors
                // are caught below and only logged.
                Log.d("SaveDrawHistoryTool", "提交作画结果完成${if (parentId == null)
                    " 根" else " 子"}")
            } catch (e: Exception) {
                Log.e("SaveDrawHistoryTool", "上报作画历史失败: ${e.message}")
            }
        }
    }

    /** 发布当前作品，成功后返回上一页并上报发布结果 */
    fun publishPost(
        navController: NavController,
        sharedViewModel: SharedViewModel,
        focusManager: FocusManager,
        scope: CoroutineScope,
        drawViewModel: DrawViewModel,
        canvasViewModel: PaintBoardViewModel,
        canvasItemViewModel: CanvasItemViewModel,
        context: Context
    ) {
        // Runs in the caller's scope, so the publish lives and is cancelled with that scope, not
        // with viewModelScope.
        scope.launch {
            // The edited description replaces the post's text. If there is no current post,
            // nothing is published, nothing is reported, and success stays true.
            val publishingInfo = sharedViewModel.currentPublishingPost?.copy(text = newDescription)
            // This becomes false when the publish result is null or an exception is thrown.
            var success = true
            try {
                // The input area is hidden before the publish attempt, whether or not it succeeds.
                showRemixInputArea = false
                if (publishingInfo != null) {
                    isPublishing = true
                    // Chooses the publish call by the kind string. Any kind not listed gives a
                    // null result and is treated as a failure.
                    val result = when (publishingInfo.kind) {
                        PublishKind.InPaint.value, PublishKind.FreeStyle.value ->
                            sharedViewModel.publishGeneratePost(false, publishingInfo, context)
                        PublishKind.ImageText.value ->
                            sharedViewModel.publishImageText(false, payload = publishingInfo, context = context)
                        PublishKind.Doodle.value, PublishKind.LineArt.value ->
                            sharedViewModel.publishPaintPost(false, publishingInfo, context)
                        else -> null
                    }
                    // A null result counts as failure: a toast is shown and the screen stays open.
                    if (result == null) {
                        success = false
                        sharedViewModel.toast(R.string.publish_failure)
                    } else {
                        // The draft description is cleared only after a successful publish, so
                        // after a failure the text is kept for another try.
                        newDescription = null
                        sharedViewModel.toast(R.string.publish_success)
                        // Waits 300 ms after the success toast before leaving the screen.
                        delay(300)
                        navController.navigateUp()
                    }
                }
            } catch (e: Exception) {
                Log.e("RemixInputArea", "发布失败: ${e.message}", e)
                sharedViewModel.toast(R.string.publish_failure)
                success = false
            } finally {
                // The finally block runs after success, failure or an exception, so focus is
                // always cleared and isPublishing is always reset.
                focusManager.clearFocus()
                isPublishing = false
                // The outcome is reported only when a post existed. Missing title and text become
                // empty strings, missing tags an empty list, and missing visibility and remix
                // flags default to true.
                publishingInfo?.let {
                    ReportPublishWork(
                        getToolProps(drawViewModel, canvasViewModel, canvasItemViewModel, sharedViewModel),
                        it.title ?: "",
                        it.text ?: "",
                        it.tags ?: emptyList(),
                        it.publicVisible ?: true,
                        it.remixable ?: true,
                        success,
                        ""
                    )
                }
            }
        }
    }
}
