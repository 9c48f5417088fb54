/*
 * Holds three text labels (cancel, reset and confirm) as composable lambdas with a RowScope
 * receiver, which is the shape a Material3 Button content slot takes.
 */
package com.synelor.ducduc.ui.screens.draw

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanRegular

internal object BackgroundImageEditorComposables {
    /**
     * Unlike the other two labels, this one sets no font size or family, so it takes the
     * surrounding text style.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.cancel)
        )
    }

    /**
     * Fixed at 14 sp in sourceHanRegular, and confirmLabel matches it exactly.
     */
    internal val resetLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.reset),
            fontSize = 14.sp,
            fontFamily = sourceHanRegular
        )
    }

    internal val confirmLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.confirm),
            fontSize = 14.sp,
            fontFamily = sourceHanRegular
        )
    }

}
