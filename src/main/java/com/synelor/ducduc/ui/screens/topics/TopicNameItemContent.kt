/*
 * Builds the header row for the topic name field in a lazy list. The function returns a
 * LazyItemScope content lambda instead of drawing directly, so a caller can pass it as an item
 * body. The label and an optional red asterisk sit left-aligned and vertically centered.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * isCreateTopic is captured when the lambda is built, so a different mode needs a new call.
 */
internal fun TopicNameItemContent(
    isCreateTopic: Boolean,
): @Composable LazyItemScope.() -> Unit = {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 16.dp, end = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Same size and font as the asterisk, so the two read as one label.
        Text(
            text = stringResource(R.string.topic_name),
            color = textDefaultColor,
            fontSize = 12.sp,
            fontFamily = sourceHanMedium
        )

        // Only create mode appends the red asterisk; otherwise the label stands alone.
        if (isCreateTopic) {
            Text(
                text = "*",
                color = Color.Red,
                fontSize = 12.sp,
                fontFamily = sourceHanMedium
            )
        }
    }
}
