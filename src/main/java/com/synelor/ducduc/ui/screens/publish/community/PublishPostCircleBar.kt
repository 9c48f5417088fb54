/*
 * Draws the circle bar of the post-publishing screen from the shared view model's publish cache.
 * When a circle is already chosen, it shows that circle's optional avatar and its name, plus an
 * icon that clears the choice through PublishPostManager. Otherwise it shows a tappable prompt
 * that opens the circle selection dialog, followed by up to five offered circles as tags, and
 * tapping a tag makes it the current circle. While drawing that second state, it stores the first
 * offered circle and the tag list's root-relative bounds in PublishPostViewModel for other code to
 * anchor to.
 */
package com.synelor.ducduc.ui.screens.publish.community

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.common.RightArrow
import com.synelor.ducduc.ui.components.common.tag.CircleTagList
import com.synelor.ducduc.ui.components.common.tag.HashTagStyle
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.publish.PublishPostManager
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel
import com.synelor.ducduc.ui.theme.BGGrayColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.utils.MediaLoader
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.layout.onGloballyPositioned

/**
 * Both view models default to Hilt-provided instances, so a caller only has to pass the
 * NavController used by the tag list.
 */
@Composable
fun PublishPostCircleBar(
    navController: NavController,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    publishViewModel: PublishPostViewModel = hiltViewModel()
) {

    // A non-null currentPublishCircle selects the chosen-circle row; null falls through to the run
    // block below, so exactly one of the two layouts is drawn.
    sharedViewModel.publishCache.currentPublishCircle?.let { currentPublishCircle ->

        //已选择圈子：显示当前圈子，可移除
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(BGGrayColor)
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .height(34.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Only the avatar and its spacer need a non-null avatar; the name and remove icon
            // always render.
            currentPublishCircle.avatar?.let { avatar ->
                DucDucImage(
                    url = MediaLoader.formatMediaUrl(avatar, "image"),
                    modifier = Modifier
                        .size(20.dp)
                        .clip(RoundedCornerShape(5.dp)),
                    contentScale = ContentScale.Crop,
                    quality = 100
                )

                // The spacer sits inside the avatar block, so a circle without an avatar starts
                // directly with its name and has no leading 12dp gap.
                Spacer(modifier = Modifier.width(12.dp))
            }

            // A null name becomes empty text, yet the row still keeps its height and the remove
            // icon, so the choice can always be cleared.
            Text(
                text = currentPublishCircle.name ?: "",
                color = textMainColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelLarge,
            )

            Spacer(modifier = Modifier.width(12.dp))

            Image(
                modifier = Modifier
                    .size(16.dp)
                    .noEffectClickable {
                        // Clearing the current circle sends the next composition of this bar into
                        // the unselected branch, which shows the prompt and the tag list.
                        PublishPostManager.removeCurrentPublishCircle()
                    },
                painter = painterResource(id = R.drawable.ic_remove_select_circle),
                contentDescription = null
            )
        }
    } ?: run {
        //未选择过圈子
        sharedViewModel.publishCache.selectableCircles?.let {
            // take(5) caps the offered list, so 8 circles give the first 5 and 3 give all 3. An
            // empty list fails the check below, and then nothing is drawn, not even the prompt.
            val firstColumnCircles = it.take(5)
            if (firstColumnCircles.isNotEmpty()) {
                // This assignment runs on every composition of this branch, so firstCircle always
                // follows the current head of the offered list that the anchor callback compares
                // against.
                publishViewModel.firstCircle = firstColumnCircles[0]
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(BGGrayColor)
                            .padding(horizontal = 16.dp, vertical = 10.dp)
                            .height(34.dp)
                            .noEffectClickable {
                                // The click handler is on the whole row, so the icon, the label
                                // and the arrow all open the same selection dialog.
                                DialogHelper.showCircleSelectDialog()
                            },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            modifier = Modifier.size(18.dp),
                            painter = painterResource(id = R.drawable.ic_select_circle),
                            contentDescription = null
                        )
                        Spacer(modifier = Modifier.width(5.dp))
                        Text(
                            text = "选择圈子",
                            color = textMainColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 14.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelLarge,
                        )

                        // A fixed 30dp gap comes before the weighted tag list, which then takes
                        // all the width left before the arrow.
                        Spacer(modifier = Modifier.width(30.dp))

                        //前5圈子列表
                        val anchorBoundsCallback = { circle: CircleModel, offset: Offset, size: Size ->
                                //获取第一个圈子的对齐区域
                                if (circle.uid == publishViewModel.firstCircle?.uid) {
                                    // Rect(offset, size) puts its top-left corner at the offset.
                                    // For example, an offset of (16, 200) and a size of 300x34
                                    // give Rect(16, 200, 316, 234).
                                    publishViewModel.anchorBounds = Rect(offset, size)
                                }
                            }
                        CircleTagList(
                            firstColumnCircles,
                            navController = navController,
                            // The tag list starts with the first circle, so its position anchors the tip.
                            modifier = Modifier.weight(1f).onGloballyPositioned {
                                // The bounds are those of the whole tag list, not of the first tag
                                // alone. Because firstColumnCircles[0] is passed, the uid check
                                // always matches, and anchorBounds is refreshed each time the list
                                // is positioned.
                                anchorBoundsCallback(firstColumnCircles[0], it.positionInRoot(), it.size.toSize())
                            },
                            hashTagStyle = HashTagStyle.TransparentWithBorder,
                            onClick = { circleModel: CircleModel ->
                                //选择圈子
                                PublishPostManager.updateCurrentPublishCircle(circleModel)
                            },
                        )

                        // The arrow has no handler of its own; a tap on it reaches the row's
                        // dialog click.
                        RightArrow(textMainColor)
                    }
                }
            }
        }


    }
}
