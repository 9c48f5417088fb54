package com.synelor.ducduc.ui.dialog

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.config.EnvironmentConfig
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel

@Composable
fun OppoMediaPrivacyDialog(
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {
    // An oversea build renders nothing here even while this flag is true.
    if ( dialogViewModel.oppoMediaPrivacyDialogVisible ) {
        val context = LocalContext.current
        context.apply {
            // Only shown for the domestic build
            if ( !EnvironmentConfig.isOversea ) {
                // Back press and outside taps are disabled and the dismiss callback does nothing,
                // so the user cannot close this dialog that way; it stays until
                // oppoMediaPrivacyDialogVisible turns false.
                Dialog(
                    onDismissRequest = {},
                    properties = DialogProperties(
                        dismissOnBackPress = false,
                        dismissOnClickOutside = false
                    ),
                ) {
                    Surface(
                        modifier = Modifier.width(300.dp),
                        shape = RoundedCornerShape(36.dp)
                    ) {
                        OppoMediaPrivacyDialogContent(sharedViewModel)
                    }
                }
            }
        }
    }
}
