/*
 * Shows a blocking explanation before media-library access and reports the user's choice.
 * OppoMediaPrivacyDialog reads the visibility flag from DialogViewModel and, outside oversea
 * builds, hosts OppoMediaPrivacyDialogContent in a fixed-width rounded surface. Both content
 * buttons call SharedViewModel.closeVivoMediaPrivacyDialog, differing only in the accepted
 * argument. Hiding the dialog therefore depends on oppoMediaPrivacyDialogVisible turning false
 * after that call, since nothing in this file writes the flag.
 */
package com.synelor.ducduc.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.config.EnvironmentConfig
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * Both view models default to hiltViewModel(), so callers can omit them, or pass instances to
 * share state they already hold.
 */
@Composable
fun OppoMediaPrivacyDialog(
    sharedViewModel: SharedViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel()
) {
    // The dialog is composed only while this flag is true; when it turns false the Dialog leaves
    // composition and its window closes.
    if ( dialogViewModel.oppoMediaPrivacyDialogVisible ) {
        val context = LocalContext.current
        context.apply {
            // Only shown for the domestic build
            if ( !EnvironmentConfig.isOversea() ) {
                // onDismissRequest is empty, and back-press and outside-tap dismissal are both
                // disabled, so the only ways out are the two buttons.
                Dialog(
                    onDismissRequest = {},
                    properties = DialogProperties(
                        dismissOnBackPress = false,
                        dismissOnClickOutside = false
                    ),
                ) {
                    // Width is fixed at 300 dp regardless of screen size, while height wraps the
                    // content.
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

/**
 * 媒体权限隐私说明：拒绝或同意都关闭弹窗，同意时记住本次点击位置的授权（见 closeVivoMediaPrivacyDialog）。
 */
@Composable
private fun OppoMediaPrivacyDialogContent(sharedViewModel: SharedViewModel) {
    // Children are centered horizontally, so the title is centered and the body text wraps within
    // the 20 dp side padding.
    Column(
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "媒体访问隐私说明",
            fontSize = 16.sp,
            fontFamily = sourceHanBold,
            color = textDefaultColor
        )
        Spacer(Modifier.height(12.dp))
        // The message joins a literal prefix, a localized resource string and a literal suffix, so
        // only the middle part follows the device locale.
        Text(
            text = "为了选择图片、视频用于发布和创作，需要访问您的相册。" +
                    stringResource(R.string.upload_content_may_involve_privacy_or_sensitive_info) +
                    "，请确认已获得相关授权后再继续。",
            fontSize = 12.sp,
            lineHeight = 20.sp,
            fontFamily = sourceHanRegular,
            color = textDefaultColor
        )
        Spacer(Modifier.height(20.dp))
        // Each button box has weight 1f, so the two split the row evenly: 300 dp minus 40 dp of
        // padding minus the 12 dp gap leaves 248 dp, which gives 124 dp each.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Cancel passes accepted = false but goes through the same close call as confirm.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFFEDEDED))
                    .clickable { sharedViewModel.closeVivoMediaPrivacyDialog(accepted = false) },
                contentAlignment = Alignment.Center
            ) {
                Text(text = stringResource(R.string.cancel), fontSize = 14.sp, fontFamily = sourceHanRegular, color = textDefaultColor)
            }
            // Confirm passes accepted = true to the same close call.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFFC5FF00))
                    .clickable { sharedViewModel.closeVivoMediaPrivacyDialog(accepted = true) },
                contentAlignment = Alignment.Center
            ) {
                Text(text = stringResource(R.string.confirm), fontSize = 14.sp, fontFamily = sourceHanBold, color = textDefaultColor)
            }
        }
    }
}
