/*
 * Draws one full-width bar for a circle, with a tappable left area and an action button on the
 * right. The left area holds the circle's avatar, its name (passed through HighlightText with the
 * keyword and highlights) and a second line. That second line shows the publisher of `post` when a
 * post is given; otherwise it shows the circle's label or its follower count. `type` decides the
 * name colour, whether tapping the left area navigates, and which right-hand button appears.
 * `size` sets only the row height and the name font size. Every navigation call receives the
 * shared nav controller from GlobalHolder.
 */
package com.synelor.ducduc.ui.screens.community.square

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.HighLightText
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.common.HighlightText
import com.synelor.ducduc.ui.components.common.SizeType
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.community.common.CircleJoinBtn
import com.synelor.ducduc.ui.screens.community.common.CircleSelectBtn
import com.synelor.ducduc.ui.theme.NPCAtColor
import com.synelor.ducduc.ui.theme.commonButtonColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textHightLightColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.MediaLoader
import com.synelor.ducduc.utils.formatNumberWithUnit
import com.synelor.ducduc.utils.formatTime

/**
 * Only `circle` is required. Passing a non-null `post` swaps the circle's statistics line for the
 * publisher's avatar, name and publish time. `showLabel` matters only when `type` is CircleSelect
 * and `post` is null.
 */
@Composable
fun CircleInfoBar(
    circle: CircleModel,
    type: CircleItemType = CircleItemType.Default,
    post: PostModel? = null,
    modifier: Modifier = Modifier,
    showLabel: Boolean = true,
    size: SizeType = SizeType.Small,
    keyword: String? = null,
    highlights: List<HighLightText>? = null,
) {
    // Writes the keyword to the error log under the tag CircleInfoBar on each recomposition. A
    // null keyword is logged as the text "null".
    Log.e("CircleInfoBar", keyword.toString())
    val isMember = remember(circle) { circle.follow }
    // Big gives a 48dp row with a 14sp name. Every other SizeType, including the default Small,
    // gives 40dp and 12sp. The avatar below is fixed at 40dp, so in Small mode it is exactly as
    // tall as the row.
    val rowHeight = if (size == SizeType.Big) 48.dp else 40.dp
    val nameTextSize = if (size == SizeType.Big) 14.sp else 12.sp
    // All secondary text shares this size and uses it as the line height too, which keeps each
    // single-line label compact inside the fixed row height.
    val textSmallSize = 11.sp
    val iconSize = 40.dp

    // The caller's modifier is kept and extended with fillMaxWidth, so SpaceBetween can push the
    // right-hand button to the far edge.
    val rowModifier = modifier.fillMaxWidth()
    Row(
        modifier = rowModifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // 左侧部分
        val labelDataModifier = Modifier
            .weight(1f)
            .height(rowHeight)
            .noEffectClickable {
                // In CircleSelect mode a tap on the left area does nothing; only the right-hand
                // CircleSelectBtn is offered. In every other mode the tap opens the circle's
                // detail page.
                if (type != CircleItemType.CircleSelect) {
                    GlobalNavigator.navigateCircleDetailSafely(
                        GlobalHolder.sharedNavController(),
                        circle
                    )
                }
            }

        // Because labelDataModifier carries weight(1f), this row takes all the width left over
        // after the right-hand button is measured. A long name or second line is therefore
        // squeezed rather than overlapping the button.
        Row(
            modifier = labelDataModifier,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 圈子的头像
            DucDucImage(
                url = MediaLoader.formatMediaUrl(circle.avatar.orEmpty(), "image"),
                modifier = Modifier
                    .size(iconSize)
                    .clip(RoundedCornerShape(4.dp)),
                contentScale = ContentScale.Crop,
                quality = 50,
                crossfade = true,
            )

            // 圈子的文本信息
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.height(rowHeight)
            ) {
                // 第一行(圈子名称)
                HighlightText(
                    circle.name.orEmpty(),
                    keyword,
                    highlights,
                    nameTextSize,
                    nameTextSize,
                    color = if (type == CircleItemType.CircleDetail) Color.White else textMainColor
                )

                // A fixed 2dp gap separates the name from the second line, and both are centred
                // vertically within rowHeight.
                Spacer(modifier = Modifier.height(2.dp))

                // 第二行（圈子总数 ／ 贴子标签）
                if (post == null) {
                    // For CircleSelect the second line is the label row, and it is left empty when
                    // the label is null or empty, or when showLabel is false. For any other type
                    // it is the follower count plus "人关注", drawn in white at 50% alpha under
                    // CircleDetail and in textMainColor at 50% alpha otherwise.
                    if (type == CircleItemType.CircleSelect) {
                        // For example, a CircleSelect bar whose circle.label is "" shows only the
                        // name, centred within the row height, with the 2dp spacer beneath it.
                        if (!circle.label.isNullOrEmpty() && showLabel) {
                            // The label icon and text both come from `circle` (labelIconRes and
                            // labelText), not from `circle.label` directly; `label` only decides
                            // whether the row is shown.
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(5.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // 圈子标签图标
                                Image(
                                    painter = painterResource(id = circle.labelIconRes),
                                    modifier = Modifier
                                        .size(14.dp)
                                        .clip(CircleShape),
                                    contentDescription = null
                                )

                                // The label is cut with an ellipsis after one line, so a long
                                // label never pushes the row past its fixed height.
                                Text(
                                    text = circle.labelText,
                                    color = textHightLightColor,
                                    fontSize = textSmallSize,
                                    lineHeight = textSmallSize,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1
                                )
                            }
                        }
                    } else {
                        // 圈子用户数文本
                        Text(
                            text = formatNumberWithUnit(circle.userNumber, false) + "人关注",
                            color = if (type == CircleItemType.CircleDetail) Color.White.copy(alpha = 0.5f) else textMainColor.copy(
                                alpha = 0.5f
                            ),
                            fontSize = textSmallSize,
                            lineHeight = textSmallSize,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                } else {
                    // 主人信息
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .weight(1f)
                            .height(iconSize)
                            .noEffectClickable {
                                // Tapping anywhere in the publisher row opens that user's page via
                                // post.userInfo.userId. The row sits inside the left area, which
                                // has its own click handler that opens the circle.
                                GlobalNavigator.navigateUserPageSafely(
                                    GlobalHolder.sharedNavController(),
                                    post.userInfo.userId
                                )
                            }
                    ) {
                        // The publisher avatar is a 16dp circle. The placeholder gets the same
                        // CircleShape clip, so the loading state matches the final shape. The name
                        // text that follows is drawn in NPCAtColor only when npc is exactly true;
                        // false or null gives black.
                        DucDucImage(
                            url = MediaLoader.formatMediaUrl(post.userInfo.avatar.orEmpty(), "image"),
                            modifier = Modifier
                                .size(16.dp)
                                .clip(CircleShape),
                            contentScale = ContentScale.Crop,
                            quality = 50,
                            crossfade = true,
                            placeholderModifier = Modifier.clip(CircleShape),
                        )

                        // 发布者名称
                        Text(
                            text = post.userInfo.userName.orEmpty(),
                            color = if (post.userInfo.npc == true) NPCAtColor else Color.Black,
                            fontSize = textSmallSize,
                            lineHeight = textSmallSize,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )

                        // The publish time is formatted by formatTime with `false` and followed by
                        // "发布了". It is drawn at half alpha in the default text colour so it reads
                        // as secondary to the name.
                        Text(
                            text = formatTime(post.publishTime, false) + "发布了",
                            color = textDefaultColor.copy(alpha = 0.5f),
                            fontSize = textSmallSize,
                            lineHeight = textSmallSize,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }

            }
        }

        // CircleSelect shows CircleSelectBtn. Every other type shows CircleJoinBtn with isHidden
        // set to false and commonButtonColor as its background; its third, positional argument is
        // true only when `type` is CircleDetail.
        if (type == CircleItemType.CircleSelect) {
            // 右侧部分
            CircleSelectBtn(circle)
        } else {
            // 右侧部分
            CircleJoinBtn(
                circle = circle,
                isHidden = false,
                type == CircleItemType.CircleDetail,
                backgroundColor = commonButtonColor,
            )
        }
    }
}
