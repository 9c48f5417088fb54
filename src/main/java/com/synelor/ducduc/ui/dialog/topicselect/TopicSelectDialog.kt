/*
 * Shows the topic picker as a bottom sheet while the shared view model's visibility flag is set.
 * The sheet gets the topic list held in the model's publish cache, plus the navController.
 */
package com.synelor.ducduc.ui.dialog.topicselect

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.ImmersiveBottomSheetDialog
import com.synelor.ducduc.ui.dialog.DialogHelper

/**
 * 话题选择对话框
 */
@Composable
fun TopicSelectDialog(
    navController: NavController,
    model: SharedViewModel = hiltViewModel(),
) {
    if (model.topicSelectDialogVisible) {
        // Dismiss requests go to DialogHelper and do not change model state here.
        ImmersiveBottomSheetDialog(
            onDismissRequest = { DialogHelper.closeTopicSelectDialog() }
        ) {
            TopicSelectContentScreen(navController, model.publishCache.currentPublishTopicList)
        }
    }
}
