/*
 * Renders prompt chips as children of a FlowRow. Album prompts come first as beige chips that
 * ignore clicks, followed by the user's selected prompts. Tapping a selected prompt removes it
 * from the shared SnapshotStateList unless it is marked unchangeable. The removal also copies the
 * list into the view model's generation state and flags that a new generation is needed.
 */
package com.synelor.ducduc.ui.components.sheets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.domain.PromptItem
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.screens.draw.DrawViewModel

/**
 * The selectedPrompts list is mutated in place. Composables that read the same SnapshotStateList
 * recompose after a removal.
 */
class PromptSheetFlowRowContent(
    val drawViewModel: DrawViewModel,
    val selectedPrompts: SnapshotStateList<PromptItem>
) {

    /**
     * This is an operator extension on FlowRowScope. Callers need both this instance and a
     * FlowRowScope receiver in scope, so each chip it emits becomes a wrapping FlowRow child.
     */
    @Composable
    operator fun FlowRowScope.invoke() {
        // Album prompts are fixed; clicking them does nothing
        drawViewModel.generationState.albumPrompts.forEach { preset ->
            Button(
                onClick = { },
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                shape = RoundedCornerShape(16.dp),
                contentPadding = PaddingValues(12.dp, 2.dp),
                modifier = Modifier
                    .height(32.dp)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color(0xFFF8E5D4),
                                Color(0xFFECB591)
                            )
                        ),
                        shape = RoundedCornerShape(16.dp)
                    )
                    .padding(0.dp)
            ) {
                // Album chips show text only, with no close icon and default row arrangement.
                Row {
                    Text(
                        text = preset.ui ?: "",
                        color = Color(0xFF77573F).copy(alpha = 0.9f),
                        fontSize = 14.sp,
                        lineHeight = 21.sp,
                        fontFamily = sourceHanMedium
                    )
                }
            }
        }
        // The removal runs later in a click callback, not while this loop is iterating. A
        // recomposition then redraws the remaining chips.
        selectedPrompts.forEach { it ->
            val onClick: () -> Unit = remember(it, drawViewModel) {
                {
                    // Only an explicit true blocks removal. For example, an item whose
                    // unchangeable is null or false is removed on click.
                    if (it.unchangeable != true) {
                        selectedPrompts.remove(it)
                        // toList() writes a separate copy to the generation state, so later edits
                        // to the mutable list do not alter the stored value until the next
                        // removal.
                        drawViewModel.generationState.selectedPrompts = selectedPrompts.toList()
                        // The flag is set only after the updated list is stored, and only when
                        // something was actually removed.
                        drawViewModel.generationState.needGenerate = true
                    }
                }
            }
            // Styling follows the same unchangeable rule as the click. When unchangeable is true,
            // the chip uses the album chip's beige gradient and brown text. Otherwise it uses a
            // green gradient with white text.
            Button(
                onClick = onClick,
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                shape = RoundedCornerShape(16.dp),
                contentPadding = PaddingValues(12.dp, 2.dp),
                modifier = Modifier
                    .height(32.dp)
                    .background(
                        brush = if (it.unchangeable == true) Brush.verticalGradient(
                            colors = listOf(
                                Color(0xFFF8E5D4),
                                Color(0xFFECB591)
                            )
                        ) else Brush.verticalGradient(colors = listOf(Color(0xFF93F0A4), Color(0xFF56D36D))),
                        shape = RoundedCornerShape(16.dp)
                    )
                    .padding(0.dp)
            ) {
                // The row is top-aligned. The icon's 3dp top padding offsets it against the 21sp
                // line height of the text.
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text(
                        text = it.ui ?: "",
                        color = if (it.unchangeable == true) Color(0xFF77573F).copy(alpha = 0.9f) else Color.White,
                        fontSize = 14.sp,
                        lineHeight = 21.sp,
                        fontFamily = sourceHanMedium
                    )
                    // The close icon appears exactly on the chips the click handler can remove. It
                    // has no content description.
                    if (it.unchangeable != true) {
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = null,
                            tint = Color.White,
                            modifier = Modifier
                                .padding(3.dp, 3.dp, 0.dp, 0.dp)
                                .size(14.dp)
                        )
                    }
                }
            }
        }
    }
}
