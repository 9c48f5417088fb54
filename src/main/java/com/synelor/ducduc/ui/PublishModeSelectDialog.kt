/*
 * Shows a bottom sheet with three ways to start a post (AI generation, image upload, topic
 * creation) while the shared view model's visibility flag is set. Each choice first closes the
 * sheet through DialogHelper. It then sends users with no loaded profile to phone login, and
 * otherwise records a tracking event and opens the matching flow. The list's selection index picks
 * the handler, so the item order and the index mapping must change together.
 */
package com.synelor.ducduc.ui

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.IMAGE_SELECT_SCENE_HOME
import com.synelor.ducduc.R
import com.synelor.ducduc.SceneToOpenAIMagic
import com.synelor.ducduc.track.EnterCreationPageType
import com.synelor.ducduc.track.ReportEnterCreationPage
import com.synelor.ducduc.track.ReportEnterPreCanvas
import com.synelor.ducduc.track.reportCreationButton
import com.synelor.ducduc.ui.components.atoms.CreateSelectListDialog
import com.synelor.ducduc.ui.components.atoms.ImmersiveModalBottomSheet
import com.synelor.ducduc.ui.components.atoms.SelectListDialogItem
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.utils.creator.AIParamsCreator
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.navigateSafely

@Composable
fun PublishModeSelectDialog(controller: NavController, model: SharedViewModel = hiltViewModel()) {
    val publishModeSelectDialogVisible = model.publishModeSelectDialogVisible

    if (publishModeSelectDialogVisible) {
        // Keyed on Unit, so the pre-canvas event fires once each time the sheet enters
        // composition, not on every recomposition. Hiding the sheet removes this branch, so the
        // next showing reports again.
        LaunchedEffect(key1 = Unit) {
            if (publishModeSelectDialogVisible) {
                ReportEnterPreCanvas()
            }
        }

        // Login state here means only whether the model holds a user. The handlers below are keyed
        // on it, so they are rebuilt when it changes rather than keeping an old value.
        val hasMe = model.me?.let { true } ?: false

        val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        val onClose = remember {{
            DialogHelper.closePublishModeSelectDialog()
        }}

        // The sheet closes before the branch, so it is dismissed on both the login path and the
        // upload path.
        val onPureImageText = remember(hasMe, controller, model) {{
            DialogHelper.closePublishModeSelectDialog()
            if (!hasMe) {
                controller.navigateSafely("PHONE_LOGIN")
            } else {
                reportCreationButton("upload")

                // The picker limit is nine minus the model's current count; for example, with 3
                // counted, the picker allows 6 more. A null result from the model is passed as an
                // empty list.
                DialogHelper.showMultiImageSelectDialog(
                    model.imageSelectScene,
                    9 - model.calcSelectCount(),
                    model.pushImageToSelectImageModel() ?: emptyList(),
                )
            }
        }}

        val onGeneralCreate = remember(hasMe, controller, model) {{
            DialogHelper.closePublishModeSelectDialog()
            if (!hasMe) {
                controller.navigateSafely("PHONE_LOGIN")
            } else {
                reportCreationButton("ai_generate")

                // The entry-page event is reported only when the sheet was opened from the home
                // scene.
                if (model.imageSelectScene == IMAGE_SELECT_SCENE_HOME) {
                    ReportEnterCreationPage(EnterCreationPageType.MAIN_BUTTON)
                }

                GlobalNavigator.navigateAIMagicSafely(
                    controller,
                    SceneToOpenAIMagic.PublishPost,
                    AIParamsCreator.generateAIMagicDeeplink(),
                )
            }
        }}

        // The keys leave out model because this handler reads nothing from it.
        val onCreateTerrierTopic = remember(hasMe, controller) {{
            DialogHelper.closePublishModeSelectDialog()
            if (!hasMe) {
                controller.navigateSafely("PHONE_LOGIN")
            } else {
                reportCreationButton("create_terrier_topic")

                GlobalNavigator.navigateCreateTerrierTopicSafely(controller)
            }
        }}

        ImmersiveModalBottomSheet(
            onDismissRequest = {
                onClose()
            },
            sheetState = state,
            containerColor = Color.Transparent,
            dragHandle = null,
        ) {

            val items = listOf(
                SelectListDialogItem(R.drawable.icon_ai_generate, R.string.publish_dialog_item_ai_generate),
                SelectListDialogItem(R.drawable.icon_push_pic, R.string.publish_dialog_item_upload_image),
                SelectListDialogItem(R.drawable.icon_push_terrier_topic, R.string.publish_dialog_item_create_terrier_topic),
            )


            // Indices match positions in items: 0 is AI generation, 1 is upload and 2 is topic
            // creation. Any other index does nothing.
            val onItemClick = remember(onGeneralCreate, onPureImageText, onCreateTerrierTopic) {
                { i: Int ->
                    when(i) {
                        0 -> onGeneralCreate()
                        1 -> onPureImageText()
                        2 -> onCreateTerrierTopic()
                        else -> {}
                    }
                    Unit
                }
            }

            CreateSelectListDialog(
                onDismiss = onClose,
                items = items,
                onSelect = onItemClick,
            )
        }
    }
}
