/*
 * Builds the shared card layout used by the reward dialogs. The card has a full-width header image
 * with a round close button in its corner, caller-supplied content, a main pill button and an
 * optional secondary text link. Every tap target is optional: closeClick and confirmButtonClick
 * may both be null, and a target with no handler does nothing. The card draws no scrim or window
 * of its own. The caller places it inside whatever dialog it uses.
 */
package com.synelor.ducduc.ui.dialog

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.commonButtonColor
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * The card of the reward dialogs: a header picture ([painterId]) with a close button, the
 * [content], a main button labelled [textId] and, when [textId2] is given, a text link below it.
 * The main button runs [confirmButtonClick], or [closeClick] when there is none; the close button
 * and the link run [closeClick].
 */
@Composable
fun CommonDialogContent(
    @DrawableRes painterId: Int,
    confirmButtonClick: (() -> Unit)? = null,
    closeClick: (() -> Unit)? = null,
    content: @Composable () -> Unit,
    @StringRes textId: Int = R.string.check_in_now,
    @StringRes textId2: Int? = null,
) {
    // The card is a fixed 315dp wide and clipped to 24dp corners, so the header image's top
    // corners are rounded too.
    Column(
        modifier = Modifier
            .width(315.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(Color.White),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The close button sits in the Box over the header image's top-right corner rather than in
        // its own row.
        Box(modifier = Modifier.fillMaxWidth()) {
            Image(
                painter = painterResource(painterId),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )
            // A 28dp translucent circle inset by 12dp. When closeClick is null, tapping it does
            // nothing.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(12.dp)
                    .size(28.dp)
                    .background(Color.Black.copy(alpha = 0.2f), CircleShape)
                    .noEffectClickable { closeClick?.invoke() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = stringResource(R.string.close),
                    modifier = Modifier.size(18.dp),
                    tint = Color.White
                )
            }
        }
        // The 16dp arrangement spacing separates content, the main button and the link. It adds a
        // gap before the link only when textId2 is given.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            content()
            // With confirmButtonClick null and closeClick set, the main button closes. When both
            // are null, tapping it does nothing.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp)
                    .clip(RoundedCornerShape(22.dp))
                    .background(commonButtonColor)
                    .noEffectClickable { (confirmButtonClick ?: closeClick)?.invoke() },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(textId),
                    color = textMainColor,
                    fontSize = 16.sp,
                    fontFamily = sourceHanBold
                )
            }
            // The link is composed only for a non-null textId2 and runs closeClick, never
            // confirmButtonClick.
            textId2?.let {
                Text(
                    text = stringResource(it),
                    modifier = Modifier.noEffectClickable { closeClick?.invoke() },
                    color = textMainColor.copy(alpha = 0.5f),
                    fontSize = 14.sp,
                    fontFamily = sourceHanRegular
                )
            }
        }
    }
}
