/*
 * Builds a settings page in Jetpack Compose: a top bar with a back image and a title, a rounded
 * white card of navigation rows, and a logout button pinned to the bottom. SettingItem draws each
 * row from a title, a drawable id and a click callback, and the screen passes callbacks that call
 * navigateSafely with a route string. The language row appears only while the collected
 * supportedLanguages list has more than one entry. Logout resets state in three view models and a
 * repository singleton, then navigates to "Recommend".
 */
package com.synelor.ducduc.ui.screens.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import com.synelor.ducduc.R
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.ui.NavigateViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.rememberLanguageState
import com.synelor.ducduc.ui.tutorial.TutorialViewModel
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.utils.navigateSafely

/**
 * The hiltViewModel() defaults resolve view models through Hilt when the caller passes none.
 * topPadding is height reserved above the title bar, and the default of 0.dp leaves no gap.
 */
@Composable
fun SettingsScreen(
    navController: NavController,
    topPadding: Dp = 0.dp,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    navigateViewModel: NavigateViewModel = hiltViewModel(),
    tutorialViewModel: TutorialViewModel = hiltViewModel(),
) {
    val langState = rememberLanguageState()
    // collectAsState exposes the flow as Compose state, and the delegate reads its current value,
    // so a new emission recomposes the screen and re-runs the size check on the language row.
    val supportedLanguages by langState.supportedLanguages.collectAsState()

    CommonLayout {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF8F8F8))
        ) {
            // 顶部标题
            Spacer(
                modifier = Modifier
                    .height(topPadding)
                    .fillMaxWidth()
            )
            // With SpaceBetween the three children get equal gaps. The back image is 34dp and the
            // trailing box is 24dp, so the title's center sits (34 - 24) / 2 = 5dp right of the
            // row's center.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 返回按钮
                Image(
                    painter = painterResource(id = R.drawable.ic_top_back),
                    contentDescription = stringResource(R.string.go_back),
                    modifier = Modifier
                        .size(34.dp)
                        .clickable { navController.navigateUp() }
                )

                Text(
                    text = stringResource(R.string.settings),
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontFamily = sourceHanBold,
                    lineHeight = 21.sp
                )

                // This empty box has no content and only fills the third slot of the SpaceBetween
                // row, which keeps the title in the middle area.
                Box(Modifier.size(24.dp)) {}
            }

            // 设置项列表
            Spacer(modifier = Modifier.height(16.dp))
            // clip comes before background, so the white fill and the click ripples of the rows
            // inside are cut to the 16dp corners.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.White)
            ) {
                // Each callback runs only on tap. The route strings must match destinations in the
                // navigation graph for navigateSafely to reach them.
                SettingItem(stringResource(R.string.account_security), R.drawable.icon_account_security) {
                    navigateSafely(navController, "account_security")
                }
                SettingItem(stringResource(R.string.notifications), R.drawable.icon_notification_settings) {
                    navigateSafely(navController, "notification_settings")
                }

                // 仅在支持多语言时显示语言设置入口
                if (supportedLanguages.size > 1) {
                    SettingItem(stringResource(R.string.language_settings), R.drawable.icon_notification_settings) {
                        navigateSafely(navController, "language_setting")
                    }
                }

                // The rows keep the order written here, and the language row, when shown, sits
                // between notifications and contact us.
                SettingItem(stringResource(R.string.contact_us), R.drawable.icon_contact_us) {
                    navigateSafely(navController, "contact_us")
                }
                SettingItem(stringResource(R.string.about_22duck), R.drawable.icon_about) {
                    navigateSafely(navController, "about")
                }
                SettingItem(stringResource(R.string.title_teen_mode), R.drawable.ic_teen_mode) {
                    navigateSafely(navController, "teen_mode")
                }
            }

            // Inside the outer Column this child gets only the height left below the card, and
            // Arrangement.Bottom pushes the logout button to the bottom of that space.
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // 退出登录按钮
                Row(
                    modifier = Modifier
                        .height(50.dp)
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .clip(RoundedCornerShape(48.dp))
                        .border(
                            1.dp,
                            Color(0xFF10000000),
                            radiusAllShape
                        )
                        .background(Color.White ,
                            RoundedCornerShape(48.dp)
                        )
                        .clickable {
                            // 点击后，清除登录信息
                            // 1. 重置引导状态
                            tutorialViewModel.setFinished(false)
                            // The resets run before the navigate call below, so Recommend is
                            // composed after the profile and state are cleared.
                            navigateViewModel.refreshAll()
                            sharedViewModel.clearProfile()
                            // getInstance() may return null, and the safe call then skips
                            // clearState without error.
                            StateRepository.getInstance()?.clearState()
                            // 2. 然后跳转到 Recommend 页
                            navController.navigate("Recommend") {
                                // If Recommend is already at the top of the back stack,
                                // launchSingleTop reuses it and does not push a second copy.
                                // restoreState = false means saved state for it is not brought
                                // back.
                                launchSingleTop = true
                                restoreState = false
                                // Pops every entry above the start destination. inclusive = false
                                // keeps the start destination itself, and saveState = false drops
                                // the popped entries' state, so it cannot be restored later.
                                popUpTo(navController.graph.findStartDestination().id) {
                                    saveState = false
                                    inclusive = false
                                }
                            }
                        },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.logout),
                        modifier = Modifier,
                        color = textDefaultColor,
                        fontSize = 14.sp,
                        fontFamily = sourceHanBold,
                        lineHeight = 21.sp,
                    )
                }

                // This fixed 44dp gap keeps the logout button above the bottom edge of the screen.
                Spacer(
                    modifier = Modifier
                        .height(44.dp)
                )
            }
        }
    }
}

/**
 * The whole Column is clickable, so the ripple covers the row and its divider. icon is passed to
 * painterResource, so it must be a drawable resource id.
 */
@Composable
fun SettingItem(title: String, icon: Int, onClick: () -> Unit) {
    Column(modifier = Modifier
        .fillMaxWidth()
        .clickable(onClick = onClick)
    )
    {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The inner Row keeps the icon and title together at the start, while the outer
            // SpaceBetween pushes the arrow to the end.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(id = icon),
                    contentDescription = "icon",
                    modifier = Modifier.size(20.dp),
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(text = title, color = Color( 0xFF333333 ), fontSize = 14.sp)
            }
            // contentDescription = null marks the arrow as decorative, so accessibility services
            // skip it.
            Icon(
                imageVector = Icons.Default.KeyboardArrowRight,
                contentDescription = null,
                tint = Color(0xFFAAAAAA)
            )
        }

        // The divider is drawn under every item, so the last row in the card also ends with a
        // line.
        HorizontalDivider(
            thickness = 0.5.dp,
            color = textDefaultColor.copy(alpha = 0.1f)
        )
    }
}
