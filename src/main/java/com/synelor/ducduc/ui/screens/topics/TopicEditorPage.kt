/*
 * Renders the topic editor screen. It keeps the editing state (content, cover, tags, selected
 * images and title) in remembered Compose state, seeded from the parameters. It reacts to cover
 * and image selections published in the shared model's global cache: local covers are uploaded and
 * the resulting URL stored, and image lists trigger a background load. All state and callbacks are
 * then handed to TopicEditorPageContent, which does the actual editing and submitting.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.network.request.TopicImageElement
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.theme.commonGrayColor
import kotlinx.coroutines.launch

@Composable
fun TopicEditorPage(
    model: SharedViewModel = hiltViewModel(),
    isPreview: Boolean = false,
    isEditable: Boolean = false,
    titleText: String,
    initialContent: String = "",
    initialCoverUrl: String = "",
    initialTags: String = "",
    initialImages: List<SelectImageModel> = listOf(),
    maxTitleLength: Int = 20,
    maxContentLength: Int = 300,
    allowAnonymous: Boolean = false,
    onDismiss: (() -> Unit)? = null,
    pushTopicCall: (String, String, String, List<TopicImageElement>) -> Unit,
) {
    // 文本输入框状态
    val contentInput = remember { mutableStateOf(initialContent) }
    val coverUrl = remember { mutableStateOf(initialCoverUrl) }
    val tagsInput = remember { mutableStateOf(initialTags) }
    // 当前选择的图片列表
    val selectedImages = remember { mutableStateOf(initialImages) }


    // The title input always starts empty, whatever the parameters; titleText is passed separately
    // to the content.
    val titleInput = remember { mutableStateOf("") }

    val titleFocus = remember { FocusRequester() }
    val contentFocus = remember { FocusRequester() }

    // 加载状态
    val isUploading = remember { mutableStateOf(false) }

    // Starts empty; within this function it changes only through the loader launched when the
    // cache holds an image list.
    val topicImagesSelected: MutableState<List<TopicImageElement>> =
        remember { mutableStateOf(listOf()) }

    val context = LocalContext.current

    DisposableEffect(Unit) {
        onDispose {
        }
    }

    // 监听 GlobalCache 中话题封面
    LaunchedEffect(model.globalCache.topicCoverSelectedImage) {
        // The effect restarts whenever the cached cover changes, and a null value leaves the
        // current cover as it is.
        model.globalCache.topicCoverSelectedImage?.let { selectedImage ->
            if (selectedImage.isLocalImage) {
                // 处理选择的本地图片, 上传
                coverUrl.value = "topicCoverUpload"
                // With no local URI the effect stops here, so the cover stays at the upload key
                // rather than a real URL.
                val localUri = selectedImage.localUri ?: return@LaunchedEffect

                // The same key is used to read the upload result back, so the two must match.
                val images = mapOf("topicCoverUpload" to localUri)
                val result = model.uploadImages(images, context)
                val uploadResult = result["topicCoverUpload"]
                // If the upload returns no entry for the key, the cover keeps the upload key as
                // its value.
                if (uploadResult != null) {
                    coverUrl.value = uploadResult
                }

            } else {
                // A non-empty path is preferred over the post element's image URL; with neither, the
                // cover becomes an empty string.
                coverUrl.value = selectedImage.path?.takeIf { it.isNotEmpty() } ?: selectedImage.postElement?.imageUrl ?: ""
            }
        }
    }

    val coroutineScope = rememberCoroutineScope()

    // 监听 GlobalCache 中话题选择图片
    LaunchedEffect(model.globalCache.topicSelectedImages) {
        val list = model.globalCache.topicSelectedImages
        // A null list leaves the current selection untouched.
        if (list != null) {
            selectedImages.value = list
            // 在组合作用域中加载，不随本次效果的重启而取消
            coroutineScope.launch {
                // The state holder is passed in so the loader can update it.
                loadSelectedTopicImages(model, context, topicImagesSelected)
            }
        }
    }

    CommonLayout(
        modifier = Modifier.background(commonGrayColor)
    ) {
        // Arguments are positional, so their order must match TopicEditorPageContent's parameter
        // order exactly.
        TopicEditorPageContent(
            isPreview, isEditable, allowAnonymous, maxTitleLength,
            context, model, maxContentLength, onDismiss, titleText,
            titleFocus, contentInput, isUploading, titleInput,
            coverUrl, contentFocus, tagsInput, selectedImages,
            pushTopicCall, topicImagesSelected
        )
    }
}
