/*
 * Shows an app-update prompt driven by DialogViewModel state. UpdateDialog reads the pending
 * update content and its visibility flag, and returns early when there is nothing to show.
 * Otherwise it reports the display, records the version and renders UpdateContentV2 inside a
 * Dialog. UpdateContentV2 is a stateless layout that hands taps back through onClose and onUpdate.
 * A forced update hides the close button and keeps the dialog open after the store is opened;
 * otherwise either action pops it through forcePopAndCheckNext.
 */
package com.synelor.ducduc.feature.upgrade

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.R
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.rubikRegular
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textHightLightColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.utils.AppStoreUtils

/**
 * Both view models default to Hilt-provided instances, so callers normally pass nothing.
 */
@Composable
fun UpdateDialog(sharedViewModel: SharedViewModel = hiltViewModel<SharedViewModel>(),dialogViewModel: DialogViewModel = hiltViewModel()) {
    val updateVersionContent = dialogViewModel.updateVersionDialogContent
    val visible=dialogViewModel.updateVersionDialogVisible
 // The early return comes before both LaunchedEffect calls, so reporting and the version flag
 // happen only when the dialog really composes with content.
 if(!visible||updateVersionContent==null) return
    val context = LocalContext.current
    // After the null check above, these safe calls never meet a null updateVersionContent; only
    // its fields may still be null.
    val updateUrl = updateVersionContent?.path
    val updateVersion = updateVersionContent?.version
    val updateDescription = updateVersionContent?.description
    // Comparing with true means a null forced value counts as an optional update.
    val isForceUpdate = updateVersionContent?.forced == true
    // Keyed on Unit, this runs once each time the dialog enters composition, not on every
    // recomposition. Hiding and showing it again reports again.
    LaunchedEffect(Unit) {
        sharedViewModel.reportDialogDisplay("version_update")
    }
    LaunchedEffect(Unit) {
        // Nothing is written when the version is null or when getInstance() returns null.
        updateVersion?.let { StateRepository.getInstance()?.setVersionUpdateFlag(it) }
    }

    // The empty onDismissRequest ignores back presses and outside taps. The close icon and the
    // update button are the only ways to act on the dialog.
    Dialog(onDismissRequest = {}) {
        UpdateContentV2(
            updateUrl = updateUrl ?: "",
            version = updateVersion ?: "",
            isForceUpdate = isForceUpdate,
            description = updateDescription,
            onClose = {dialogViewModel.forcePopAndCheckNext(DucDucGlobalDialog.UPDATE_VERSION_DIALOG)},
            onUpdate = {
                AppStoreUtils.goToAppStore(context)
                // A forced update keeps the dialog on screen
                if(!isForceUpdate){
                    dialogViewModel.forcePopAndCheckNext(DucDucGlobalDialog.UPDATE_VERSION_DIALOG)
                }
            })
    }
}

/**
 * Sample text with a placeholder version and a long description, used to check wrapping in the IDE
 * preview.
 */
@Preview
@Composable
private fun UpdateContentV2Preview() {
    Box(modifier = Modifier.padding(60.dp)) {

        UpdateContentV2(
            version = "2.XX.XX",
            isForceUpdate = false,
            description = "魔法兔进化啦！\n点点 emoji 就能让作品内容实时动起来啦！就能让作品内容实时动起来啦就能让作品内容实时动起来啦就能让作品内容实时动起来啦")
    }
}

/**
 * Holds no state of its own. Every action goes through the nullable callbacks, so with null
 * callbacks the taps do nothing.
 */
@Composable
fun UpdateContentV2(
    updateUrl: String? = "",
    version: String,
    isForceUpdate: Boolean = false,
    description: String? = null,
    onClose: (() -> Unit)? = null,
    onUpdate: (() -> Unit)? = null
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, end = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // FillWidth scales the banner to the column width and lets its height follow the image's
        // aspect ratio.
        Image(
            painter = painterResource(R.drawable.bg_dialog_top_upgrade),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth,
        )

        // Only the bottom corners are rounded, so the white card meets the banner's lower edge
        // with a straight join.
        Column(
            modifier = Modifier
                .background(
                    color = Color.White,
                    RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomEnd = 24.dp, bottomStart = 24.dp)
                )
                .padding(horizontal = 20.dp, vertical = 10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.padding(bottom = 10.dp)
            ) {
                // With maxLines 1 and Visible overflow, a long title is not ellipsized.
                Text(
                    text = stringResource(R.string.new_version_found),
                    color = textMainColor,
                    fontSize = 16.sp,
                    fontFamily = rubikSemiBold,
                    lineHeight = 22.sp,
                    overflow = TextOverflow.Visible,
                    maxLines = 1,
                )
                Text(
                    text = "V$version",
                    color = textHightLightColor,
                    fontSize = 16.sp,
                    fontFamily = rubikSemiBold,
                    lineHeight = 22.sp,
                    overflow = TextOverflow.Visible,
                    maxLines = 1,
                )
                // A null description shows as empty text. There is no maxLines, so long text wraps
                // and grows the card.
                Text(
                    text = description ?: "",
                    color = Color.Black.copy(alpha = 0.9f),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W400,
                    fontFamily = rubikRegular,
                    lineHeight = 24.sp
                )

            }

            // clip comes before background so the fill follows the rounded shape.
            // noEffectClickable comes after fillMaxWidth, so the whole button width takes the tap.
            Box(
                modifier = Modifier
                    .height(48.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(Color(0xFFC5FF00))
                    .border(0.3.dp, Color(0xFF90C206).copy(alpha = 0.5f), RoundedCornerShape(25.dp))
                    .fillMaxWidth()
                    .noEffectClickable(onClick = {
                        onUpdate?.invoke()
                    }),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.update_now),
                    color = textMainColor,
                    fontSize = 14.sp,
                    fontFamily = sourceHanBold,
                )
            }
        }
        // The close icon exists only for optional updates. This matches UpdateDialog, which also
        // keeps a forced dialog open after onUpdate.
        if (!isForceUpdate) {
            // offset shifts the icon 10dp down when drawn without changing the space the Column
            // reserves for it.
            Box(
                modifier = Modifier
                    .offset(y = 10.dp)
                    .size(24.dp)
                    .noEffectClickable(onClick = {
                        onClose?.invoke()
                    }),
            ) {
                Icon(
                    modifier = Modifier.size(24.dp),
                    tint = Color.White,
                    painter = painterResource(R.drawable.checkin_close_svg),
                    contentDescription = stringResource(R.string.close)
                )
            }
        }
    }
}
