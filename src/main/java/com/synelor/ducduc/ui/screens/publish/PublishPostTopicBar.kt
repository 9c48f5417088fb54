/*
 * Draws the topic area of the post publishing screen. One row holds a button that opens the topic
 * selection dialog, followed by the topics already chosen, and an optional row of recommended
 * topics sits beneath it. Both lists are read from the shared view model's publishCache, and
 * changes go through PublishPostManager rather than through the model.
 */
package com.synelor.ducduc.ui.screens.publish

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.tag.HashTagStyle
import com.synelor.ducduc.ui.components.common.tag.TopicTagList
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.theme.BGGrayColor
import com.synelor.ducduc.ui.theme.textMainColor

@Composable
fun PublishPostTopicBar(
    controller: NavController,
    model: SharedViewModel = hiltViewModel()
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(34.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Its only action opens the topic selection dialog, and this composable receives no
            // callback or result from it.
            TextButton(
                onClick = {
                    DialogHelper.showTopicSelectDialog()
                },
                modifier = Modifier
                    .height(28.dp)
                    .width(80.dp),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.textButtonColors(
                    containerColor = BGGrayColor,
                    contentColor = textMainColor
                ),
                contentPadding = PaddingValues(0.dp),
            ) { }
            Spacer(modifier = Modifier.width(12.dp))
            // Comparing with true treats a null list like an empty one, so in both cases no chosen
            // tags are drawn.
            if (model.publishCache.currentPublishTopicList?.isNotEmpty() == true) {
                // Chosen tags show a remove control, and selecting one removes it through
                // PublishPostManager instead of editing publishCache here.
                TopicTagList(
                    model.publishCache.currentPublishTopicList!!,
                    controller,
                    modifier = Modifier.fillMaxWidth(),
                    showRemove = true,
                    onTopicSelect = { tag ->
                        PublishPostManager.removeFromCurrentPublishTopicList(tag)
                    },
                    style = HashTagStyle.Normal,
                )
            }
        }
        // The 12dp spacer sits inside the check, so the gap above the recommended topics
        // disappears along with the row when there are none.
        if (model.publishCache.recommendTopics?.isNotEmpty() == true) {
            Spacer(modifier = Modifier.height(12.dp))
            // Tapping a recommended tag adds it to the chosen list through PublishPostManager, and
            // the Gray style sets these tags apart from the Normal-styled chosen ones.
            TopicTagList(
                model.publishCache.recommendTopics!!,
                controller,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(34.dp),
                onTopicClick = { tag ->
                    PublishPostManager.addToCurrentPublishTopicList(tag)
                },
                style = HashTagStyle.Gray
            )
        }
        // This 3dp bottom gap is drawn whether or not recommended topics exist.
        Spacer(modifier = Modifier.height(3.dp))
    }
}
