/*
 * Provides two confirm dialogs that share one card layout and one button style. Both return early
 * when show is false, so the caller keeps visibility in its own state and closes a dialog by
 * passing false; no callback here hides it. DialogCard stacks an optional title and text above a
 * row, and each dialog fills that row with its buttons. DialogButton splits the row's width evenly
 * by weight. CustomDialog puts cancel on the left and confirm on the right, while CustomDialog2
 * puts confirm first and can drop it.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * A confirm dialog with a title and/or text, a cancel and a confirm button. [onDismiss] runs on
 * back or a tap outside (unless not [dialogDismissible]), [onCancel] on the cancel button; both
 * leave closing to the caller. A button that is not enabled is dimmed and ignores taps.
 */
@Composable
fun CustomDialog(
    show: Boolean,
    title: String? = null,
    text: String? = null,
    confirmButtonText: String = stringResource(R.string.confirm),
    dismissButtonText: String = stringResource(R.string.cancel),
    onDismiss: () -> Unit = {},
    onCancel: () -> Unit = onDismiss,
    onConfirm: () -> Unit,
    confirmEnabled: Boolean = true,
    dismissEnabled: Boolean = true,
    dialogDismissible: Boolean = true,
) {
    // Composing nothing removes the dialog window once show turns false.
    if (!show) return
    // With dialogDismissible false, both back and outside taps are switched off, so neither
    // gesture reaches onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = dialogDismissible,
            dismissOnClickOutside = dialogDismissible
        )
    ) {
        DialogCard(title, text) {
            // onCancel defaults to onDismiss, so without its own handler the cancel button acts
            // like back.
            DialogButton(dismissButtonText, primary = false, enabled = dismissEnabled, onClick = onCancel)
            Spacer(modifier = Modifier.width(20.dp))
            DialogButton(confirmButtonText, primary = true, enabled = confirmEnabled, onClick = onConfirm)
        }
    }
}

/**
 * The same card with its buttons given by text; the left (confirm) button can be left out with
 * [hasLeftBtn] false, the right one always cancels.
 */
@Composable
fun CustomDialog2(
    title: String?,
    show: Boolean,
    message: String?,
    cancelText: String,
    confirmText: String,
    onDismiss: () -> Unit,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    hasLeftBtn: Boolean = true,
) {
    if (!show) return
    // Default dialog properties here, so back and an outside tap both reach onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        DialogCard(title, message) {
            // Without the left button, cancel is the only weighted child and takes the whole row.
            if (hasLeftBtn) {
                DialogButton(confirmText, primary = true, onClick = onConfirm)
                Spacer(modifier = Modifier.width(20.dp))
            }
            DialogButton(cancelText, primary = false, onClick = onCancel)
        }
    }
}

@Composable
private fun DialogCard(
    title: String?,
    text: String?,
    buttons: @Composable RowScope.() -> Unit,
) {
    // Modifier order matters: the outer 10dp padding keeps the card off the dialog edges, the
    // white rounded background comes next, and the inner padding places the text 20dp inside the
    // card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp)
            .background(Color.White, RoundedCornerShape(24.dp))
            .padding(start = 20.dp, end = 20.dp, top = 25.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        title?.let {
            Text(text = it, color = textMainColor, fontSize = 16.sp, fontFamily = sourceHanBold, textAlign = TextAlign.Center)
        }
        text?.let {
            Text(text = it, color = textMainColor, fontSize = 14.sp, fontFamily = sourceHanRegular, textAlign = TextAlign.Center)
        }
        // Under spacedBy(16dp), this 4dp spacer plus two gaps places the buttons 36dp below the
        // text, while the title and text stay 16dp apart.
        Spacer(modifier = Modifier.height(4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            content = buttons
        )
    }
}

/**
 * Each button takes an equal share of the row and is 36dp tall with 18dp corners, so its ends are
 * fully round. When disabled it is drawn at half alpha, and enabled is passed on to the click
 * modifier.
 */
@Composable
private fun RowScope.DialogButton(text: String, primary: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    // 主按钮为荧光绿底色，次按钮为白底描边
    Box(
        modifier = Modifier
            .weight(1f)
            .alpha(if (enabled) 1f else 0.5f)
            .height(36.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(if (primary) Color(0xffc5ff00) else Color.White)
            .border(
                0.3.dp,
                if (primary) Color(0xff90c206).copy(alpha = 0.5f) else textMainColor.copy(alpha = 0.5f),
                RoundedCornerShape(18.dp)
            )
            .noEffectClickable(enabled) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // The label colour is the same for primary and secondary buttons; only the fill and border
        // differ.
        Text(text = text, color = textMainColor, fontSize = 14.sp, fontFamily = sourceHanBold)
    }
}
