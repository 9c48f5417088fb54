/*
 * Draws a 40dp lime circular button with a 12dp icon that starts the post-publishing flow. On each
 * tap it clears the shared model's remix target, then sends logged-out users to the PHONE_LOGIN
 * route. For logged-in users, the result of checkPostDraft picks between navigating to
 * POST_PUBLISH and opening the publish mode dialog. The imageSelectScene and circle arguments
 * travel with either path: they are stored on the model and PublishPostManager before navigating,
 * or passed to the dialog.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.track.reportMainButton
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.publish.PublishPostManager
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.navigateSafely

@Composable
fun PublishButton(
    controller: NavController = GlobalHolder.sharedNavController(),
    model: SharedViewModel = hiltViewModel(),
    modifier: Modifier = Modifier,
    imageSelectScene: Int = 0,
    circle: CircleModel? = null,
) {
    val context = LocalContext.current
    Box(
        modifier = modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(Color(0xFFC5FF00))
            .noEffectClickable {
                // This is reset before any branch runs, so the login, publish and dialog paths all
                // start without a remix target set.
                model.currentRemixTargetInfo = null
                if (model.me == null) {
                    // Not logged in: go to login via the shared controller
                    GlobalHolder.sharedNavController().navigateSafely(
                        route = "PHONE_LOGIN"
                    )
                } else {
                    // A true result goes straight to the publish screen; false opens the
                    // mode-select dialog instead.
                    if (model.checkPostDraft(context, model.me!!.userId)) {
                        model.imageSelectScene = imageSelectScene
                        // A null circle skips the update, leaving PublishPostManager's current
                        // circle as it was.
                        circle?.run {
                            PublishPostManager.updateCurrentPublishCircle(
                                this
                            )
                        }
                        // Uses the controller argument, while the login branch uses the shared
                        // one. The current route is passed as fromRoute.
                        controller.navigateSafely(
                            route = "POST_PUBLISH",
                            fromRoute = controller.currentBackStackEntry?.destination?.route,
                            viewModel = model
                        )
                    } else {
                        DialogHelper.showPublishModeSelectDialog(
                            imageSelectScene,
                            circle
                        )
                        // Reporting happens only on the dialog path, not on direct navigation or
                        // login.
                        reportMainButton()
                    }
                }
            },
        contentAlignment = Alignment.Center
    ) {
        Image(
            modifier = Modifier.size(12.dp),
            painter = painterResource(id = R.drawable.icon_push_tab),
            contentDescription = null,
        )
    }
}
