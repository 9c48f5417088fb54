/*
 * Shows a horizontal row of evaluation states for a TopicEvaluation, each drawn by EvaluationItem
 * as an icon above a label. The caller owns the selection: selectedKey is compared with each
 * state's key, and a tap either reports a new key through onItemSelected or, when the tapped item
 * is already selected, calls onItemAllCancel so the caller can clear it. EvaluationItem keeps no
 * state of its own and only changes its look based on the selected flag.
 */
package com.synelor.ducduc.ui.components.evaluation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.network.response.TopicEvaluation
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.topicGrayColor

/**
 * 주제 평가 상태를 선택할 수 있는 UI
 *
 * @param evaluation 평가 정보
 * @param selectedKey 현재 선택된 평가 상태 키 (없으면 null)
 * @param onItemSelected 선택되지 않은 상태를 눌렀을 때 호출 (상태 키 전달)
 * @param onItemAllCancel 이미 선택된 상태를 다시 눌렀을 때 호출
 * @param modifier Modifier
 */
@Composable
fun TopicEvaluationSelectList(
    evaluation: TopicEvaluation,
    selectedKey: String? = null,
    onItemSelected: (String) -> Unit,
    onItemAllCancel: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The order of the returned states is the left-to-right order of the items in the row.
    val states = TopicEvaluationConstants.getStates(evaluation)

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        states.forEach { state ->
            val isSelected = selectedKey == state.key

            // Each item gets weight 1f, so the states share the row width equally, for example
            // three states take a third each. Tapping the selected item cancels rather than
            // reselects, and a null selectedKey matches no key, so any tap then selects.
            EvaluationItem(
                state = state,
                selected = isSelected,
                onClick = {
                    if (selectedKey != state.key)
                        onItemSelected(state.key)
                    else
                        onItemAllCancel()
                },
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
            )
        }
    }
}

/**
 * 각 평가 항목 아이템
 */
@Composable
private fun EvaluationItem(
    state: EvaluationState,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // 선택 시 강조 색상 적용
    val itemColor = if (selected) state.color else Color(0xFFCFCFCF)
    // Only the selected item gets the rounded topicGrayColor background. Unselected items stay
    // transparent and use the fixed gray tint for both icon and text.
    val backgroundColor = if (selected) topicGrayColor else Color.Transparent

    // The clickable modifier is on the whole cell, so taps anywhere in the weighted, full-height
    // area trigger onClick, not just taps on the icon or label.
    Column(
        modifier = modifier
            .noEffectClickable(onClick = onClick)
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(8.dp)
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // 아이콘
        Icon(
            painter = painterResource(state.drawableRes),
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = itemColor
        )

        // Keeps a fixed 4dp gap between the 32dp icon and the label.
        Spacer(modifier = Modifier.height(4.dp))

        // 라벨 텍스트
        Text(
            text = state.label,
            color = itemColor,
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
        )
    }
}
