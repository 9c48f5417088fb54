/*
 * Draws the topic section of the post publishing screen as two stacked areas. The top row holds a
 * fixed-size button that opens the topic selection dialog, followed by the currently chosen
 * topics, each shown with a remove option. Below it, recommended topics appear in gray, and
 * clicking one adds it to the chosen topics. Both lists are read from the shared model's
 * publishCache. All additions and removals go through PublishPostManager rather than editing the
 * cache here.
 */
package com.synelor.ducduc.ui.screens.publish.community

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.tag.HashTagStyle
import com.synelor.ducduc.ui.components.common.tag.TopicTagList
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.fonts.rubikSemiBold
import com.synelor.ducduc.ui.screens.publish.PublishPostManager
import com.synelor.ducduc.ui.theme.BGGrayColor
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * When no model is passed, it comes from hiltViewModel(). The controller is only handed on to the
 * two TopicTagList calls for their navigation.
 */
@Composable
fun PublishPostTopicBar(
    controller: NavController,
    model: SharedViewModel = hiltViewModel()
) {
    // 话题标签栏的容器
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp)
    ) {
        // 话题按钮和话题标签列表的行布局
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(34.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 添加话题的按钮
            TextButton(
                onClick = {
                    DialogHelper.showTopicSelectDialog()
                },
                modifier = Modifier
                    .height(28.dp)
                    .width(80.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.textButtonColors(
                    BGGrayColor,
                    textMainColor,
                ),
                contentPadding = PaddingValues(0.dp)
            ) {
                // 按钮上的文字
                Text(
                    text = "# ${stringResource(R.string.topic_add)}",
                    color = textMainColor,
                    fontSize = 12.sp,
                    fontFamily = rubikSemiBold,
                    lineHeight = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // 按钮与话题标签列表之间的间距
            Spacer(modifier = Modifier.width(12.dp))
            // 当前发布的话题列表
            model.publishCache.currentPublishTopicList?.let {
                // If the chosen list is null or empty, only the button and the 12 dp spacer stay
                // in the row.
                if (it.isNotEmpty()) {
                    // showRemove = true marks these tags as removable. Selecting one passes that
                    // topic to PublishPostManager to remove it from the current publish list.
                    TopicTagList(
                        topicList = it,
                        navController = controller,
                        modifier = Modifier
                            .fillMaxWidth(),
                        showRemove = true,
                        onTopicSelect = { topic ->
                            PublishPostManager.removeFromCurrentPublishTopicList(topic)
                        },
                        style = HashTagStyle.Normal
                    )
                }
            }
        }

        // 如果有推荐的话题列表，显示推荐话题
        val recommendTopics = model.publishCache.recommendTopics
        // The recommended list is read into a local once per composition. If it is null or empty,
        // the whole block is skipped, including its 12 dp spacer, so no empty gap is left under
        // the row.
        recommendTopics?.let {
            // This checks the local value, which is the same list as it. Clicking a gray
            // recommended tag passes that topic to PublishPostManager to add it to the current
            // publish list.
            if (recommendTopics.isNotEmpty()) {
                // 话题标签列表与推荐话题之间的间距
                Spacer(modifier = Modifier.height(12.dp))
                // 显示推荐话题的标签列表
                TopicTagList(
                    topicList = recommendTopics,
                    navController = controller,
                    modifier = Modifier.fillMaxWidth()
                        .height(34.dp),
                    onTopicClick = { topic ->
                        PublishPostManager.addToCurrentPublishTopicList(topic)
                    },
                    style = HashTagStyle.Gray
                )
            }
        }

        // 底部间距
        Spacer(modifier = Modifier.height(3.dp))
    }
}
