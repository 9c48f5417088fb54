/*
 * Shows the failure dialog for a magic-publish attempt. It contains a fixed error heading, the
 * supplied message in quotes, two images side by side and one or two action buttons. The
 * composable holds no state, and every action goes out through its two callbacks. The canWaiting
 * flag chooses between a two-button row and a single button. The make flag sets the label and icon
 * of the main button, and that button calls onMakeAgain in both layouts, even when it is labelled
 * for archiving.
 */
package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.urlPrefix

/**
 * Private, so it can only be called from this file. With the defaults (canWaiting false, make
 * true), a caller that passes just a message and the two callbacks gets a single "MAKE AGAIN"
 * button with the brush icon.
 */
@Composable
private fun FailedReasonView(
    message: String?,
    canWaiting: Boolean = false,
    onDismiss: () -> Unit,
    onMakeAgain: () -> Unit,
    make: Boolean = true
) {
    // The same onDismiss is given to VDDialog and, in the waiting layout, to the "WAIT MORE"
    // button, so both paths run one handler.
    VDDialog(onDismiss = onDismiss) {
        Box(
            modifier = Modifier
                .padding(horizontal = 36.dp)
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Trimming both ends of the line height drops the extra space above the first line
                // and below the last, so the 70dp top padding is measured from the glyphs.
                Text(
                    modifier = Modifier.padding(top = 70.dp),
                    text = "CONNECTION ERROR",
                    fontFamily = Magic,
                    style = TextStyle(
                        lineHeightStyle = LineHeightStyle(
                            alignment = LineHeightStyle.Alignment.Center,
                            trim = LineHeightStyle.Trim.Both
                        ),
                        fontSize = 24.sp,
                        color = Color(0xFFFFFFFF),
                    )
                )
                Spacer(modifier = Modifier.height(14.dp))
                // A null message shows a fixed fallback text, and either text is wrapped in
                // literal quotes. With minLines and maxLines both 3, the block is always three
                // 28sp lines tall (84sp), so the layout below does not shift, and text past the
                // third line is not shown.
                Text(
                    modifier = Modifier
                        .fillMaxWidth(),
                    text = "\"${message ?: "MAGIC PUBLISH ERROR with no message"}\"",
                    fontSize = 18.sp,
                    color = Color(0xFFDCBFFF),
                    fontWeight = FontWeight.W600,
                    textAlign = TextAlign.Center,
                    lineHeight = 28.sp,
                    minLines = 3,
                    maxLines = 3
                )
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 36.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // Both 100dp images sit next to each other with no spacer, centred as a pair
                    // in the row.
                    DucDucImage(
                        modifier = Modifier.size(100.dp),
                        url = "https://images.example/uploads/error_left.png"
                    )
                    DucDucImage(
                        modifier = Modifier.size(100.dp),
                        url = "https://images.example/uploads/error_right.png"
                    )
                }
                if (canWaiting) {
                    // The row takes 70% of the width, and the two weight-1 buttons share what is
                    // left after the 8dp gap. For example, with 300dp available the row is 210dp
                    // and each button is 101dp.
                    Row(modifier = Modifier.fillMaxWidth(.70f)) {
                        DDButton(
                            modifier = Modifier.weight(1f),
                            mainText = "Wait more".uppercase()
                        ) {
                            onDismiss()
                        }
                        Box(modifier = Modifier.width(8.dp))
                        DDButton(
                            modifier = Modifier.weight(1f),
                            mainText = if (make) "Make again".uppercase() else "Archived publish".uppercase(),
                            rightIcon = if (make) painterResource(R.drawable.dduc_mini_brush) else painterResource(
                                R.drawable.dduc_archive_icon
                            )
                        ) {
                            onMakeAgain()
                        }
                    }
                    // This bottom gap is 94dp, while the single-button branch uses 64dp.
                    Spacer(modifier = Modifier.height(94.dp))
                } else {
                    // The single button spans the same 70% as the two-button row, so the main
                    // action keeps its overall width in both layouts.
                    DDButton(
                        modifier = Modifier.fillMaxWidth(.70f),
                        mainText = if (make) "Make again".uppercase() else "Archived publish".uppercase(),
                        rightIcon = if (make) painterResource(R.drawable.dduc_mini_brush) else painterResource(
                            R.drawable.dduc_archive_icon
                        )
                    ) {
                        onMakeAgain()
                    }
                    Spacer(modifier = Modifier.height(64.dp))
                }

            }
        }
    }
}
