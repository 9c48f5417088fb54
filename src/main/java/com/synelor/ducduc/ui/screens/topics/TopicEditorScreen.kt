/*
 * Shows the topic editor filled from an existing TopicModel and sends the edits as a topic
 * upgrade. The topic's elements become image models, and the upgrade option depends on both the
 * caller's flag and the model's upgradable field. Two callbacks go to TopicEditorPage and share
 * the isPublishing state. While a submit is running, dismissing shows a toast instead of
 * navigating back, and further submits are ignored. A successful upgrade shows a toast and pops
 * back.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.utils.XMaxLog
import kotlinx.coroutines.launch

@Composable
fun TopicEditorScreen(
    navController: NavController,
    topicModel: TopicModel,
    allowUpgrade: Boolean = true,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    topicEditorViewModel: TopicEditorViewModel = hiltViewModel()
) {
    // Kept with remember so it survives recomposition; both callbacks read it to block back
    // navigation and duplicate submits while an upgrade is in flight.
    val isPublishing = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    XMaxLog.d("TopicEditorScreen", "topicModel=upgradable=${topicModel.upgradable}")
    // A null element list gives no initial images, and a missing assetId becomes an empty id. Each
    // model keeps the source element as postElement and is marked as not local.
    val images = topicModel.elements?.map { topic ->
        SelectImageModel(
            id = topic.assetId ?: "",
            type = topic.type,
            path = topic.contentUrl,
            postElement = topic,
            isAi = topic.isAI,
            isLocalImage = false
        )
    } ?: emptyList()
    // Both conditions must hold; for example, allowUpgrade true with upgradable false turns the
    // upgrade off.
    val enableUpgrade = allowUpgrade && topicModel.upgradable

    TopicEditorPage(sharedViewModel,
        false,
        enableUpgrade,
        titleText = stringResource(R.string.edit),
        initialCoverUrl = topicModel.cover ?: "",
        initialContent = topicModel.description ?: "",
        initialImages = images,
        onDismiss = remember(sharedViewModel, context, navController) {
            {
                if (isPublishing.value) {
                    sharedViewModel.toast(context.getString(R.string.go_posting))
                } else {
                    navController.popBackStack()
                }
            }
        }, pushTopicCall = remember(sharedViewModel, context, scope, topicEditorViewModel, topicModel, navController) {
            { _, cover, desc, list ->
                if (desc.isEmpty()) {
                    // The description is checked before the cover, so input with both empty
                    // reports only the missing description.
                    sharedViewModel.toast(context.getString(R.string.please_enter_topic_desc))
                } else if (cover.isEmpty()) {
                    sharedViewModel.toast(context.getString(R.string.please_upload_topic_cover))
                } else if (cover == "topicCoverUpload") {
                    // the cover is still being uploaded
                    sharedViewModel.toast(context.getString(R.string.please_wait_upload_topic_cover_complete))
                } else if (!isPublishing.value) {
                    // Set before launching, so a second tap during the await falls through every
                    // branch and does nothing.
                    isPublishing.value = true
                    // The scope comes from rememberCoroutineScope, so leaving the composition
                    // cancels the pending upgrade.
                    scope.launch {
                        val result = topicEditorViewModel.upgradeTopic(topicModel.uid, cover, desc, list)
                        // Cleared before the result is checked, so dismissing works again after
                        // both success and failure.
                        isPublishing.value = false
                        // A failed upgrade (null) says so and keeps the editor.
                        if (result == null) {
                            sharedViewModel.toast(context.getString(R.string.publish_failure))
                        } else {
                            sharedViewModel.toast(context.getString(R.string.topic_push_success_tips))
                            navController.popBackStack()
                        }
                    }
                }
            }
        })
}
