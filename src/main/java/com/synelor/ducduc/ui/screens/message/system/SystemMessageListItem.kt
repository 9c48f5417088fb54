/*
 * Draws one system message as a white rounded card with an optional cover scaled to the card
 * width, the title, a relative time, a description cut to four lines and an action button. Only
 * the button reacts to taps. A tap starts a coroutine that reports the click, sets the message
 * screen's refresh flag and marks the message read through the view model and on the object
 * itself. It then passes the message to SystemMessageActionHandler with the shared view model and
 * nav controller. The three view models default to Hilt instances.
 */
package com.synelor.ducduc.ui.screens.message.system

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Spacer
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.SystemMessage
import com.synelor.ducduc.track.ReportClickSystemMessage
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.screens.message.interact.formatTimeDifference
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textTitleColor
import com.synelor.ducduc.utils.MediaLoader
import kotlinx.coroutines.launch

/**
 * The message object is changed in place on click, so every holder of this same SystemMessage
 * instance sees viewed become true.
 */
@Composable
fun SystemMessageListItem(
    navController: NavController,
    message: SystemMessage,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    messageViewModel: MessageViewModel = hiltViewModel(),
    navigateViewModel: NavigateViewModel = hiltViewModel()
) {
    val scope = rememberCoroutineScope()
    // Not remembered, so the relative text is worked out again on each recomposition and only
    // changes when the item recomposes.
    val timeDiffText = formatTimeDifference(message.timestamp)
    val horizontalPadding = 16.dp
    // Each call launches a new coroutine in the composition's scope, so repeated taps run the
    // whole sequence again, and leaving the composition cancels any sequence still running.
    val onClick = {
        scope.launch {
            ReportClickSystemMessage(
                message.id,
                message.viewed,
                System.currentTimeMillis()
            )
            navigateViewModel.refreshMessageScreen = true
            messageViewModel.readSystemMessageWithId(message.id)
            // Set before the handler runs, so the handler receives a message already marked
            // viewed.
            message.viewed = true
            SystemMessageActionHandler.handleMessage(message, sharedViewModel, navController)
        }
    }

    // Padding comes before background, so the white rounded fill sits inside the 16 dp side and 12
    // dp top margins. The clip after it trims the cover to the same 12 dp corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = horizontalPadding, top = 12.dp, end = horizontalPadding)
            .background(Color.White, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
    ) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            // With no cover, nothing is drawn here and the card opens with the 12 dp spacer.
            message.cover?.let {
                // Scale the cover to the card width, keeping its aspect ratio
                val screenWidthDp = LocalConfiguration.current.screenWidthDp - horizontalPadding.value * 2
                // Without both dimensions the cover keeps the image's own height.
                // For example, a 360 dp screen gives 328 dp, and a 1080×608 cover gives 328 × 608
                // / 1080 ≈ 184.7 dp.
                val coverHeight = message.coverHeight?.let { h ->
                    message.coverWidth?.let { w -> (screenWidthDp * h) / w }
                }

                DucDucImage(
                    url = MediaLoader.formatImageUrl(message.cover ?: ""),
                    contentDescription = "Message cover",
                    modifier = Modifier
                        .background(Color(0xFFEEEEEE), RoundedCornerShape(16.dp))
                        .fillMaxWidth(1f)
                        .then(if (coverHeight != null) Modifier.height(coverHeight.dp) else Modifier),
                    contentScale = ContentScale.FillWidth)
            }

            Spacer(
                modifier = Modifier
                    .height(12.dp)
            )

            Text(
                modifier = Modifier
                    .fillMaxWidth().padding(horizontal = 12.dp),
                text = message.title,
                color = textDefaultColor,
                fontSize = 14.sp,
                fontFamily = sourceHanMedium,
                lineHeight = 17.sp
            )
            Spacer(modifier = Modifier.height(4.dp))
            // A line height equal to the 10 sp font size keeps the time row tight under the title.
            Text(
                modifier = Modifier
                    .fillMaxWidth().padding(horizontal = 12.dp),
                text = timeDiffText,
                color = textTitleColor.copy(alpha = 0.4f),
                fontSize = 10.sp,
                fontFamily = sourceHanRegular,
                textAlign = TextAlign.Start,
                lineHeight = 10.sp
            )

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp)
            ) {
                // Text longer than four lines ends in an ellipsis, and the card shows no way to
                // expand it.
                Text(
                    text = message.description,
                    color = textDefaultColor,
                    fontSize = 12.sp,
                    fontFamily = sourceHanRegular,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 4
                )

                Spacer(modifier = Modifier.height(16.dp))
                // The button's action is the only path into onClick, because no modifier in this
                // card makes the card itself clickable.
                SystemMessageActionButton(
                    message = message,
                    onAction = { onClick() }
                )
            }
        }
    }
}
