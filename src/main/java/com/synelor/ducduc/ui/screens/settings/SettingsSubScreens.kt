/*
 * Builds the settings sub-pages: About, Account and Security, Contact Us and Notification
 * Settings. Most of them go through SettingsSubScreen, which draws the top bar and a white rounded
 * card that holds each page's rows. SettingInfoRow is the shared name/value row with an optional
 * trailing slot. The notification page loads its switches from NotificationSettingsModelView. A
 * switch only shows a new state after the server accepts the change; until then it keeps reading
 * the stored value. Contact Us skips the shared frame and opens the contact page in WebViewScreen.
 */
package com.synelor.ducduc.ui.screens.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import com.synelor.ducduc.BuildConfig
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.atoms.CustomSwitch
import com.synelor.ducduc.ui.dialog.UrlText
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.screens.WebViewScreen
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.utils.navigateSafely
import kotlinx.coroutines.launch

/** 用户协议、隐私政策与联系我们页面（与登录页的协议链接同一站点） */
private const val AGREEMENT_URL = "https://assets.app.example/legal/agreement.html"
/**
 * These pages open inside the app through UrlText or WebViewScreen, not in an external browser.
 */
private const val PRIVACY_URL = "https://assets.app.example/legal/privacy.html"
private const val CONTACT_URL = "https://assets.app.example/legal/contact.html"

/** 通知设置各项的名称；服务端返回的其它键直接显示键名 */
private val notificationLabels = linkedMapOf(
    "like" to "点赞",
    "comment" to "评论",
    "collect" to "收藏",
    "follow" to "新增关注",
    "following_update" to "关注的人发布新作品",
    "remix" to "二创",
)

/**
 * 设置二级页的顶部栏：返回按钮 + 居中标题，与设置页一致
 */
@Composable
private fun SettingsSubScreen(
    navController: NavController,
    topPadding: Dp,
    title: String,
    content: @Composable ColumnScope.() -> Unit
) {
    CommonLayout {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF8F8F8))
        ) {
            // The top spacer reserves the caller's topPadding, such as a status-bar inset, above
            // the bar.
            Spacer(modifier = Modifier.height(topPadding).fillMaxWidth())
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_top_back),
                    contentDescription = stringResource(R.string.go_back),
                    modifier = Modifier
                        .size(34.dp)
                        .clickable { navController.navigateUp() }
                )
                Text(
                    text = title,
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontFamily = sourceHanBold,
                    lineHeight = 21.sp
                )
                // This empty 24 dp box fills the right slot, so SpaceBetween keeps the title
                // between the back button and the right edge.
                Box(Modifier.size(24.dp)) {}
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The caller's content goes inside this white rounded card, padded 16 dp from each
            // side of the screen.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.White),
                content = content
            )
        }
    }
}

/** 一行文字：左侧名称，右侧内容 */
@Composable
private fun SettingInfoRow(title: String, value: String, trailing: @Composable () -> Unit = {}) {
    // The value text and the trailing slot sit together on the right. When the value is empty,
    // only the trailing content shows.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = title, color = Color(0xFF333333), fontSize = 14.sp)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = value, color = Color(0xFFAAAAAA), fontSize = 14.sp)
            trailing()
        }
    }
    // Every row adds its own divider below it, including the last row in a card.
    HorizontalDivider(thickness = 0.5.dp, color = textDefaultColor.copy(alpha = 0.1f))
}

/**
 * 关于我们：应用图标、版本号与用户协议、隐私政策链接
 */
@Composable
fun AboutScreen(navController: NavHostController, topPadding: Dp = 0.dp) {
    // The version label comes from BuildConfig.VERSION_NAME, so it always matches the installed
    // build.
    SettingsSubScreen(navController, topPadding, stringResource(R.string.about_22duck)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.login_main_logo2),
                contentDescription = null,
                modifier = Modifier.size(72.dp)
            )
            Spacer(Modifier.height(8.dp))
            Text(text = "v${BuildConfig.VERSION_NAME}", color = Color(0xFFAAAAAA), fontSize = 12.sp)
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                UrlText(
                    url = AGREEMENT_URL,
                    text = stringResource(R.string.terms_of_uses),
                    navController = navController,
                    color = Color(0xFF09B4FE)
                )
                UrlText(
                    url = PRIVACY_URL,
                    text = stringResource(R.string.privacy_policy),
                    navController = navController,
                    color = Color(0xFF09B4FE)
                )
            }
        }
    }
}

/**
 * 账号与安全：当前账号 ID（点击复制）与黑名单入口
 */
@Composable
fun AccountSecurityScreen(
    navController: NavHostController,
    topPadding: Dp = 0.dp,
    sharedViewModel: SharedViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // userId is null when sharedViewModel.me is not loaded yet. In that case the row shows an
    // empty value and tapping it is disabled, so copyText is never called without an ID.
    val userId = sharedViewModel.me?.userId
    SettingsSubScreen(navController, topPadding, stringResource(R.string.account_security)) {
        Box(modifier = Modifier.clickable(enabled = userId != null) { sharedViewModel.copyText(context, userId) }) {
            Column { SettingInfoRow("ID", userId ?: "") }
        }
        SettingItem(stringResource(R.string.blocked_list), R.drawable.icon_account_security) {
            // The route string must match the one registered for the blocked-list page in the
            // navigation graph.
            navigateSafely(navController, "black_account_list")
        }
    }
}

/**
 * 联系我们：展示联系方式页面
 */
@Composable
fun ContactUsScreen(navController: NavHostController, topPadding: Dp = 0.dp) {
    // Contact Us uses WebViewScreen instead of SettingsSubScreen, so its top bar comes from that
    // component.
    WebViewScreen(
        navController = navController,
        title = stringResource(R.string.contact_us),
        topPadding = topPadding,
        url = CONTACT_URL
    )
}

/**
 * 消息通知设置：每类通知一个开关，切换成功后才更新
 */
@Composable
fun NotificationSettingsScreen(
    navController: NavHostController,
    topPadding: Dp = 0.dp,
    viewModel: NotificationSettingsModelView = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel()
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // LaunchedEffect(Unit) loads the settings once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadSettings()
    }
    SettingsSubScreen(navController, topPadding, stringResource(R.string.notifications)) {
        // Known keys come first, in the fixed order of notificationLabels, but only if the server
        // returned them. Any other server keys follow in map order. For example, {"remix", "like",
        // "x"} gives the order like, remix, x.
        val keys = notificationLabels.keys.filter { it in viewModel.settings } +
                viewModel.settings.keys.filter { it !in notificationLabels }
        keys.forEach { key ->
            val enabled = viewModel.settings[key] == true
            SettingInfoRow(notificationLabels[key] ?: key, "") {
                CustomSwitch(
                    enabled = true,
                    checked = enabled,
                    onCheckedChange = { checked ->
                        scope.launch {
                            // The switch's checked value comes from viewModel.settings, so on
                            // failure it stays where it was and only the toast appears.
                            if (!viewModel.updateSetting(key, checked)) {
                                sharedViewModel.toast(context.getString(R.string.unknown_error))
                            }
                        }
                    }
                )
            }
        }
    }
}
