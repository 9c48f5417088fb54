/*
 * Renders the tag entry row of the publish screen, with a character counter and an add button that
 * appends the typed tag to the post being published. The class holds the input state, the current
 * tag list and the limits, and reads tagInput each time it is invoked as a composable. A tap
 * writes the new list back into the shared view model, clears the input and asks for focus again.
 */
package com.synelor.ducduc.ui.screens.publish

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.ui.theme.textDefaultColor

internal class TagInputRowContent(
    private val maxTagLength: Int,
    private val selectedTags: List<String>,
    private val maxTagCount: Int,
    private val sharedViewModel: SharedViewModel,
    private val tagInput: MutableState<String>,
    private val focusRequester: FocusRequester
) : @Composable () -> Unit {
    @Composable
    public override operator fun invoke() {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(end = 8.dp)
        ) {
            // Shows e.g. "5/20"; the counter turns red only when the length equals maxTagLength
            // exactly, not when it is above it.
            Text(
                text = "${tagInput.value.length}/$maxTagLength",
                color = if (tagInput.value.length == maxTagLength) Color.Red else textDefaultColor.copy(alpha = 0.6f),
                fontSize = 12.sp
            )
            // The button has full color and takes taps only with non-empty input and fewer than
            // maxTagCount tags; with maxTagCount 5 and 5 tags it dims to 30% alpha and ignores
            // taps.
            Box(
                modifier = Modifier.clip(radiusAllShape)
                    .background(if ((tagInput.value.length > 0) && (selectedTags.size < maxTagCount)) tabIndicatorDefaultColor else tabIndicatorDefaultColor.copy(alpha = 0.3f))
                    .widthIn(min = 60.dp)
                    .noEffectClickable(enabled = (tagInput.value.length
                            > 0) && (selectedTags.size < maxTagCount), {
                        // Adds the typed tag if it is new, then clears the input and refocuses it
                        if (!selectedTags.contains(tagInput.value) && tagInput.value.length > 0) {
                            // If currentPublishingPost is null, the safe call keeps it null and
                            // the tag is lost, yet the input below is still cleared.
                            sharedViewModel.currentPublishingPost =
                                sharedViewModel.currentPublishingPost?.copy(
                                    tags = selectedTags + tagInput.value
                                )
                            tagInput.value = ""
                            // requestFocus throws if the requester is not attached to a focusable
                            // node; the empty catch lets the click finish anyway.
                            try {
                                focusRequester.requestFocus()
                            } catch (e: Exception) {
                            }
                        }
                    })
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.add),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontFamily = sourceHanMedium,
                    lineHeight = 16.sp
                )
            }

        }
    }
}
