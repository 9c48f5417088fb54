/*
 * Shows a short, faint, centred caption across the full width to mark the end of a list. The
 * default text comes from a string resource, so it follows the app's locale, and callers can pass
 * their own.
 */
package com.synelor.ducduc.ui.components.atoms

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.theme.textDefaultColor

/**
 * The line at the end of a list once every page is loaded.
 */
@Composable
fun NoMoreDataIndicator(
    text: String = stringResource(R.string.no_more_data_indicator),
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        // copy replaces the alpha instead of multiplying it, so the caption is drawn at 40%
        // opacity whatever alpha the theme colour has.
        Text(
            text = text,
            color = textDefaultColor.copy(alpha = 0.4f),
            fontSize = 12.sp,
            fontFamily = sourceHanRegular
        )
    }
}
