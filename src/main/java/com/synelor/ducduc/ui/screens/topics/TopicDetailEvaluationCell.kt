/*
 * Renders a rounded grey card that summarises the evaluation data of a topic. The card has a
 * header with a tappable link that opens the evaluation dialog, then a row with a 120dp column
 * (evaluation button and count) and a bar chart that takes the remaining width by weight. All
 * parts read the same evaluation object, fetched once per composition from InteractionManager.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.feature.interaction.InteractionManager
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.components.evaluation.TopicEvaluationBarChart
import com.synelor.ducduc.ui.components.evaluation.TopicEvaluationButton
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.modifiers.noEffectClickable

/**
 * 话题详情评极cell
 */
@Composable
fun TopicDetailEvaluationCell(
  topic: TopicModel, modifier: Modifier = Modifier
) {
  // The scope is remembered across recompositions and handed to the dialog helper, so any work it
  // launches is tied to this cell's time in composition.
  val coroutineScope = rememberCoroutineScope()

  // A null evaluation ends composition here, so the cell renders nothing and takes no space.
  val evaluation = InteractionManager.getTopicEvaluation(topic) ?: return
  // Type topics render nothing even when an evaluation exists; the lookup above still runs for
  // them first.
  if (topic.isTypeTopic()) {
    return
  }
  Column(
    modifier = modifier.fillMaxWidth().background(Color(0xFFEDEDED), RoundedCornerShape(8.dp))
      .padding(horizontal = 16.dp, vertical = 12.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {

    // Content
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically
    ) {
      // Left Title
      Text(
        text = "哈基米评级", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = Color.Black
      )

      // 右边去评价按钮
      Text(text = "去评级 >",
        modifier = Modifier.noEffectClickable {
          // The dialog receives the topic and the evaluation captured in this composition, not a
          // fresh lookup.
          DialogHelper.showTopicEvaluationDialog(topic, evaluation, coroutineScope)
        },
        color = Color(0xFF666666),
        fontSize = 12.sp
      )

    }

    // Separates the header row from the rating row by 12dp.
    Spacer(modifier = Modifier.height(12.dp))

    // Rating Section
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top
    ) {
      // Left
      Column(
        modifier = Modifier.width(120.dp).padding(end = 16.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
      ) {
        // 左边评级按钮
        TopicEvaluationButton(
          topic, Modifier.width(120.dp).height(49.dp), false
        )

        Spacer(modifier = Modifier.height(8.dp))

        // The count is interpolated directly, so a sumNumber of 25 shows "25" followed by the
        // suffix text.
        Text(
          text = "${evaluation.sumNumber}人已评级",
          color = Color(0xFF999999),
          fontSize = 11.sp,
          textAlign = TextAlign.Center
        )
      }

      // Right
      TopicEvaluationBarChart(
        evaluation = evaluation,
        modifier = Modifier.weight(1f).fillMaxHeight(),
      )
    }

    // Adds to the 12dp vertical padding, leaving 20dp between the rating row and the card's bottom
    // edge.
    Spacer(modifier = Modifier.height(8.dp))
  }

}
