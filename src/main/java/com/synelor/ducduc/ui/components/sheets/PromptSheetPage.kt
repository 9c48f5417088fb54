/*
 * Renders one page of a prompt picker as a fixed-height, vertically scrolling area of wrapping
 * chip buttons, one per child of the prompt group at the page index. The shared selectedPrompts
 * snapshot list is the source of truth for which chips look selected. Every change to it is
 * mirrored into drawViewModel.generationState as a plain copy, along with a needGenerate flag.
 * Taps either remove a selected prompt or add a new one, but only while fewer than 10 are
 * selected; otherwise a toast is shown.
 */
package com.synelor.ducduc.ui.components.sheets

import android.content.Context
import android.util.DisplayMetrics
import android.widget.Toast

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.util.TypedValueCompat

import com.google.accompanist.pager.PagerScope
import com.synelor.ducduc.R
import com.synelor.ducduc.domain.PromptItem
import com.synelor.ducduc.ui.screens.draw.DrawViewModel

/**
 * Holds everything a page needs, so the pager can call an instance like a composable function for
 * each page index.
 */
internal class PromptSheetPage(
    private val paddingSide: Float,
    private val hiltViewModel: PromptSheetViewModel,
    private val selectedPrompts: SnapshotStateList<PromptItem>,
    private val metrics: DisplayMetrics,
    private val drawViewModel: DrawViewModel,
    private val context: Context
) {
    /**
     * Renders page `it`; the selection state it reads and writes is owned by the caller through
     * selectedPrompts.
     */
    @Composable
    operator fun invoke(
        pagerScope: PagerScope,
        it: Int
    ) {
        // Keeps the scroll position across recompositions, so a long prompt list does not jump
        // back to the top.
        val lazyState = rememberScrollState()
        // The height is capped at 250dp, so chips beyond that height are reached by scrolling
        // inside this column.
        Column(
            modifier = Modifier
                .height(250.dp)
                .verticalScroll(lazyState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Chips wrap onto new lines with 12dp gaps in both directions; paddingSide is applied
            // as a dp value on each side.
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = paddingSide.dp, top = 24.dp, end = paddingSide.dp, bottom = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // If prompts has no value or the lookup for this page gives null, the safe calls
                // skip the loop and the page shows no chips.
                hiltViewModel.prompts.value?.get(it)?.children?.forEach { item ->
                    val exits = exitsThisItem(selectedPrompts, item)
                    // The border width converts 1.5 physical pixels to dp, so it stays one and a
                    // half pixels thick at any density; at density 3.0, for example, it is 0.5dp.
                    // Unselected chips get a grey border, and selected chips get a transparent
                    // one.
                    Button(
                        // Toggles the prompt; at most 10 prompts can be selected.
                        onClick = remember(exits, item, drawViewModel, context) {
                            {
                                if (exits) {
                                    selectedPrompts.remove(item)
                                    drawViewModel.generationState.selectedPrompts = selectedPrompts.toList()
                                    drawViewModel.generationState.needGenerate = true
                                } else if (!exitsThisItem(selectedPrompts, item)) {
                                    // With 9 selected, this add brings the count to 10; with 10
                                    // already selected, the list is left unchanged and only the
                                    // toast appears.
                                    if (selectedPrompts.size < 10) {
                                        selectedPrompts.add(item)
                                        drawViewModel.generationState.selectedPrompts = selectedPrompts.toList()
                                        drawViewModel.generationState.needGenerate = true
                                    } else {
                                        Toast.makeText(
                                            context,
                                            context.getString(R.string.max_select_prompts),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        },
                        modifier = Modifier
                            .height(32.dp)
                            .run {
                                // Selected chips draw a green vertical gradient behind the button,
                                // using the same 16dp rounding as its shape. The transparent
                                // container colour lets the gradient show through.
                                if (exits) {
                                    background(
                                        Brush.verticalGradient(
                                            listOf(Color(0xFF93F0A4), Color(0xFF56D36D))
                                        ),
                                        RoundedCornerShape(16.dp)
                                    )
                                } else {
                                    this
                                }
                            }
                            .padding(0.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent
                        ),
                        border = BorderStroke(
                            TypedValueCompat.pxToDp(1.5f, metrics).dp,
                            if (!exits) Color(0x993F3C44) else Color.Transparent
                        ),
                        contentPadding = PaddingValues(
                            start = 12.dp,
                            top = 2.dp,
                            end = 12.dp,
                            bottom = 2.dp
                        ),
                        content = {
                            PromptChipLabel(item, exits)
                        }
                    )
                }
            }
        }
    }
}
