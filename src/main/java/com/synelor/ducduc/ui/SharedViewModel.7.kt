package com.synelor.ducduc.ui

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.network.request.PostsCreateGenerateRequest
import com.synelor.ducduc.network.request.PostsCreatePaintRequest
import com.synelor.ducduc.repository.AuthRepository
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.UserRepository
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel
import com.synelor.ducduc.ui.screens.draw.PublishKind
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class SharedViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val authRepository: AuthRepository,
    private val userRepository: UserRepository,
    val postsRepository: PostsRepository
) : ViewModel() {

    // 保持对绘图用的viewmodel的引用
    var savedPaintBoardViewModel: PaintBoardViewModel? = null
    var savedDrawViewModel: DrawViewModel? = null

    /**
     * SupervisorJob keeps one failed child from cancelling the rest. onCleared does not cancel
     * this scope, so work launched here can outlive the ViewModel.
     */
    var backgroundScope by mutableStateOf(CoroutineScope(SupervisorJob() + Dispatchers.IO))

    /**
     * 发布绘画作品：
     * 1. 上传原图、涂鸦图
     * 2. 调用创建帖子接口
     * 3. 返回上传结果
     */
    suspend fun publishPaintPost(isDraft: Boolean, payload: PublisingInfo, context: Context): String? {
        return withContext(Dispatchers.IO) {
            // This is paired with the finally below, so the uploading flag is reset whether the
            // publish succeeds, fails or returns early.
            setUploading(true)
            try {
                // 1. 上传图片：原图和涂鸦
                val maskedInfoToPublish = run {
                    val imagesToUpload = mapOf(
                        "artworkPath" to payload.artworkPath,
                        "graffitiPath" to payload.graffitiPath,
                    )

                    // The context here is the method parameter, which shadows the injected
                    // application context. Results are looked up by the same keys, and a key with
                    // no result becomes null after the copy.
                    val uploadResults = uploadImages(imagesToUpload, context)

                    payload.copy(
                        artworkPath = uploadResults["artworkPath"],
                        graffitiPath = uploadResults["graffitiPath"]
                    )
                }

                println("TEST artwork is: ${maskedInfoToPublish.artworkPath}, graffiti is ${maskedInfoToPublish.graffitiPath}")

                // 2. 调用绘画帖子创建接口并返回结果
                val result = postsRepository.createPaintPost(
                    PostsCreatePaintRequest(
                        uid = maskedInfoToPublish.uid!!,
                        title = maskedInfoToPublish.title,
                        description = maskedInfoToPublish.text,
                        tags = maskedInfoToPublish.tags,
                        isPublic = maskedInfoToPublish.publicVisible ?: true,
                        allowDownload = true, // 绘画帖子默认允许下载
                        allowRemix = maskedInfoToPublish.remixable ?: true, // 默认可再创作
                        originalImagePath = maskedInfoToPublish.originalImagePath,
                        processedImagePath = maskedInfoToPublish.artworkPath ?: "",
                        graffitiImagePath = maskedInfoToPublish.graffitiPath!!,
                        kind = maskedInfoToPublish.kind,
                        parentId = maskedInfoToPublish.parentId,
                        isDraft = isDraft,
                        topicId = maskedInfoToPublish.topicId
                    )
                )
                return@withContext result
            } catch (e: Exception) {
                println("发布绘画失败: ${e.message}")
                return@withContext null
            } finally {
                setUploading(false)
            }
        }
    }

    /**
     * 发布 AI 生成作品，包括上传原图、笔触图和涂鸦图
     */
    suspend fun publishGeneratePost(isDraft: Boolean, payload: PublisingInfo, context: Context): String? {
        return withContext(Dispatchers.IO) {
            setUploading(true)
            try {
                // 1. 上传图片：原图、笔触、涂鸦
                val maskedInfoToPublish = run {
                    val imagesToUpload = mapOf(
                        "artworkPath" to payload.artworkPath,
                        "strokePath" to payload.strokePath,
                        "graffitiPath" to payload.graffitiPath,
                    )
                    
                    val uploadResults = uploadImages(imagesToUpload, context)

                    // 2. 更新upload内容到maskInfo里
                    payload.copy(
                        artworkPath = uploadResults["artworkPath"],
                        graffitiPath = uploadResults["graffitiPath"],
                        strokePath = uploadResults["strokePath"],
                    )
                }

                println("TEST artwork is: ${maskedInfoToPublish.artworkPath}, graffiti is ${maskedInfoToPublish.graffitiPath}, stroke is ${maskedInfoToPublish.strokePath}")

                // 3. 调用生成帖子创建接口
                val result = postsRepository.createGeneratePost(
                    PostsCreateGenerateRequest(
                        uid = maskedInfoToPublish.uid,
                        title = maskedInfoToPublish.title,
                        description = maskedInfoToPublish.text,
                        tags = maskedInfoToPublish.tags,
                        isPublicPrompt = if (maskedInfoToPublish.kind == PublishKind.ImageText.value) {
                            true
                        } else maskedInfoToPublish.publicVisible ?: true,
                        isPublicGraffiti = true,
                        allowRemix = maskedInfoToPublish.remixable ?: true,
                        originalImagePath = maskedInfoToPublish.originalImagePath,
                        processedImagePath = maskedInfoToPublish.artworkPath ?: "",
                        seed = maskedInfoToPublish.seed!!,
                        mode = maskedInfoToPublish.mode!!,
                        prompt = maskedInfoToPublish.prompt!!,
                        promptStruct = maskedInfoToPublish.promptStruct!!,
                        generateStatus = maskedInfoToPublish.generateStatus!!.value,
                        strokeMaskPath = maskedInfoToPublish.strokeMaskPath,
                        strokePath = maskedInfoToPublish.strokePath,
                        stylePath = maskedInfoToPublish.stylePath,
                        graffitiImagePath = maskedInfoToPublish.graffitiPath!!,
                        parentId = maskedInfoToPublish.parentId,
                        numStroke = maskedInfoToPublish.numStroke ?: 0,
                        referencePath = maskedInfoToPublish.referencePath,
                        backgroundPath = maskedInfoToPublish.backgroundPath,
                        kind = maskedInfoToPublish.kind,
                        isDraft = isDraft,
                        topicType = maskedInfoToPublish.topicType,
                        topicId = maskedInfoToPublish.topicId
                    )
                )
                return@withContext result
            } catch (e: Exception) {
                println("发布生成内容失败: ${e.message}")
                return@withContext null
            } finally {
                setUploading(false)
            }
        }
    }

    /**
     * A null uid means there is no draft, so nothing is deleted. Deletion runs in the background,
     * and a failure is only logged.
     */
    fun deleteDraftInBackgroundIfNeed(uid: String?) {
        if (uid == null) return

        backgroundScope.launch {
            try {
                postsRepository.deleteDraft(uid)
            } catch (e: Exception) {
                Log.e("SharedViewModel", "删除草稿失败: ${e.message}")
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * 自动上传用户草稿
     */
    fun handleDraftInBackgroundIfNeed(payload: PublisingInfo?, context: android.content.Context) {
        // With no payload, a blank kind, or the skip flag set, no draft is uploaded, but the local
        // image is still cleared.
        if (payload == null || payload.kind.isBlank() || ignoreThisPublishCheck) {
            setLocalImage(null)
            return
        }
        backgroundScope.launch {
            // This ViewModel is passed in, so the draft handler can reach its state from the
            // background scope.
            handleDraftInBackground(payload, this@SharedViewModel, context)
        }
    }

    fun clearProfile() = setMe(null)

    /**
     * 保存绘图ViewModel引用
     */
    fun saveDrawBoardViewModels(drawViewModel: DrawViewModel, paintBoardViewModel: PaintBoardViewModel) {
        // These references keep the drawing ViewModels alive beyond their screen until
        // clearDrawBoardViewModels is called.
        savedDrawViewModel = drawViewModel
        savedPaintBoardViewModel = paintBoardViewModel
    }

    /**
     * 清除绘图ViewModel引用
     */
    fun clearDrawBoardViewModels() {
        savedDrawViewModel = null
        savedPaintBoardViewModel = null
    }

    // 发布时是否跳过检查
    var ignoreThisPublishCheck: Boolean = false
}
