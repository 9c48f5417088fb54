/*
 * Renders a system message as a rounded white card with an optional cover image, a centered title,
 * a description cut to four lines and an action button. The button's callback starts the message's
 * action on this composable's coroutine scope and then calls popNext on the dialog view model. The
 * view models default to instances obtained through Hilt unless the caller passes its own.
 */
package com.synelor.ducduc.ui.dialog.systemmessage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.SystemMessage
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.screens.message.interact.formatTimeDifference
import com.synelor.ducduc.ui.screens.message.system.SystemMessageActionButton
import com.synelor.ducduc.ui.screens.message.system.SystemMessageActionHandler
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.utils.MediaLoader
import kotlinx.coroutines.launch

@Composable
fun SystemMessageDialogContent(
    navController: NavController,
    message: SystemMessage,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    messageViewModel: MessageViewModel = hiltViewModel(),
    navigateViewModel: NavigateViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {
    // This scope is cancelled when this content leaves composition, so coroutines launched from it
    // run only while the card is composed.
    val coroutineScope = rememberCoroutineScope()
    val formattedDate = formatTimeDifference(message.timestamp)
    // Used both for the card's side padding and for the cover width below, so changing it keeps
    // the two in step.
    val horizontalPadding = 35.dp

    // Padding comes before background, so the white rounded fill sits inside the 35dp side
    // margins. The clip comes last, so the children, including a square-cornered cover, are cut to
    // the same 35dp rounded shape.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = horizontalPadding, top = 12.dp, end = horizontalPadding, bottom = 0.dp)
            .background(Color.White, RoundedCornerShape(35.dp))
            .clip(RoundedCornerShape(35.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部封面图片
            message.cover?.let {
                // Works from the configured screen width in dp minus the padding on both sides,
                // not from the card's measured width, and yields a Float because the padding value
                // is a Float.
                val coverWidth = LocalConfiguration.current.screenWidthDp - (horizontalPadding.value * 2)
                // Keeps the cover at the image's aspect ratio across the card's inner width. For
                // example, a 360dp screen minus 2 × 35dp gives 290dp, and a 1080×720 cover gives
                // 290 × 720 / 1080 ≈ 193dp. Without both dimensions the cover keeps the image's
                // own height.
                val coverHeight = message.coverHeight?.let { h ->
                    message.coverWidth?.let { w -> coverWidth * h / w }
                }
                // FillWidth scales the image to the card's width. When a height was computed, the
                // box is fixed to the cover's ratio. Otherwise the height follows the scaled
                // image. The grey background shows wherever the image does not cover the box.
                DucDucImage(
                    url = MediaLoader.formatImageUrl(message.cover ?: ""),
                    contentDescription = "Message cover",
                    modifier = Modifier.background(Color(0xFFEEEEEE))
                        .fillMaxWidth()
                        .then(if (coverHeight != null) Modifier.height(coverHeight.dp) else Modifier),
                    contentScale = ContentScale.FillWidth
                )
            }
            // Added even when there is no cover, so the title always has a 12dp gap above it.
            Spacer(modifier = Modifier.height(12.dp))
            // 标题
            Text(
                text = message.title,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                color = textDefaultColor,
                fontSize = 16.sp,
                fontFamily = sourceHanMedium,
                textAlign = TextAlign.Center,
                lineHeight = 16.sp,
            )

            Spacer(modifier = Modifier.height(4.dp))
            // 描述文字
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // With four lines at a 20sp line height, the description area grows to at most
                // about 80sp of text. A longer description ends in an ellipsis, which keeps the
                // card's height bounded.
                Text(
                    text = message.description,
                    modifier = Modifier.fillMaxWidth(),
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontFamily = sourceHanRegular,
                    textAlign = TextAlign.Center,
                    lineHeight = 20.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 4
                )
                Spacer(modifier = Modifier.height(20.dp))

                // Keyed on everything the lambda captures. The same callback instance is reused
                // across recompositions and is rebuilt only when one of these changes, so it never
                // calls with a stale message or controller.
                val onClick = remember(coroutineScope, message, sharedViewModel, navController, dialogViewModel) {
                    {
                        // launch returns at once. The handler runs as separate coroutine work, and
                        // the popNext call below runs immediately without waiting for it to
                        // finish.
                        coroutineScope.launch {
                            SystemMessageActionHandler.handleMessage(
                                message,
                                sharedViewModel,
                                navController
                            )
                        }
                        dialogViewModel.popNext()
                    }
                }
                SystemMessageActionButton(message, onClick, 48.dp)
            }


        }
    }
}
