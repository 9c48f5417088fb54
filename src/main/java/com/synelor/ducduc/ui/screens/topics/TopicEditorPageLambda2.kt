package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.theme.textDefaultColor
import kotlin.jvm.functions.Function3

/**
 * Header row for the topic images section: the title and a red asterisk, both 12 sp in
 * sourceHanMedium.
 */
object TopicEditorPageLambda2 : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C617@31162L690:TopicEditorPage.kt#vjsdws")
        // Emits the row unless bit 4 is set, bit 0 is clear and the composer is skipping.
        if (changed and 0b0001_0001 != 0b0001_0000 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -329298766,
                    changed,
                    -1,
                    "com.synelor.ducduc.ui.screens.topics.ComposableSingletons\$TopicEditorPageKt.lambda-2.<anonymous> (TopicEditorPage.kt:617)"
                )
            }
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
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
