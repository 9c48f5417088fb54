/*
 * Shows a first-launch privacy consent dialog and records the user's agreement in
 * SharedPreferences. When PrivacyScreen first enters composition, it checks the PrivateKey
 * preference file for PrivateEnableKey and queues the privacy dialog on DialogViewModel if that
 * key is absent. The dialog is drawn only while the model reports it visible and the build is not
 * an overseas one. Agreeing stores the key so later launches skip the queue, while declining
 * finishes the hosting Activity; either choice calls back so the model pops this dialog and checks
 * the next one. The agreement links open an in-app WebView route through the navigation
 * controller.
 */
package com.synelor.ducduc.ui.dialog

import android.app.Activity
import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.DucDucGlobalDialog
import com.synelor.ducduc.BuildConfig
import com.synelor.ducduc.R
import com.synelor.ducduc.config.EnvironmentConfig
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.LocalNavController
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.utils.navigateSafely

@Composable
fun PrivacyScreen(
    model: DialogViewModel = hiltViewModel()
) {

    val context = LocalContext.current

    val dialogVisible = model.privacyDialogVisible

    // Keyed on Unit, so the check runs once per entry into composition, not on every
    // recomposition. Only the key's presence is tested, so any stored value counts as already
    // answered.
    LaunchedEffect(Unit) {
        val preference = context.getSharedPreferences(PrivateKey, Context.MODE_PRIVATE)
        if (!preference.contains(PrivateEnableKey)) {
            model.pushNext(DucDucGlobalDialog.PRIVACY_DIALOG)
        }
    }

    // Both conditions must hold: on an overseas build nothing is drawn here, even after the dialog
    // was pushed and marked visible.
    if (dialogVisible && !EnvironmentConfig.isOversea()) {
        PrivacyDialog {
            // Hands the same dialog id pushed above back to the model once the user taps either
            // button.
            model.forcePopAndCheckNext(DucDucGlobalDialog.PRIVACY_DIALOG)
        }
    }

}


@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
@Composable
fun PrivacyDialog(
    model: SharedViewModel = hiltViewModel(),
    onDismissRequest: () -> Unit = {}
) {
    val context = LocalContext.current
    val navController = LocalNavController.current
    // 弹窗属性
    val properties = DialogProperties(
        dismissOnBackPress = false, dismissOnClickOutside = false
    )
    Dialog(
        onDismissRequest = {},
        properties = properties
    ) {
        Surface(modifier = Modifier.width(300.dp), shape = RoundedCornerShape(36.dp)) {
            PrivacyDialogContent(
                navController,
                context,
                mainViewModel = model,
                onDismissRequest = onDismissRequest
            )
        }
    }
}

/**
 * 隐私弹窗内容：说明要点、协议链接，以及“不同意 / 同意”。同意时记下已同意（[PrivateEnableKey]），
 * 不同意时关闭 Activity；两者都会调用 onDismissRequest。
 */
@Composable
private fun PrivacyDialogContent(
    navController: NavController?,
    context: Context,
    mainViewModel: SharedViewModel,
    onDismissRequest: () -> Unit
) {
    Column(
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "用户协议与隐私政策",
            fontSize = 16.sp,
            fontFamily = sourceHanBold,
            color = textDefaultColor
        )
        Spacer(Modifier.height(12.dp))
        // Each point is a row with a 24dp dot column followed by the text; both use a 22sp line
        // height, so the dot lines up with the first line of a wrapped item.
        listOf(
            "为向您提供发布、浏览、互动等服务，我们会按照协议收集和使用必要的信息；",
            "相册、相机等权限只在您使用相关功能时申请，您可以拒绝或随时在设置中关闭；",
            "未经您同意，我们不会向第三方提供您的个人信息。"
        ).forEach { item ->
            Row(verticalAlignment = Alignment.Top) {
                point()
                PlainText(item)
            }
        }
        Spacer(Modifier.height(8.dp))
        // FlowRow lets the sentence and its two link pieces wrap onto a new line when the 300dp
        // dialog is too narrow for them.
        FlowRow {
            PlainText(text = stringResource(R.string.agree_terms_privacy))
            UrlText(text = "用户协议", url = AGREEMENT_URL, navController = navController, color = Color(0xFF09B4FE))
            PlainText(text = stringResource(R.string.and))
            UrlText(text = "隐私政策", url = PRIVACY_URL, navController = navController, color = Color(0xFF09B4FE))
        }
        Spacer(Modifier.height(20.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFFEDEDED))
                    .clickable {
                        // The callback runs before finishing. If the context is not an Activity,
                        // the safe cast yields null and the dialog is only dismissed.
                        onDismissRequest()
                        (context as? Activity)?.finish()
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(text = "不同意", fontSize = 14.sp, fontFamily = sourceHanRegular, color = textDefaultColor)
            }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(Color(0xFFC5FF00))
                    .clickable {
                        // Writes the same file and key that PrivacyScreen checks. apply() updates
                        // the in-memory preferences at once and saves to disk in the background.
                        context.getSharedPreferences(PrivateKey, Context.MODE_PRIVATE)
                            .edit().putBoolean(PrivateEnableKey, true).apply()
                        onDismissRequest()
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(text = "同意", fontSize = 14.sp, fontFamily = sourceHanBold, color = textDefaultColor)
            }
        }
    }
}

/**
 * BuildConfig fields are compile-time constants, which is what allows these to be declared const.
 */
private const val AGREEMENT_URL = BuildConfig.AGREEMENT_URL
private const val PRIVACY_URL = BuildConfig.PRIVACY_URL

@Preview(showBackground = true)
@Composable
private fun point() {
    Row(
        modifier = Modifier.width(24.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top
    ) {
        Text(
            text = "·", fontSize = 14.sp, fontFamily = sourceHanBold, lineHeight = 22.sp
        )
    }


}

@Composable
fun PlainText(text: String) {
    Text(
        text = text, fontSize = 12.sp, fontFamily = sourceHanRegular, lineHeight = 22.sp
    )

}


@Preview(showBackground = true)
@Composable
fun UrlText(
    text: String = "测试",
    url: String = "https://www.baidu.com",
    navController: NavController? = null,
    color: Color? = null,
) {
    // Wraps the label in book-title brackets, so "隐私政策" is shown as "《隐私政策》".
    val engText = "《$text》"
    Text(
        text = engText, modifier = Modifier.clickable {
            // For example, this builds "WebView?uri=<url>&title=用户协议". The tap does nothing when
            // navController is null, as with the preview defaults.
            navController?.navigateSafely("WebView?uri=$url&title=$text")
        }, color = color ?: textDefaultColor, fontSize = 12.sp, fontFamily = sourceHanRegular, lineHeight = 22.sp
    )

}

/**
 * Preferences file name shared by the first-launch check and the agree button; renaming it makes
 * earlier consent invisible, so the dialog shows again.
 */
const val PrivateKey = "PrivateEnable"

/**
 * Key whose presence marks consent as given; changing it also brings the dialog back for users who
 * already agreed.
 */
const val PrivateEnableKey = "Enable"
