/*
 * Draws the header of a topic detail screen from one TopicModel: an info bar, an optional
 * description with an author line, evaluation and source cells, and an optional row of related
 * hashtags. All content is read from topicModel, so the header shows whatever model the caller
 * passes. Two kinds of taps leave the header: the author line calls the optional function
 * callback, and each hashtag passes its updated topic to TopicDetailViewModel.updateTopicModel.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController

import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.SizeType
import com.synelor.ducduc.ui.components.common.tag.HashTagItem
import com.synelor.ducduc.ui.fonts.rubikRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.BGGrayColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textGreenHightLightColor

/**
 * The modifier applies only to the outer Column. viewModel and sharedViewModel come from
 * hiltViewModel() unless the caller passes them. A null function makes the author line do nothing
 * when tapped.
 */
@Composable
fun TopicDetailTopBar(
    navController: NavController,
    topicModel: TopicModel,
    spacing: Dp,
    spacingOverride: Float? = 0f,
    viewModel: TopicDetailViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    modifier: Modifier = Modifier,
    function: (() -> Unit)? = null
) {

    Column(
        modifier = modifier.fillMaxWidth()
    ) {

        // This divider sits outside the padded inner Column, so it spans the full width.
        HorizontalDivider(
            thickness = 0.5.dp,
            color = Color(0x19101010)
        )

        // There is no bottom padding here. Space below the content comes only from the hashtag
        // block's padding when that block is shown.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 16.dp, end = 16.dp)
        ) {

            TopicInfoBar(
                topic = topicModel,
                topicItemType =  TopicItemType.TopicDetail, // Sử dụng type TopicDetail
                modifier = Modifier,
                sizeType = SizeType.Big,      // Sử dụng SizeType.Big,
            )

            // A null description becomes "", so the whole description block below is skipped for
            // both null and empty text.
            val description = topicModel.description ?: ""

            if(description.isNotEmpty()){
                // The label is chosen by isTypeTopic(): true uses R.string.topic, otherwise
                // R.string.terrier. R.string.introduction is appended, then ":" and the
                // description with no space between them.
                Text(
                    text = "${stringResource(
                        if (topicModel.isTypeTopic()) R.string.topic else R.string.terrier
                    )}${stringResource(R.string.introduction)}:${topicModel.description}",
                    modifier = Modifier.padding(top = 12.dp),
                    color = textDefaultColor.copy(
                        alpha = 0.5f
                    ),
                    fontSize = 12.sp,
                    fontFamily = rubikRegular
                )

                Text(
                    modifier = Modifier.padding(top = 4.dp).noEffectClickable(
                        onClick = remember(function) {
                            { function?.invoke() }
                        }
                    ),
                    text = buildAnnotatedString {

                        append("${stringResource(R.string.by)} ")

                        withStyle(
                            style = SpanStyle(
                                color = textGreenHightLightColor,
                            )
                        ) {
                            // If author or userName is null, only "@" is shown in the highlight
                            // color.
                            append("@${topicModel.author?.userName ?: ""}")
                        }

                        append(" ${stringResource(R.string.edit)}")

                    },
                    color = textDefaultColor.copy(
                        alpha = 0.5f
                    ),
                    fontFamily = rubikRegular,
                    fontSize = 10.sp
                )

            }

            Spacer(modifier = Modifier.height(8.dp))

            TopicDetailEvaluationCell(
                topic = topicModel
            )

            TopicDetailSourceCell(
                navController = navController,
                topic = topicModel
            )



            // The `== true` comparison treats null hashTags the same as an empty list, so the
            // divider, title and flow row are left out.
            if(topicModel.hashTags?.isNotEmpty() == true) {

                HorizontalDivider(
                    modifier = Modifier
                        .padding(top = 16.dp),
                    thickness = 0.5.dp,
                    color = Color(0x19101010)
                )

                Text(
                    text = stringResource(R.string.related_topic),
                    modifier = Modifier
                        .padding(top = 16.dp),
                    color = textDefaultColor.copy(
                        alpha = 0.5f
                    ),
                    fontSize = 12.sp,
                    fontFamily = rubikRegular,
                )

                Column(
                    modifier = Modifier
                        .padding(top = 12.dp, bottom = 12.dp)
                ) {
                    // FlowRow wraps hashtags onto new lines and keeps an 8.dp gap in both
                    // directions.
                    FlowRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp), // Khoảng cách giữa các cột
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {

                        topicModel.hashTags?.forEach {

                            HashTagItem(
                                hashTag = it,
                                onTopicClick = remember(viewModel) {
                                    { updatedTopic ->

                                        viewModel.updateTopicModel(updatedTopic)
                                    }
                                },
                                navController = navController,
                                sharedViewModel = sharedViewModel
                            )

                        }

                    }

                }
            }

        }

        // This thicker divider in BGGrayColor closes the header and spans the full width, like the
        // top divider.
        HorizontalDivider(
            thickness = 3.5.dp,
            color = BGGrayColor
        )

    }
}
