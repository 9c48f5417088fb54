/*
 * Shows a blocking progress dialog while showDialog is true. Back press and taps outside are both
 * turned off, so the only way to close it is for the caller to recompose with showDialog false.
 */
package com.synelor.ducduc.ui.screens.magicpublish

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.synelor.ducduc.ui.theme.AppTheme
import com.synelor.ducduc.ui.theme.SecondaryTextColor

@Composable
fun PublishingDialog(
    showDialog: Boolean,
) {
    // When false nothing is composed, so a dialog that was showing leaves the screen on the next
    // recomposition.
    if (showDialog) {
        // The empty onDismissRequest is never reached while both dismiss flags below are false.
        Dialog(
            onDismissRequest = { },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        ) {
            // The translucent white backdrop fills whatever space the dialog window gives it, with
            // the spinner and text centred in it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White.copy(alpha = 0.8f))
                    .padding(16.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // The spinner is indeterminate, so it gives no progress value, only that work is
                // still running.
                CircularProgressIndicator(
                    modifier = Modifier.size(64.dp),
                    color = AppTheme.colors.primary,
                    strokeWidth = 3.dp
                )

                Text(
                    text = "Publishing...",
                    style = MaterialTheme.typography.bodyLarge,
                    color = AppTheme.colors.primary,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(top = 16.dp)
                )

                // This secondary hint uses the muted text colour so it reads below the primary
                // "Publishing..." label.
                Text(
                    text = "This may take a moment",
                    style = MaterialTheme.typography.labelMedium,
                    color = SecondaryTextColor,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }
    }
}
