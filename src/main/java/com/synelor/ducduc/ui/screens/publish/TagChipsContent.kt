/*
 * Shows each tag in currentTags as a SelectedTag chip inside a FlowRow. Removing a chip replaces
 * the shared view model's currentPublishingPost with a copy without that tag.
 */
package com.synelor.ducduc.ui.screens.publish

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable

import com.synelor.ducduc.ui.SharedViewModel

internal class TagChipsContent(
    private val currentTags: List<String>,
    private val isPublishing: Boolean,
    private val sharedViewModel: SharedViewModel
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        currentTags.forEach { tag ->
            SelectedTag(
                tag = tag,
                onRemove = {
                    // Tags are locked while a publish is in progress
                    if (!isPublishing) {
                        // The filter works on the captured currentTags and drops every equal
                        // entry, so duplicates go together. A null post stays null.
                        sharedViewModel.currentPublishingPost = sharedViewModel
                            .currentPublishingPost?.copy(
                                tags = currentTags.filter { it != tag }
                            )
                    }
                }
            )
        }
    }
}
