/*
 * Builds the teen-mode settings page: a top bar with back navigation and a title, then one of
 * three panels chosen by a local string state. The main panel routes a tap to the password-setting
 * panel when teen mode is off, or to the close panel when it is on. Each panel's success callback
 * updates the local enabled flag and then passes the same value to the shared view model's
 * updateTeenModeConfig. The enabled flag is read once from the shared view model's config, and
 * leaving the screen triggers a teen-mode dialog check.
 */
package com.synelor.ducduc.ui.screens.settings.teenmode

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.theme.textDefaultColor

@Composable
fun TeenModeScreen(
    navController: NavController,
    topPadding : Dp = 0.dp,
    sharedViewModel: SharedViewModel = hiltViewModel()
) {
    // Panel selector that starts at "main" and is changed only by the main panel's tap callback;
    // any value other than the three handled strings shows nothing below the top bar.
    var teenModePanelAction by remember {mutableStateOf("main")}

    // Because this is remembered, it is read once when the screen enters composition, so later
    // changes to sharedViewModel.teenModeConfig do not refresh it; a null config counts as
    // disabled.
    var isEnable by remember{mutableStateOf(
        run {
            val config = sharedViewModel.teenModeConfig
            config != null && config.enable
        }
    )}

    // The Unit key makes this effect start once, and its onDispose runs only when the screen
    // leaves composition, so the check happens once on exit and not on every recomposition.
    DisposableEffect(Unit) {
        onDispose {
            //退出界面时强制再校验一遍
            DialogHelper.checkAndShowTeendModeDialogIfNeed()
        }
    }
    CommonLayout(showBottomBar = true) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xfff8f8f8)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(
                modifier = Modifier
                    .height(topPadding)
                    .fillMaxWidth()
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The back icon is 34dp square, and tapping it pops the current destination
                // through navigateUp.
                Image(
                    painter = painterResource(R.drawable.ic_top_back),
                    contentDescription = stringResource(R.string.go_back),
                    modifier = Modifier
                        .size(30.dp + 4.dp)
                        .clickable {
                            navController.navigateUp()
                        },
                )
                Text(
                    text = stringResource(R.string.title_teen_mode),
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontFamily = sourceHanBold,
                    lineHeight = 21.sp
                )
                // This empty box fills the right end of the row, so SpaceBetween puts the title
                // between it and the back icon.
                Box(Modifier.size(24.dp)) {

                }
            }

            // This sits directly in the column body, so it logs at error level every time the
            // column recomposes.
            Log.e("TeenModeScreen","isEnable "+isEnable)
            // Example: with isEnable false, a tap in the main panel sets "set_password"; on
            // success isEnable becomes true and the view model is updated, but these callbacks
            // never reset teenModePanelAction to "main".
            when (teenModePanelAction) {
                "main" -> TeenModeMainPanel(isEnable = isEnable, controller = navController, onClickPrivacyAccount = {
                    //如果没启动，只能去开启
                    val newAction = if (isEnable == false) "set_password" else "close"
                    teenModePanelAction = newAction
                })

                "set_password" -> TeenModeOpenPanel(
                    navController,
                    onSuccess = {
                        isEnable = true
                        sharedViewModel.updateTeenModeConfig(true)
                    }
                )

                "close" -> TeenModeClosePanel(
                    navController = navController,
                    onSuccess = {
                        isEnable = false
                        sharedViewModel.updateTeenModeConfig(false)
                    },
                )

                else -> {}
            }
        }
    }
}
