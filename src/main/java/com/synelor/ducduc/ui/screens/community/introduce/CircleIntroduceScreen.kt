/*
 * Shows a read-only introduction page for one circle. It has a fixed header row with a back button
 * and a title, and below it a scrolling column with the circle's info bar, its description, an
 * optional managers section and an optional topic-tag section. All content comes from the given
 * CircleModel, and nothing is loaded or changed here. The navController is used for going back and
 * is also passed to CircleUserInfoBar and HashTagList. The SharedViewModel is only passed on to
 * HashTagList.
 */
package com.synelor.ducduc.ui.screens.community.introduce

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.rememberLanguageState
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.components.common.tag.HashTagList
import com.synelor.ducduc.ui.components.common.tag.HashTagStyle
import com.synelor.ducduc.ui.fonts.rubikMedium
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.screens.community.square.CircleInfoBar
import com.synelor.ducduc.ui.screens.community.square.CircleItemType
import com.synelor.ducduc.ui.theme.BGGrayColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor

@Composable
fun CircleIntroduceScreen(
    navController: NavController,
    topPadding: Dp = 0.dp,
    circle: CircleModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
) {
    val supportedLanguages by rememberLanguageState().supportedLanguages.collectAsState()

    CommonLayout(
        showTopBar = true,
    ) {
        // The outer column fills the screen and does not scroll, so the header row stays in place
        // while the inner column scrolls.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF8F8F8)), verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Pushes everything down by the caller's topPadding. With the default of 0.dp it adds
            // no space.
            Spacer(modifier = Modifier.height(topPadding).fillMaxWidth())

            // SpaceBetween gives equal gaps around the title, but the side items differ in size:
            // the icon is 34dp and the placeholder is 24dp. The title's centre therefore sits (34
            // - 24) / 2 = 5dp right of the row's centre.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Because clip comes before clickable, the press ripple is drawn inside the circle
                // rather than as a square.
                Image(
                    painter = painterResource(R.drawable.ic_top_back),
                    contentDescription = stringResource(R.string.go_back),
                    modifier = Modifier
                        .size(34.dp)
                        .clip(CircleShape)
                        .clickable {
                            // Goes back to the previous destination in the back stack, so this
                            // screen is left without passing any result.
                            navController.navigateUp()
                        }
                )

                androidx.compose.material3.Text(
                    text = stringResource(R.string.circle_introduce_title),
                    color = textDefaultColor,
                    fontSize = 14.sp,
                    fontFamily = sourceHanBold,
                    lineHeight = 21.sp,
                )

                // An empty placeholder that takes the third SpaceBetween slot, so the title sits
                // near the middle instead of at the right edge.
                Box(
                    Modifier.size(24.dp)
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Only this column scrolls. verticalScroll measures its children with unbounded
            // height, so a child that tries to fill the maximum height will not fit.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // 圈子基础信息
                CircleInfoBar(
                    circle = circle,
                    type = CircleItemType.Default,
                    modifier = Modifier
                )

                // This gap appears even when the description is empty, so the layout spacing does
                // not depend on the content.
                Spacer(modifier = Modifier.height(12.dp))

                // 描述
                val description = circle.description ?: ""
                // A null description is shown as empty text, not skipped, so the Text and the
                // spacers around it are still laid out.
                Text(
                    text = description,
                    color = textMainColor.copy(alpha = 0.5f),
                    fontSize = 13.sp,
                    fontFamily = rubikMedium,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis
                )

                Spacer(modifier = Modifier.height(12.dp))

                // 圈子管理员
                val managers = circle.managers
                // A null list and an empty list both hide the whole managers section, including
                // its dividers. Inside the block the local managers value is smart-cast to
                // non-null.
                if (!managers.isNullOrEmpty()) {
                    HorizontalDivider(
                        thickness = 3.5.dp,
                        color = BGGrayColor
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // The section title is fixed text here, unlike the header title, which comes
                    // from string resources.
                    androidx.compose.material3.Text(
                        text = "圈子管理员",
                        color = textMainColor,
                        fontSize = 16.sp,
                        fontFamily = rubikSemiBold,
                        lineHeight = 18.sp,
                        overflow = TextOverflow.Ellipsis
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // 管理员列表
                    managers.forEachIndexed { index, manager ->
                        CircleUserInfoBar(
                            navController = navController,
                            manager
                        )
                        // Each manager row is followed by a 12dp gap, and the thin divider (if
                        // any) comes after that gap.
                        Spacer(modifier = Modifier.height(12.dp))

                        // Draws a thin divider only between two managers, never after the last
                        // one. With 3 managers, indices 0 and 1 pass the check, so there are 2
                        // dividers.
                        if (index < managers.size - 1) {
                            HorizontalDivider(
                                thickness = 0.5.dp,
                                color = textDefaultColor.copy(alpha = 0.1f)
                            )
                        }
                    }


                    // A thick divider closes the managers section. When there are no managers,
                    // neither thick divider is drawn, and the topics section follows the
                    // description directly.
                    HorizontalDivider(
                        thickness = 3.5.dp,
                        color = BGGrayColor
                    )

                }

                // 相关话题
                val hashTags = circle.hashTags
                // The topics section shows only when the tag list is non-null and non-empty.
                if (!hashTags.isNullOrEmpty()) {
                    Spacer(modifier = Modifier.height(12.dp))

                    androidx.compose.material3.Text(
                        text = "相关话题",
                        color = textMainColor,
                        fontSize = 16.sp,
                        fontFamily = rubikSemiBold,
                        lineHeight = 18.sp,
                        overflow = TextOverflow.Ellipsis
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // The non-null check was done on the local hashTags copy, but this line reads
                    // circle.hashTags again, so orEmpty() is needed to give HashTagList a non-null
                    // list. The shared view model is passed to HashTagList.
                    HashTagList(
                        hashTagList = circle.hashTags.orEmpty(),
                        navController = navController,
                        sharedViewModel = sharedViewModel,
                        modifier = Modifier,
                        style = HashTagStyle.Normal
                    )
                }
            }
        }
    }
}
