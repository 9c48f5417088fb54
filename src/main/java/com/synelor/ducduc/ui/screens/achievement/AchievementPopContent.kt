/*
 * Builds the body of a user's achievement popup in Jetpack Compose: a header with the user's name
 * and level tag, one row per medal and per certification, then two navigation links.
 * AchievementPopContent reads fields of UserModel and maps each medal or certification onto the
 * private AchievementItem, which places a 32dp icon beside a title and a styled caption of at most
 * two lines. Medals pass no highlight. Certifications pass the value of getCircleName, which is
 * shown as a green prefix before the description. Taps go through GlobalNavigator, either to the
 * user's page using the shared nav controller or to the achievement center.
 */
package com.synelor.ducduc.ui.screens.achievement

import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.ui.components.common.LevelTag
import com.synelor.ducduc.ui.components.common.RightArrow
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textGreenHightLightColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.MediaLoader

/**
 * 勋章气泡内容组件
 * 展示用户等级、勋章列表、认证信息等
 */
@Composable
fun AchievementPopContent(
    user: UserModel,
    modifier: Modifier = Modifier,
) {
    // The 16dp spacing applies between every direct child, so each item and the divider after it
    // are also 16dp apart.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only a null userName falls back to the placeholder. An empty name renders as empty
            // text.
            Text(
                text = user.userName ?: "未知用户",
                color = Color.Black,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            LevelTag(model = user.level)
        }

        // 渲染勋章列表
        user.medals?.forEach { medal ->
            AchievementItem(
                imageUrl = medal.iconUrl,
                title = medal.name,
                highlight = null,
                description = medal.description
            )
            // The 40dp start inset equals the 32dp icon plus the 8dp row spacing, so the line
            // begins under the text column. Every medal gets a divider, the last one included.
            Divider(
                modifier = Modifier.fillMaxWidth().padding(start = 40.dp),
                color = Color(0xFFE0E0E0)
            )
        }
        // 渲染认证信息
        Log.e("AchievementPopContent", user.certifications.toString())
        // A null list renders nothing. The certification's name is used both as the title and as
        // the description, so the caption shows the circle name followed by the name again.
        user.certifications?.forEach { certification ->
            AchievementItem(
                imageUrl = certification.icon,
                title = certification.name,
                highlight = certification.getCircleName(),
                description = certification.name,
            )
            // This uses the same 40dp inset as the medal dividers, so both lists line up.
            Divider(
                modifier = Modifier.fillMaxWidth().padding(start = 40.dp),
                color = Color(0xFFE0E0E0)
            )
        }

        // The modifier is built first and then handed to the Row through also. This makes the
        // whole full-width row the tap target, including the gap left by the spacer.
        Modifier.fillMaxWidth().noEffectClickable {
            // The userId is passed unchanged, together with the controller held by GlobalHolder.
            GlobalNavigator.navigateUserPageSafely(GlobalHolder.sharedNavController(), user.userId)
        }.also {
            // 查看主页入口
            Row(
                modifier = it,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = "查看他的主页",
                    color = textMainColor,
                    fontSize = 12.sp
                )
                // The weighted spacer takes all the leftover width and pushes the arrow to the
                // right edge.
                Spacer(modifier = Modifier.weight(1f))
                RightArrow(color = textMainColor)

            }
        }

        // 查看获得徽章教学入口
        Text(
            text = "查看如何获得徽章",
            modifier = Modifier.align(Alignment.End).clickable{ GlobalNavigator.navigateAchievementCenterSafely()}.padding(vertical = 4.dp),
            color = textMainColor.copy(alpha = 0.5f),
            fontSize = 10.sp,
            textDecoration = TextDecoration.Underline
        )

    }
}

/**
 * 可复用的勋章/认证显示单元
 */
@Composable
private fun AchievementItem(
    imageUrl: String?,
    title: String?,
    highlight: String? = null,
    description: String?,
    modifier: Modifier = Modifier
) {
    // A null imageUrl is replaced by an empty string before it goes to MediaLoader.formatMediaUrl
    // with the "image" type. The weighted text column fills whatever width the icon leaves.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 图标部分
        AsyncImage(
            model = MediaLoader.formatMediaUrl(imageUrl ?: "", "image"),
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            contentScale = ContentScale.Crop
        )

        // 文字内容部分
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 勋章/认证名称
            Text(
                text = title ?: "未知称号",
                color = Color.Black,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )

            // This adds a small fixed gap between the title and the caption.
            Spacer(modifier = Modifier.height(2.dp))
            // The caption joins up to two spans, and a span is added only when its input is
            // non-empty. For example, a highlight of "Circle" with a description of "Member" gives
            // "Circle Member". If both inputs are empty, the Text is still composed with no
            // content. Longer captions are cut at two lines with an ellipsis.
            Text(
                text = buildAnnotatedString {
                    // 高亮部分（如圈组名）
                    if (!highlight.isNullOrEmpty()) {
                        withStyle(
                            style = SpanStyle(color = textGreenHightLightColor)
                        ) {
                            // The appended space separates the highlight from the description. It
                            // stays at the end even when no description follows.
                            append(highlight + " ")
                        }
                    }
                    // 描述信息
                    if (!description.isNullOrEmpty()) {
                        withStyle(
                            style = SpanStyle(color = Color(0xFF666666))
                        ) {
                            // The description is drawn in a fixed gray, so it stands apart from
                            // the green highlight.
                            append(description)
                        }
                    }
                },
                fontSize = 10.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}
