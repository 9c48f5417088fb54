/*
 * Provides the cancel and confirm label lambdas for the draft card's buttons. Each lambda reads a
 * string resource during composition and draws it at 14sp in the medium font with the default text
 * color. Because they are vals in an object, each label is one shared instance.
 */
package com.synelor.ducduc.ui.screens.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.theme.textDefaultColor

// Button labels shared by the draft card dialog.
object `ComposableSingletons$DraftCardKt` {
    /**
     * Declared as a RowScope extension so it can be passed straight into a Row-based content slot
     * such as a button's. It only emits Text.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        val text = stringResource(R.string.cancel)
        Text(
            text = text,
            color = textDefaultColor,
            fontSize = 14.sp,
            fontFamily = sourceHanMedium,
        )
    }

    /**
     * Uses the same styling as cancelLabel, and only the string resource differs. Change the style
     * in both lambdas or the two buttons will stop matching.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val confirmLabel: @Composable RowScope.() -> Unit =
        {
            val text = stringResource(R.string.confirm)
            Text(
                text = text,
                color = textDefaultColor,
                fontSize = 14.sp,
                fontFamily = sourceHanMedium,
            )
        }
}
