/*
 * Builds the screen for creating a terrier topic by reusing the shared topic editor page in
 * editable, non-preview mode. The editor hands the entered name, cover, description and images to
 * pushCreateTopic, which checks them and, if all pass, asks TerrierEditorViewModel to publish. A
 * remembered isLoading flag is shared between the dismiss handler and the publish path. While it
 * is set, dismissing only shows a toast and repeat submissions are ignored. The screen pops itself
 * off the back stack on dismiss when idle, or after a publish that returns a job id.
 */
package com.synelor.ducduc.ui.screens.terrier

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.request.TopicImageElement
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.topics.TopicEditorPage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * terrier编辑页
 */
@Composable
fun TerrierEditorScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    terrierEditorViewModel: TerrierEditorViewModel = hiltViewModel()
) {
    val isLoadingName = stringResource(R.string.create_meme_topics)
    // Remembered so the flag survives recomposition; it starts false and is set only by
    // pushCreateTopic.
    val isLoading = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // The scope is tied to this composition, so coroutines launched from it are cancelled once the
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    TopicEditorPage(
        model = sharedViewModel,
        isPreview = false,
        isEditable = true,
        titleText = stringResource(R.string.publish_dialog_item_create_terrier_topic),
        onDismiss = {
            if (isLoading.value) {
                // Leaving is refused while a publish is in flight, so the screen stays until the
                // view model's callback clears the flag.
                sharedViewModel.toast(context.getString(R.string.go_posting))
            } else {
                navController.popBackStack()
            }
        },
        pushTopicCall = { name, cover, desc, images ->
            pushCreateTopic(
                sharedViewModel,
                context,
                scope,
                isLoading,
                terrierEditorViewModel,
                navController,
                name,
                cover,
                desc,
                images
            )
        }
    )
}

private fun pushCreateTopic(
    model: SharedViewModel,
    context: Context,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    viewModel: TerrierEditorViewModel,
    controller: NavController,
    topicName: String,
    coverUrl: String,
    desc: String,
    images: List<TopicImageElement>
) {
    // Checks run in order and stop at the first failure; for example, an empty name with an empty
    // description shows only the name prompt.
    when {
        topicName.isEmpty() -> model.toast(context.getString(R.string.please_enter_meme_topic))
        desc.isEmpty() -> model.toast(context.getString(R.string.please_enter_topic_desc))
        coverUrl.isEmpty() -> model.toast(context.getString(R.string.please_upload_topic_cover))
        // Placeholder value while the cover image is still uploading
        coverUrl == "topicTerrierCoverUpload" -> model.toast(
            context.getString(R.string.please_wait_upload_topic_cover_complete)
        )
        else -> {
            // Ignores a second submit while the first is still running, so one tap cannot start
            // two publishes.
            if (isLoading.value) return
            // Set before launch, so a call that arrives before the coroutine starts is already
            // rejected.
            isLoading.value = true
            scope.launch {
                viewModel.pushTopicMeme(
                    scope,
                    topicName,
                    coverUrl,
                    desc,
                    images
                ) { jobId ->
                    // The trailing callback clears loading. A created topic shows the success toast
                    // and leaves the screen; a failed one shows the failure toast and stays.
                    isLoading.value = false
                    // A null job id counts as failure; loading is cleared first so the user can
                    // retry or leave.
                    if (jobId == null) {
                        model.toast(context.getString(R.string.publish_failure))
                    } else {
                        model.toast(context.getString(R.string.topic_push_success_tips))
                        controller.popBackStack()
                    }
                }
            }
        }
    }
}
