package com.synelor.ducduc.ui.screens.topics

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
 * Header row for the topic images section: the title and a red asterisk, both 12 sp in
 * sourceHanMedium.
 */
internal val TopicEditorImagesTitle: @Composable LazyItemScope.() -> Unit = {
    // 16 dp at each side and 10 dp on top, with no bottom padding, so the next item
    // follows directly below.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 10.dp, end = 16.dp)
    ) {
        Text(
            text = stringResource(R.string.topic_images_title),
            fontSize = 12.sp,
            color = textDefaultColor,
            fontFamily = sourceHanMedium,
        )
        // A separate Text so the asterisk can be red while the title keeps
        // textDefaultColor.
        Text(text = "*", color = Color.Red, fontSize = 12.sp, fontFamily = sourceHanMedium)
    }
}
