/*
 * Lays out the topic editor: a title bar, a scrolling list of sections, and a confirm button
 * floating over the bottom. Every field is a MutableState owned by the caller. The name input
 * writes titleInput directly, while the cover tile and image grid only open pickers, and the
 * caller later turns their results into coverUrl and topicImagesSelected. Create or edit mode is
 * fixed from the starting values and decides which sections show and which accept input.
 * "Publishing" means an upload is running or the cover holds the upload placeholder; it locks the
 * inputs and the button, and confirm passes the current values to pushTopicCall.
 */
package com.synelor.ducduc.ui.screens.topics

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.IMAGE_SELECT_SCENE_TOPIC_COVER
import com.synelor.ducduc.R
import com.synelor.ducduc.cache.GlobalCacheManager
import com.synelor.ducduc.network.request.TopicImageElement
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.BGGrayColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.urlPrefix

/** 封面上传中时 coverUrl 里的占位值（与 TopicEditorPage 写入的一致） */
private const val COVER_UPLOADING = "topicCoverUpload"

/**
 * 话题编辑页的主体：标题栏，话题名称（仅新建时）、封面、描述与图片四栏，底部确认按钮。
 * 以空白内容（无封面、无描述）打开即为新建，否则为编辑已有话题；isEditable 为 false 或预览时只读。
 * 确认时把名称、封面、描述和已转换的图片交给 pushTopicCall，校验由调用方完成。
 */
@Composable
internal fun BoxScope.TopicEditorPageContent(
    isPreview: Boolean,
    isEditable: Boolean,
    allowAnonymous: Boolean,
    maxTitleLength: Int,
    context: Context,
    model: SharedViewModel,
    maxContentLength: Int,
    onDismiss: (() -> Unit)?,
    titleText: String,
    titleFocus: FocusRequester,
    contentInput: MutableState<String>,
    isUploading: MutableState<Boolean>,
    titleInput: MutableState<String>,
    coverUrl: MutableState<String>,
    contentFocus: FocusRequester,
    tagsInput: MutableState<String>,
    selectedImages: MutableState<List<SelectImageModel>>,
    pushTopicCall: (String, String, String, List<TopicImageElement>) -> Unit,
    topicImagesSelected: MutableState<List<TopicImageElement>>,
) {
    // remember without keys computes this once. A page that opens with an empty cover and
    // description stays in create mode even after the user types a description.
    val isCreateTopic = remember { !isPreview && coverUrl.value.isEmpty() && contentInput.value.isEmpty() }
    // When neither create nor edit holds, for example in preview, the page is read-only: the cover
    // tile is disabled and no confirm button appears.
    val isEditTopic = !isCreateTopic && isEditable && !isPreview
    // Recomputed on every recomposition, so the lock lifts as soon as the upload ends or coverUrl
    // gets a real value.
    val isPublishing = isUploading.value || coverUrl.value == COVER_UPLOADING
    // Local state handed to the description item; it is not saved across configuration changes.
    val isFocused = remember { mutableStateOf(false) }
    val toastMessage = remember { mutableStateOf("") }

    // 编辑已有话题时，原有图片放进全局缓存，与选图结果走同一条转换（不重新上传）
    LaunchedEffect(Unit) {
        // Runs once, on first composition. A cache that already holds a selection is left as is,
        // and an empty starting list seeds nothing.
        if (model.globalCache.topicSelectedImages == null && selectedImages.value.isNotEmpty()) {
            GlobalCacheManager.cacheTopicImagesSelectImage(selectedImages.value)
        }
    }
    // 离开页面时清掉封面与图片的选图缓存
    DisposableEffect(Unit) { CacheResetDisposable() }

    // Keeps the content clear of the status and navigation bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = LocalStatusBarHeight.current, bottom = LocalNavigationBarHeight.current)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .padding(horizontal = 16.dp)
        ) {
            // With a null onDismiss the icon still shows, but tapping it does nothing.
            Icon(
                painterResource(R.drawable.ic_top_back),
                stringResource(R.string.go_back),
                Modifier
                    .size(34.dp)
                    .noEffectClickable { onDismiss?.invoke() },
                tint = Color.Unspecified
            )
            Text(
                titleText,
                color = textDefaultColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = sourceHanMedium
            )
            // An empty 34 dp box matching the back icon, so SpaceBetween keeps the title centred.
            Box(modifier = Modifier.size(34.dp))
        }
        HorizontalDivider(thickness = 0.5.dp, color = Color(0x19101010))
        // weight(1f) gives the list all height below the divider, so only the list scrolls.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {
            // Only a new topic shows the name section, so an existing topic's name cannot be
            // changed here.
            if (isCreateTopic) {
                item(content = TopicNameItemContent(isCreateTopic))
                item {
                    // Disabled while publishing, so the name cannot change during an upload.
                    TopicNameInput(titleInput, titleFocus, maxTitleLength, enabled = !isPublishing, model = model, context = context)
                }
            }
            item(content = TopicEditorPageSingletons.coverTitle)
            item {
                // The tile accepts taps in create or edit mode only, and never while publishing.
                TopicCoverTile(coverUrl.value, enabled = (isCreateTopic || isEditTopic) && !isPublishing)
            }
            item {
                // An inline label styled the same as the cover and images titles.
                Row(modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp)) {
                    Text(text = "话题描述", fontSize = 12.sp, color = textDefaultColor, fontFamily = sourceHanMedium)
                    Text(text = "*", color = Color.Red, fontSize = 12.sp, fontFamily = sourceHanMedium)
                }
            }
            item {
                // The description item is built again on each recomposition of this item and then
                // drawn through invoke().
                with(
                    TopicEditorItem(
                        contentFocus, isPublishing, isCreateTopic, isEditTopic, maxContentLength,
                        context, model, contentInput, isFocused, toastMessage
                    )
                ) { invoke() }
            }
            item(content = TopicEditorPageSingletons.imagesTitle)
            item {
                // Gets the same mode flags, so the image grid locks under the same conditions as
                // the cover tile.
                with(TopicEditorGridSection(isCreateTopic, isEditTopic, isPublishing, selectedImages)) { invoke() }
            }
        }
    }

    // Aligned in the outer BoxScope rather than the Column, so the button floats 48 dp above the
    // bottom edge over the list.
    if (isCreateTopic || isEditTopic) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(start = 16.dp, end = 16.dp, bottom = 48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(Color(0xFFC5FF00))
                .border(0.5.dp, Color(0xFF90C206).copy(alpha = 0.5f), RoundedCornerShape(24.dp))
                .height(48.dp)
                .noEffectClickable(enabled = !isPublishing) {
                    // The click is disabled while coverUrl holds the placeholder, so the value
                    // passed here is never "topicCoverUpload". Name and description go through
                    // unchecked; validation is the caller's job.
                    pushTopicCall(titleInput.value, coverUrl.value, contentInput.value, topicImagesSelected.value)
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                if (isPublishing) stringResource(R.string.go_posting) else stringResource(R.string.confirm),
                color = textMainColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = sourceHanMedium
            )
        }
    }
}

/** 话题名称输入：超出 maxLength 的输入整体不接受并提示 */
@Composable
private fun TopicNameInput(
    titleInput: MutableState<String>,
    focusRequester: FocusRequester,
    maxLength: Int,
    enabled: Boolean,
    model: SharedViewModel,
    context: Context,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, end = 16.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(BGGrayColor)
            .padding(10.dp)
    ) {
        BasicTextField(
            value = titleInput.value,
            onValueChange = {
                if (it.length > maxLength) {
                    model.toast(context.getString(R.string.topic_editor_topic_name_max_length_tips0, maxLength))
                } else {
                    titleInput.value = it
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester),
            enabled = enabled,
            singleLine = true,
            textStyle = TextStyle(color = textDefaultColor, fontSize = 14.sp, fontFamily = sourceHanRegular),
            decorationBox = { innerTextField ->
                if (titleInput.value.isEmpty()) {
                    Text(
                        stringResource(R.string.topic_editor_topic_name_input),
                        color = textDefaultColor.copy(alpha = 0.3f),
                        fontSize = 14.sp,
                        fontFamily = sourceHanRegular
                    )
                }
                innerTextField()
            }
        )
    }
}

/** 封面格：已有封面显示图片，上传中显示提示，否则显示添加图标；点击从相册选一张（场景 5） */
@Composable
private fun TopicCoverTile(cover: String, enabled: Boolean) {
    // A tap only opens the picker for the cover scene. The chosen image does not come back here;
    // coverUrl changes through the caller.
    Box(
        modifier = Modifier
            .padding(start = 16.dp, top = 8.dp)
            .size(100.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .noEffectClickable(enabled = enabled) { DialogHelper.showSingleImageSelectDialog(IMAGE_SELECT_SCENE_TOPIC_COVER) },
        contentAlignment = Alignment.Center
    ) {
        // The placeholder check has to come first, because the placeholder is non-empty and would
        // otherwise be loaded as an image path.
        when {
            cover == COVER_UPLOADING -> Text("上传中...", color = textMainColor.copy(alpha = 0.6f), fontSize = 10.sp)
            cover.isNotEmpty() -> DucDucImage(
                url = if (cover.startsWith("http")) cover else urlPrefix + cover,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            else -> Image(
                painter = painterResource(R.drawable.icon_push_post_add),
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
        }
    }
}

/**
 * 话题描述输入框的装饰：内容为空时显示占位提示。
 */
internal fun TopicEditorDecorationBox(
    context: Context,
    topicDesc: MutableState<String>,
): @Composable (@Composable () -> Unit) -> Unit = { innerTextField ->
    Box {
        // The hint text is resolved through context on every recomposition while the description
        // is empty.
        if (topicDesc.value.isEmpty()) {
            Text(
                text = context.getString(R.string.topic_editor_topic_desc_input),
                color = textDefaultColor.copy(alpha = 0.3f),
                fontSize = 14.sp,
                fontFamily = sourceHanRegular
            )
        }
        // Drawn after the hint, so inside the Box the editable text sits on top of it.
        innerTextField()
    }
}

/**
 * 把全局缓存里选中的话题图片转换成提交用的 TopicImageElement 列表（本地图片先上传）。
 */
internal suspend fun loadSelectedTopicImages(
    model: SharedViewModel,
    context: Context,
    topicImagesSelected: MutableState<List<TopicImageElement>>,
) {
    // All the work happens in TopicImagesSelectLoader. As a suspend function it must run in a
    // coroutine, and it delivers its result through topicImagesSelected.
    TopicImagesSelectLoader(model, context, topicImagesSelected).load()
}
