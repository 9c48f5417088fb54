/*
 * Draws a permission explanation card near the top of the screen, with a bold title over a smaller
 * description. They sit in a white rounded panel that spans the screen width less 16 dp on each
 * side. The caller decides visibility, and the shown card is handed to OverlayDialog with top and
 * horizontal-centre gravity.
 */
package com.synelor.ducduc.ui.dialog

import android.view.Gravity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import com.synelor.ducduc.ui.components.atoms.OverlayDialog
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.theme.textDefaultColor

@Composable
fun PermissionExplanationDialog(
    title: String,
    description: String,
    visible: Boolean,
    onDismiss: (() -> Unit)? = null,
) {
    // Returning early drops the overlay from composition entirely instead of animating it out, so
    // OverlayDialog is only ever given visible = true.
    if (!visible) return
    // One value serves as the corner radius, the side inset, the title's top padding and the
    // description's bottom padding.
    val maxPadding = 16.dp
    val screenWidth = LocalConfiguration.current.screenWidthDp
    OverlayDialog(
        visible = true,
        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL,
        onDismiss = {}
    ) {
        // Width is the screen width minus two insets, e.g. a 360 dp screen gives 360 - 32 = 328
        // dp, leaving a 16 dp margin per side.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(maxPadding))
                .background(Color.White)
                .width(screenWidth.dp - 2 * maxPadding),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Only the title gets top padding and only the description bottom padding, so with the
            // 6 dp spacing the panel has 16 dp above and below the text.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = maxPadding)
                    .padding(top = maxPadding),
                text = title,
                color = textDefaultColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = sourceHanMedium,
                textAlign = TextAlign.Start,
            )

            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = maxPadding)
                    .padding(bottom = maxPadding),
                text = description,
                color = textDefaultColor,
                fontSize = 12.sp,
                fontFamily = sourceHanRegular,
            )
        }
    }
}
