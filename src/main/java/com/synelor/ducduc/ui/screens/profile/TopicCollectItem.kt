/*
 * Draws one entry of a collected-topics list: a cover image or a "#" tile, the topic name with a
 * hashtag icon, a view count, a trailing arrow and a divider below. Tapping the entry starts a
 * coroutine that asks CommunityViewModel for the topic by its uid. If a topic comes back,
 * GlobalNavigator opens its detail screen. The passed TopicModel only decides what is drawn, while
 * navigation uses the topic the view model returns.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.common.NormalDivider
import com.synelor.ducduc.ui.components.common.RightArrow
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.community.square.CommunityViewModel
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.formatNumberWithUnit
import kotlinx.coroutines.launch

/**
 * The view model defaults to the one Hilt provides for the current ViewModelStoreOwner, so entries
 * on the same screen share one instance unless a caller passes its own.
 */
@Composable
fun TopicCollectItem(
    navController: NavController,
    topicModel: TopicModel,
    communityViewModel: CommunityViewModel = hiltViewModel(),
) {
    // The scope belongs to this composition, so a lookup still running when the entry leaves the
    // screen is cancelled and leads to no navigation.
    var scope = rememberCoroutineScope()
    val onUserClicked: () -> Unit = {
        scope.launch {
            // A null result ends the tap silently, with no navigation and no message. Each tap
            // launches its own coroutine, so repeated taps each start a separate lookup.
            communityViewModel.getTopic(topicModel.uid)?.let { topic ->
                GlobalNavigator.navigateTopicDetailSafely(
                    navController,
                    topic
                )
            }
        }
    }

    // The click sits on the outer column, so the padding, the arrow and the divider all respond to
    // taps.
    Column(
        modifier = Modifier
            .noEffectClickable(onClick = onUserClicked),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Weight 1 gives the image and text all width left after the arrow, keeping the arrow
            // pinned to the right edge.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A null or empty cover falls through to the "#" tile. Otherwise the cover is
                // appended to urlPrefix, so it is used as a path relative to that prefix.
                if (!topicModel.cover.isNullOrEmpty()) {
                    // The image repeats the row's click handler, so a tap on the cover does the
                    // same lookup as a tap anywhere else in the entry.
                    DucDucImage(
                        url = urlPrefix + topicModel.cover,
                        contentDescription = "topic_cover",
                        modifier = Modifier
                            .noEffectClickable(onClick = onUserClicked)
                            .size(48.dp)
                            .clip(RoundedCornerShape(8.dp)),
                        contentScale = ContentScale.Crop,
                        showPlaceholder = true,
                        placeholderModifier = Modifier.clip(RoundedCornerShape(8.dp))
                    )
                } else {
                    // Same 48dp size and 8dp corner radius as the cover, so entries with and
                    // without covers line up.
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0xFFECF1DE)),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "#",
                            color = Color(0xFFB1BA98),
                            fontSize = 20.sp,
                            fontFamily = sourceHanMedium,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                // The fixed 48dp height matches the cover. SpaceBetween then puts the name line at
                // the top edge and the view count at the bottom edge.
                Column(
                    modifier = Modifier
                        .height(48.dp),
                    verticalArrangement = Arrangement.SpaceBetween
                ) {
                    // Weight 1 lets the name row take whatever height the view-count text leaves
                    // in the 48dp column.
                    Row(
                        modifier = Modifier.weight(1f),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Topics that report isTypeTopic get the normal hashtag icon, and all
                        // others get the meme icon.
                        Image(
                            painter = painterResource(
                                if (topicModel.isTypeTopic()) R.drawable.ic_hashtag_normal else R.drawable.ic_hashtag_meme
                            ),
                            contentDescription = null,
                            modifier = Modifier
                                .size(16.dp)
                                .clip(CircleShape)
                        )
                        // When the name is null, the generic topic_name string is shown instead.
                        Text(
                            text = topicModel.name ?: stringResource(R.string.topic_name),
                            color = textDefaultColor,
                            fontSize = 14.sp,
                            fontFamily = sourceHanMedium,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // The formatted view count is followed directly by the people_browse_number
                    // string, with no separator added here.
                    Text(
                        text = formatNumberWithUnit(topicModel.numViews) + stringResource(
                            R.string.people_browse_number
                        ),
                        color = textDefaultColor.copy(0.5f),
                        fontSize = 10.sp,
                        fontFamily = sourceHanMedium
                    )
                }


            }
            // The arrow sits outside the weighted row, so long names are squeezed before the arrow
            // is.
            RightArrow(textMainColor)
        }
        NormalDivider()
    }
}
