/*
 * Holds one composable lambda, the body of a row-scoped button, which shows the localized
 * add-topic label in the main text color in bold Source Han at 12sp.
 */
package com.synelor.ducduc.ui.dialog.topicselect

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.ui.theme.textMainColor

/**
 * Content of the "add topic" text button in the topic edit bar.
 */
object ComposableSingletonsTopicEditBarKt {
    /**
     * Kept as a single value in an object, so every caller reuses the same lambda instead of
     * building a new one. Being internal, it can be referenced only inside this module.
     */
    internal val addTopicText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.topic_add),
            color = textMainColor,
            fontSize = 12.sp,
            fontFamily = sourceHanBold
        )
    }
}
