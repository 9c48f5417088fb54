/*
 * Draws one topic as a fixed-height clickable row: a left cluster with an optional rank, a cover
 * or "#" placeholder, a name line and a second line, then a trailing control on the right.
 * topicItemType drives nearly every branch: the tap handler, the rank slot, the hashtag icon, the
 * second line and the trailing control. Adding a type means checking each of these if/else chains.
 * sizeType only changes the bar height and the name text size.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.getUrlPrefix
import com.synelor.ducduc.network.response.HighLightText
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.track.ReportManager
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.common.HighlightText
import com.synelor.ducduc.ui.components.common.RankText
import com.synelor.ducduc.ui.components.common.SizeType
import com.synelor.ducduc.ui.components.evaluation.TopicEvaluationButton
import com.synelor.ducduc.ui.components.evaluation.TopicEvaluationText
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.community.common.TopicCollectBtn
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator
import com.synelor.ducduc.utils.GlobalHolder
import com.synelor.ducduc.utils.MediaLoader
import com.synelor.ducduc.utils.formatNumberWithUnit
import com.synelor.ducduc.utils.formatTime

@Composable
fun TopicInfoBar(
    topic: TopicModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    topicItemType: TopicItemType = TopicItemType.Default,
    modifier: Modifier = Modifier,
    sizeType: SizeType = SizeType.Small,
    highlights: List<HighLightText>? = null,
    rank: Int = 0
) {
    // Big gives a 48.dp bar and any other SizeType gives 40.dp. The cover and placeholder are
    // sized to this same value, so they stay square and fill the bar's height.
    val barHeight = if (sizeType == SizeType.Big) 48.dp else 40.dp
    val textSize = if (sizeType == SizeType.Big) 14.sp else 12.sp

    val itemModifier = modifier
        .fillMaxWidth()
        .height(barHeight)

    // Keyed on topic and topicItemType, so the lambda keeps its identity across recompositions and
    // is rebuilt only when either changes. Inside TopicDetail a tap does nothing. Any other type
    // navigates to the topic's detail screen through the nav controller held by GlobalHolder.
    val stableOnClick = remember(topic, topicItemType) {
        {
            if (topicItemType != TopicItemType.TopicDetail) {
                GlobalNavigator.navigateTopicDetailSafely(
                    GlobalHolder.sharedNavController(),
                    topic
                )
            }
        }
    }

    // SpaceBetween pins the trailing control to the right edge. The inner row's weight(1f) gives
    // the left cluster whatever width is left.
    Row(
        modifier = itemModifier.noEffectClickable(onClick = stableOnClick),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .weight(1f)
        ) {
            // Only HotSearch shows the rank, and rank defaults to 0, so other callers can omit it.
            // The Spacer adds 8.dp on top of spacedBy's 8.dp, so the rank and cover end up 16.dp
            // apart.
            if (topicItemType == TopicItemType.HotSearch) {
                RankText(
                    rank,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
            // A null cover and an empty cover both fall through to the placeholder box. The `?:
            // ""` below only satisfies the nullable type, because this check has already excluded
            // null.
            if (!topic.cover.isNullOrEmpty()) {
                // cover is joined onto getUrlPrefix() as a relative path. For example, cover
                // "a.png" becomes the prefix followed by "a.png".
                DucDucImage(
                    url = getUrlPrefix() + (topic.cover ?: ""),
                    contentDescription = "topic_cover",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(barHeight)
                        .clip(RoundedCornerShape(4.dp)),
                    showPlaceholder = true,
                    placeholderModifier = Modifier.clip(RoundedCornerShape(4.dp)),
                )
            } else {
                // The placeholder uses the same size and 4.dp corner radius as the cover, so rows
                // line up whether or not a cover exists.
                Box(
                    modifier = Modifier
                        .size(barHeight)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color(0xFFECF1DE)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "#",
                        color = Color(0xFFB1BA98),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = sourceHanMedium
                    )
                }
            }
            // The column is fixed to barHeight and uses SpaceBetween, which puts the name row at
            // the top of the bar and any second line at the bottom.
            Column(
                modifier = Modifier.height(barHeight),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .height(16.dp)
                        .weight(1f)
                ) {
                    // The hashtag icon appears for every type except HotSearch. isTypeTopic()
                    // chooses between the normal and meme drawables.
                    if (topicItemType != TopicItemType.HotSearch) {
                        Image(
                            painter = painterResource(
                                if (topic.isTypeTopic()) R.drawable.ic_hashtag_normal else R.drawable.ic_hashtag_meme
                            ),
                            contentDescription = null,
                            modifier = Modifier
                                .size(16.dp)
                                .clip(CircleShape),
                        )
                    }
                    // When name is null, the localized topic_name string is shown instead.
                    // highlights (null by default) is passed straight to HighlightText to mark
                    // spans in the name.
                    HighlightText(
                        text = topic.name ?: stringResource(R.string.topic_name),
                        highlights = highlights,
                        fontSize = textSize,
                    )
                }
                // Default and TopicDetail show the formatted view count followed by a localized
                // suffix. Recommend shows the author and edit time. Any other type, HotSearch
                // included, shows no second line, leaving only the name row in the column.
                if (topicItemType == TopicItemType.TopicDetail || topicItemType == TopicItemType.Default) {
                    Text(
                        text = formatNumberWithUnit(
                            topic.numViews
                        ) + stringResource(R.string.people_browse_number),
                        color = textDefaultColor.copy(alpha = 0.5f),
                        fontSize = 10.sp
                    )
                } else if (topicItemType == TopicItemType.Recommend) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .weight(1f)
                            .height(16.dp)
                    ) {
                        // author is nullable, so a missing author gives an empty avatar path and
                        // user name rather than removing the row. The avatar is requested at
                        // quality 50 and keeps a circular placeholder.
                        DucDucImage(
                            url = MediaLoader.formatMediaUrl(
                                topic.author?.avatar ?: "", "image"
                            ),
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .size(16.dp)
                                .clip(CircleShape),
                            quality = 50,
                            showPlaceholder = true,
                            placeholderModifier = Modifier.clip(CircleShape),
                        )
                        // The name is limited to one line with an ellipsis, so a long user name is
                        // cut off instead of wrapping inside the 16.dp-high row.
                        Text(
                            text = topic.author?.userName ?: "",
                            color = textMainColor,
                            fontSize = 11.sp,
                            lineHeight = 11.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1)

                        // editTime is formatted with formatTime's second argument set to false,
                        // and a fixed suffix is appended after it.
                        Text(
                            text = formatTime(topic.editTime, false) + "编辑了",
                            modifier = Modifier,
                            color = textDefaultColor.copy(alpha = 0.5f),
                            fontSize = 11.sp,
                            lineHeight = 11.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1)
                    }
                }
            }
        }

        // The trailing control depends on the type. HotSearch shows the evaluation text,
        // TopicDetail shows the collect button, and any other type shows an 85.dp-wide evaluation
        // button.
        if (topicItemType == TopicItemType.HotSearch) {
            TopicEvaluationText(topic)
        } else if (topicItemType == TopicItemType.TopicDetail) {
            TopicCollectBtn(
                topic = topic
            )
        } else {
            // Keyed on topic so the callback keeps its identity across recompositions. It is
            // passed as onEvaluated and reports a feed topic click tagged "score" for this topic.
            val onScoreClick = remember(topic) {
                {
                    ReportManager.feedReporter.reportFeedTopicClick(topic, "score")
                }
            }

            TopicEvaluationButton(
                topic,
                modifier = Modifier.width(85.dp),
                onEvaluated = onScoreClick
            )
        }
    }
}
