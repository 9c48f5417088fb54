/*
 * Chooses the label for the reference-image button from the current reference type and whether
 * that type already has an image URL. Since && binds tighter than ||, a non-empty URL for the
 * active type gives the change label. Otherwise, type "ip" gives the character label, and any
 * other type, such as "style" with an empty URL, gives the style label.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.sourceHanBold

internal class ReferenceImageSheetButtonLabel(
    private val typeState: MutableState<String>,
    private val ipImageUrlState: MutableState<String>,
    private val styleImageUrlState: MutableState<String>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            stringResource(
                if (
                    typeState.value == "ip" && ipImageUrlState.value.isNotEmpty() ||
                    typeState.value == "style" && styleImageUrlState.value.isNotEmpty()
                    ) {
                    R.string.change_another_ref
                } else {
                    if (typeState.value == "ip") {
                        R.string.add_character_ref
                    } else {
                        R.string.add_style_ref
                    }
                }
            ),
            color = Color.White,
            fontSize = 14.sp,
            fontFamily = sourceHanBold
        )
    }
}
