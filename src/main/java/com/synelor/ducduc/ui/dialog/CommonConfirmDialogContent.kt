/*
 * Builds the body of a confirmation dialog: a white card with rounded corners, centred in a
 * full-width column with 30dp side margins. The card stacks an optional title, then either
 * caller-supplied content or a plain message, then a row of buttons. The confirm button is always
 * drawn, and a cancel button is added only when a cancel label resource is passed. Taps only
 * forward to the optional callbacks, so closing the dialog is up to the caller.
 */
package com.synelor.ducduc.ui.dialog

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * cancelTextRes uses -1 to mean "no cancel button". Any other value, and confirmTextRes, reaches
 * stringResource, so it must be a real string resource id.
 */
@Composable
fun CommonConfirmDialogContent(
    onConfirm: (() -> Unit)? = null,
    onCancel: (() -> Unit)? = null,
    content: @Composable (() -> Unit)? = null,
    title: String? = null,
    message: String? = null,
    @StringRes confirmTextRes: Int = R.string.confirm,
    @StringRes cancelTextRes: Int = -1
) {

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(start = 30.dp, end = 30.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .background(color = Color.White, RoundedCornerShape(24.dp))
                .padding(start = 20.dp, end = 20.dp, top = 10.dp, bottom = 10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The top spacer belongs to the title. Without a title, the card starts with its 10dp
            // padding followed directly by the 25dp spacer below.
            if (title != null) {
                Spacer(modifier = Modifier.height(15.dp))
                Text(
                    text = title,
                    color = textMainColor,
                    fontSize = 16.sp,
                    fontFamily = sourceHanBold
                )
            }

            Spacer(modifier = Modifier.height(25.dp))

            // Content wins over message, so a message passed together with content is never shown.
            // With neither, the two 25dp spacers meet and leave a 50dp gap above the buttons.
            if (content != null) {
                content()
            } else if (message != null) {
                Text(
                    text = message,
                    color = textMainColor,
                    fontSize = 14.sp,
                    fontFamily = sourceHanBold
                )
            }

            Spacer(modifier = Modifier.height(25.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A cancel button is shown only when a label resource is given
                if (cancelTextRes != -1) {
                    // The 18dp clip on a 36dp height gives a pill shape. The weight shares the
                    // row's width with the confirm button.
                    Box(
                        modifier = Modifier
                            .height(36.dp)
                            .clip(RoundedCornerShape(18.dp))
                            .background(Color.White)
                            .border(
                                0.3.dp,
                                color = textMainColor.copy(alpha = 0.5f),
                                RoundedCornerShape(19.dp)
                            )
                            .weight(1f)
                            .noEffectClickable { onCancel?.invoke() },
                        contentAlignment = Alignment.Center
                    ) {
                        // This is reached only when cancelTextRes is not -1, so the sentinel never
                        // goes to stringResource.
                        Text(
                            text = stringResource(cancelTextRes),
                            color = textMainColor,
                            fontSize = 14.sp,
                            fontFamily = sourceHanBold
                        )
                    }
                }
                // This spacer sits outside the cancel check, so without a cancel button the
                // confirm button takes the full row width minus a 20dp gap on its left.
                Spacer(modifier = Modifier.width(20.dp))
                // With both buttons at weight 1f, each gets half of the row width less 20dp; for
                // example, a 300dp row gives two 140dp buttons. A tap does nothing when onConfirm
                // is null.
                Box(
                    modifier = Modifier
                        .height(36.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .background(Color(0xffc5ff00))
                        .border(
                            0.3.dp,
                            color = Color(0xff90c206).copy(alpha = 0.5f),
                            RoundedCornerShape(19.dp)
                        )
                        .weight(1f)
                        .noEffectClickable { onConfirm?.invoke() },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = stringResource(confirmTextRes),
                        color = textMainColor,
                        fontSize = 14.sp,
                        fontFamily = sourceHanBold
                    )
                }
            }
        }
    }
}
