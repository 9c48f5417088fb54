/*
 * Builds a developer tools screen: a white header with a back icon, then a scrollable stack of
 * rounded cards showing build and device info, log recording controls and a shortcut into the user
 * guide. DevToolsScreen owns the only state, a remembered flag that mirrors XMaxLog's
 * write-to-file setting. It passes that flag down to the stateless DevSwitchItem and updates it in
 * the toggle callback. Section, InfoRow, DevButton and DevSwitchItem are small row builders that
 * each add a divider after themselves, so rows stack with separators inside a card.
 */
package com.synelor.ducduc.ui.screens.devtool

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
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
import androidx.navigation.NavController

import com.synelor.ducduc.BuildConfig
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.DeviceUtils
import com.synelor.ducduc.utils.XMaxLog

import java.util.Date

@Composable
fun DevToolsScreen(
    navController: NavController, topPadding: Dp = 0.dp
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // Seeded from XMaxLog only on first composition; later changes come only through the toggle
    // below, which updates this state and XMaxLog together.
    val isWriteLogToFile = remember {
        mutableStateOf(XMaxLog.isWriteToFile())
    }
    CommonLayout(
        showTopBar = true
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF8F8F8))
        ) {
            // Fills the caller-supplied top inset with white so it blends into the header row
            // below.
            Spacer(
                modifier = Modifier
                    .height(topPadding)
                    .fillMaxWidth()
                    .background(Color.White)
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .background(Color.White)
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Pops one destination off the nav stack, returning to whichever screen opened
                // this one.
                Image(
                    painter = painterResource(id = R.drawable.back_icon),
                    contentDescription = stringResource(id = R.string.go_back),
                    modifier = Modifier
                        .size(24.dp)
                        .clickable { navController.popBackStack() }
                )
                Text(
                    text = "开发者模式",
                    color = com.synelor.ducduc.ui.theme.textDefaultColor,
                    fontSize = 14.sp,
                    fontFamily = com.synelor.ducduc.ui.fonts.sourceHanBold,
                    lineHeight = 21.sp
                )
                // Empty box the same size as the back icon, so SpaceBetween leaves the title
                // centred between equal-width ends.
                Box(modifier = Modifier.size(24.dp)) {}
            }
            // Only this inner column scrolls, so the header stays fixed while the cards move.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFFF8F8F8))
                    .verticalScroll(scrollState)
            ) {
                Section("构建信息") {
                    // Joins the version name and code, e.g. name 1.4.0 and code 27 give "1.4.0
                    // (27)".
                    InfoRow("版本号", BuildConfig.VERSION_NAME + " (${BuildConfig.VERSION_CODE})")
                    InfoRow("构建类型", BuildConfig.BUILD_TYPE)
                    InfoRow("包名", context.packageName)
                    InfoRow("设备ID", DeviceUtils.getDeviceId())
                    // Read at composition time, so the shown time is fixed until something
                    // recomposes this screen.
                    InfoRow("当前时间", Date().toLocaleString())
                }
                Section("日志工具") {
                    // Reading the state here means flipping the switch recomposes this card with
                    // the new checked value.
                    val writeLogEnabled = isWriteLogToFile.value
                    DevSwitchItem(title = "开始录制本地日志",
                        checked = writeLogEnabled,
                        onToggle = {
                            isWriteLogToFile.value = it
                            XMaxLog.toggleWriteToFile(it)
                        },
                        subtitle = "开启后所有日志将写入本地文件"
                    )
                    // Hands XMaxLog the composition's context for sharing the log file.
                    DevButton("发送本地日志文件") {
                        XMaxLog.shareLogs(context)
                    }
                    DevButton("清除本地日志文件") {
                        XMaxLog.clearLogs()
                    }

                }
                Section("快捷入口") {
                    DevButton("新手引导界面") {
                        GlobalNavigator.navigateUserGuideSafely(navController)
                    }
                }
                // Bottom gap so the last card can scroll clear of the screen edge.
                Spacer(modifier = Modifier.height(40.dp))
            }
        }
    }


}

// 分区卡片（拆出复用）
@Composable
private fun Section(
    title: String, color: Color = Color.White, content: @Composable ColumnScope.() -> Unit
) = Column(
    modifier = Modifier
        .padding(horizontal = 16.dp)
        .padding(top = 16.dp)
        .clip(RoundedCornerShape(16.dp))
        .background(color)
) {
    // Card header; the divider below separates it from the rows the caller adds.
    Text(
        text = title,
        modifier = Modifier.padding(16.dp),
        color = Color(0xFF333333),
        fontSize = 16.sp,
        fontFamily = com.synelor.ducduc.ui.fonts.sourceHanBold
    )
    HorizontalDivider(color = Color(0xFFF0F0F0))
    // Runs in ColumnScope, so each row and divider the caller emits stacks vertically inside the
    // rounded card.
    content()
}

// 键值行
@Composable
fun InfoRow(key: String, value: String) = Row(
    modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp, vertical = 12.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top
) {
    Text(
        text = key, color = Color(0xFF999999), fontSize = 14.sp
    )
    // Weighted spacer takes all leftover width, pushing the value text to the right edge.
    Spacer(modifier = Modifier.weight(1f))
    // Limited to one line, so a long value such as a device ID is cut off rather than wrapping.
    Text(
        text = value,
        color = com.synelor.ducduc.ui.theme.textDefaultColor,
        fontSize = 14.sp,
        maxLines = 1
    )
}.also { HorizontalDivider(color = Color(0xFFF0F0F0)) }

// 按钮行
@Composable
fun DevButton(label: String, onClick: () -> Unit) = Text(
    text = label,
    modifier = Modifier
        .fillMaxWidth()
        .clickable(onClick = onClick)
        .padding(16.dp),
    color = Color(0xFF0066FF),
    fontSize = 16.sp
).also { HorizontalDivider(color = Color(0xFFF0F0F0)) }

/**
 * Stateless switch row: it draws whatever checked it is given and reports the requested new value
 * through onToggle, so the caller must store that value for the switch to move.
 */
@Composable
fun DevSwitchItem(
    title: String,
    checked: Boolean,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    activeColor: Color = Color(0xFF0066FF),
    inactiveColor: Color = Color(0xFFE0E0E0),
    textColor: Color = com.synelor.ducduc.ui.theme.textDefaultColor,
    // 可选说明文字
    subtitle: String? = null,
    // 可选前导图标
    icon: (@Composable () -> Unit)? = null
) {
    // The whole row is the tap target, and it asks for the opposite of the current value;
    // clickable comes before padding so the ripple covers the padded area too.
    Row(modifier = modifier
        .fillMaxWidth()
        .clickable { onToggle(!checked) }
        .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start) {

        // Optional leading icon, drawn with no added spacing before the text.
        icon?.invoke()

        // 文本主区
        Column(modifier = Modifier.weight(1f)) {
            // The title takes the active colour while checked, echoing the track colour.
            Text(
                text = title, color = if (checked) activeColor else textColor, fontSize = 16.sp
            )
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    modifier = Modifier.padding(top = 4.dp),
                    color = Color(0xFF999999),
                    fontSize = 12.sp
                )
            }
        }

        // Keeps the text column from touching the switch track.
        Spacer(modifier = Modifier.width(16.dp))

        // 开关轨道
        Box(
            modifier = Modifier
                .size(width = 52.dp, height = 28.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(if (checked) activeColor else inactiveColor)
                .padding(4.dp)
        ) {
            // The thumb slides from start to end by alignment alone, and the track's 4dp padding
            // keeps it inset from the track edge.
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .align(if (checked) Alignment.CenterEnd else Alignment.CenterStart)
                    .background(Color.White, CircleShape)
            )
        }
    }
    // Emitted after the Row in the caller's column, so the divider sits below the switch row like
    // the dividers after the other row builders.
    HorizontalDivider(color = Color(0xFFF0F0F0))
}
