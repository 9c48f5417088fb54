/*
 * Renders a screen that creates a topic when topic is null or edits the given one, and sends the
 * edited name, cover URL, description and image elements to pushTopicCall when the confirm button
 * is tapped. Name, cover URL and description are kept in saveable state seeded from topic. The
 * picked images and cover come from SharedViewModel's global cache through two LaunchedEffect
 * blocks, and a local cover is uploaded before its URL is stored. While isPublishing is true, the
 * inputs, pickers and confirm button get a disabled flag and the button label changes, so the
 * caller decides when editing is frozen.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.network.request.TopicImageElement
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * topicNameLength and contentMaxLength are the upper limits passed to the two inputs and quoted in
 * the length tips. pushTopicCall receives its arguments in the order name, cover URL, description,
 * images, and returnBackCall may be null.
 */
@Composable
fun TopicEditorPage(
    topic: Topic?,
    topicNameLength: Int,
    contentMaxLength: Int,
    isPublishing: Boolean,
    pushTopicCall: (String, String?, String?, List<TopicImageElement>?) -> Unit,
    returnBackCall: (() -> Unit)?
) {
    // Each requester is remembered, so the same instance stays attached to its input across
    // recompositions.
    val focusRequesterName = remember {
        FocusRequester()
    }
    val focusRequesterDesc = remember {
        FocusRequester()
    }
    // The application context is used for string lookups inside the validation callbacks and for
    // the upload in the cover effect.
    val context = com.synelor.ducduc.ui.LocalContext.current.applicationContext

    // rememberSaveable reads topic only on first composition and then restores the saved value, so
    // passing a different topic later does not reset these three fields.
    var topicName by rememberSaveable {
        mutableStateOf(topic?.topicName ?: "")
    }
    var topicCoverUrl by rememberSaveable {
        mutableStateOf(topic?.topicCoverUrl ?: "")
    }
    var topicDesc by rememberSaveable {
        mutableStateOf(topic?.topicDescription ?: "")
    }

    val isFocused = remember { mutableStateOf(false) }

    // The picked images are read from the global cache again after a configuration change.
    var topicSelectedImages by remember {
        mutableStateOf<List<SelectImageModel>>(listOf())
    }
    var toastMessage by rememberSaveable {
        mutableStateOf("")
    }
    // These are the converted elements, kept apart from the raw picks above. This state is handed
    // to loadSelectedTopicImages, and its current value is what the confirm button sends. It uses
    // plain remember, so after recreation it is rebuilt when the effect runs again on entering
    // composition.
    val topicImagesSelected = remember {
        mutableStateOf<List<TopicImageElement>>(listOf())
    }

    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this page
    // sees the dialog's picks only when both resolve to the same owner.
    val sharedViewModel: SharedViewModel = viewModel()

    // The image dialog puts the picked images into the global cache; they are shown and converted
    // (local ones uploaded) into the elements handed to pushTopicCall.
    LaunchedEffect(sharedViewModel.globalCache.topicSelectedImages) {
        // The effect restarts when the key differs by equals from the last composition's key,
        // which cancels a load that is still running.
        topicSelectedImages = sharedViewModel.globalCache.topicSelectedImages
        loadSelectedTopicImages(sharedViewModel, context, topicImagesSelected)
    }
    // The picked cover comes the same way. A local image shows the upload placeholder until its URL
    // is back (an empty cover when the upload fails).
    LaunchedEffect(sharedViewModel.globalCache.topicCoverSelectedImage) {
        // A null cover leaves topicCoverUrl untouched, so the seeded or restored URL stays in
        // place.
        val selectedImage = sharedViewModel.globalCache.topicCoverSelectedImage ?: return@LaunchedEffect
        val localUri = selectedImage.localUri
        if (selectedImage.isLocalImage && localUri != null) {
            topicCoverUrl = "topicCoverUpload"
            // The same key is used to send and to read back the upload result. If the returned map
            // has no entry for it, the cover becomes an empty string rather than keeping the
            // placeholder.
            topicCoverUrl = sharedViewModel.uploadImages(mapOf("topicCoverUpload" to localUri), context)["topicCoverUpload"] ?: ""
        } else {
            // takeIf drops an empty path so the fallback is reached. For example, path "" with a
            // non-empty postElement.imageUrl uses that URL, and with both missing the cover is "".
            topicCoverUrl = selectedImage.path?.takeIf { it.isNotEmpty() } ?: selectedImage.postElement?.imageUrl ?: ""
        }
    }

    // Exactly one of these two flags is true, so every isCreateTopic || isEditTopic check below
    // always holds and those enabled flags reduce to !isPublishing.
    val isCreateTopic = topic == null
    val isEditTopic = topic != null

    val titleText = if (isCreateTopic) stringResource(
        R.string.topic_editor_new_topic
    ) else stringResource(R.string.topic_editor_edit_topic)

    CommonLayout {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFFAFAFA))
                .padding(top = LocalStatusBarHeight.current, bottom = LocalNavigationBarHeight.current),
        ) {
            // Title bar: back button, title and a placeholder to keep the title centered
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(horizontal = 16.dp)
            ) {
                // Color.Unspecified applies no tint, so the drawable keeps its own colors.
                Icon(
                    painterResource(R.drawable.ic_top_back),
                    stringResource(R.string.go_back),
                    Modifier.size(34.dp)
                        .noEffectClickable {
                            // With a null returnBackCall the tap does nothing.
                            returnBackCall?.invoke()
                        },
                    tint = Color.Unspecified
                )
                Text(
                    titleText,
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = sourceHanMedium
                )
                Box(
                    modifier = Modifier.size(24.dp)
                ) {

                }
            }
            HorizontalDivider(thickness = 0.5.dp, color = Color(0x19101010))
            // weight(1f) gives the list the height left after the title bar and divider, so its
            // items scroll inside that space.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentPadding = PaddingValues(bottom = 20.dp),
                userScrollEnabled = true
            ) {
                // The item is emitted in both modes; in edit mode its content composes nothing.
                item {
                    // Hint box, only shown when creating a topic
                    if (isCreateTopic) {
                        Surface(
                            modifier = Modifier.padding(start = 10.dp, end = 10.dp),
                        ) {
                            Column(
                                verticalArrangement = Arrangement.spacedBy(10.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                modifier = Modifier.padding(start = 13.dp, end = 20.dp)
                            ) {
                                NotNullInput()

                                PageTitleText(
                                    stringResource(R.string.topic_editor_topic_tips),
                                    fontSize = 14.sp,
                                    modifier = Modifier.fillMaxWidth().padding(16.dp, 24.dp)
                                )
                            }
                        }
                    }
                }

                item {
                    // Topic name
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 32.dp, end = 32.dp, top = 16.dp, bottom = 20.dp)
                    ) {
                        PageSubTitleText(stringResource(R.string.topic_editor_topic_content_info0))

                        Spacer(Modifier.height(10.dp))

                        // The input gets the current value and a setter that writes back into
                        // saveable state, and the trailing lambda runs the length checks below.
                        TopicEditorTopicNameInput(
                            sharedViewModel,
                            focusRequesterName,
                            topicName,
                            { topicName = it },
                            stringResource(R.string.topic_editor_topic_name_input),
                            topicNameLength,
                            enabled = !isPublishing
                        ) {
                            // Worked case with topicNameLength 20: "abc" (3 chars) sets the
                            // too-short tip, a 21-char name sets the max-length tip quoting 20,
                            // and 4 to 20 chars clear the message. The strict <= 3 means at least
                            // four characters are needed.
                            if (isFocused.value) {
                                if (topicName.length <= 3) {
                                    toastMessage = context.getString(R.string.topic_editor_topic_name_tips0)
                                } else {
                                    if (topicName.length > topicNameLength) {
                                        toastMessage = context.getString(R.string.topic_editor_topic_name_max_length_tips0, topicNameLength)
                                    } else {
                                        toastMessage = ""
                                    }
                                }
                            } else {
                                // When not focused, any message is only cleared, and the
                                // isNotEmpty check avoids writing state that is already empty.
                                if (toastMessage.isNotEmpty()) {
                                    toastMessage = ""
                                }
                            }
                        }
                    }
                }

                // For a new topic the cover starts from an empty URL; a picked cover replaces it.
                item {
                    // Topic cover
                    ImagesFullRectangle(topicCoverUrl, enabled = (isCreateTopic || isEditTopic) && !isPublishing)
                }

                item {
                    Spacer(Modifier.height(10.dp))
                }

                // The description follows the same pattern as the name, with contentMaxLength as
                // its upper limit.
                item {
                    // Topic description
                    TopicEditorTopicDescInput(
                        sharedViewModel,
                        focusRequesterDesc,
                        topicDesc,
                        { topicDesc = it },
                        stringResource(R.string.topic_editor_topic_desc_input),
                        contentMaxLength,
                        enabled = (isCreateTopic || isEditTopic) && !isPublishing
                    ) {
                        // Same rules as the name check: 3 chars or fewer sets the short tip and
                        // more than contentMaxLength sets the max-length tip. For example, with
                        // contentMaxLength 500, a 501-char description gets the tip quoting 500.
                        if (isFocused.value) {
                            if (topicDesc.length <= 3) {
                                toastMessage = context.getString(R.string.topic_editor_topic_desc_tips0)
                            } else {
                                if (topicDesc.length > contentMaxLength) {
                                    toastMessage = context.getString(R.string.topic_editor_topic_desc_max_length_tips0, contentMaxLength)
                                } else {
                                    toastMessage = ""
                                }
                            }
                        } else {
                            if (toastMessage.isNotEmpty()) {
                                toastMessage = ""
                            }
                        }
                    }
                }

                item {
                    TopicEditorSendTopicForm2()
                }

                // The wrapper shows the raw picks, while the confirm button sends the converted
                // topicImagesSelected; both come from the same effect.
                item {
                    // Topic image selection
                    TopicImagesSelectWrapper(
                        topicSelectedImages,
                        enabled = (isCreateTopic || isEditTopic) && !isPublishing
                    )
                }
            }
        }
        // Confirm button pinned to the bottom, above the list
        if (isCreateTopic || isEditTopic) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(start = 16.dp, end = 16.dp, bottom = 48.dp)
            ) {
                // clip comes before background so the fill follows the rounded shape, and the
                // border is drawn afterwards with the same 24dp corners. While publishing,
                // noEffectClickable is passed enable = false.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(24.dp))
                        .background(Color(0xFFC5FF00))
                        .border(
                            width = 0.5.dp,
                            color = Color(0xFF90C206).copy(alpha = 0.5f),
                            shape = RoundedCornerShape(24.dp)
                        )
                        .height(48.dp)
                        .noEffectClickable(enable = !isPublishing) {
                            // The images argument is never null here. Name, cover URL and
                            // description are passed as edited, including empty strings.
                            pushTopicCall.invoke(
                                topicName,
                                topicCoverUrl,
                                topicDesc,
                                topicImagesSelected.value
                            )
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The label reads from isPublishing on each recomposition, so it switches back
                    // to confirm as soon as the caller clears the flag.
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
    }
}
