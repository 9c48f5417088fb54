/*
 * Renders one pager page of stickers. It first starts loading that page's data, then shows the
 * page's entry from canvasItemViewModel.stickerList in a StickerGrid. Tapping a sticker launches
 * AddStickerTask in the supplied scope, so loading and applying the bitmap run outside
 * composition.
 */
package com.synelor.ducduc.ui.screens.canvasitems

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.unit.Dp

import com.google.accompanist.pager.PagerScope
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.board.PaintBoardViewModel
import com.synelor.ducduc.ui.screens.draw.DrawViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StickerPageContent(
    private val canvasItemViewModel: CanvasItemViewModel,
    private val context: Context,
    private val paddingSide: Dp,
    private val scope: CoroutineScope,
    private val drawViewModel: DrawViewModel,
    private val paintBoardViewModel: PaintBoardViewModel,
    private val sharedViewModel: SharedViewModel,
) {

    @Composable
    operator fun invoke(pagerScope: PagerScope, page: Int) {
        // Keyed on page, so the load runs when this content is first composed and again only when
        // page changes, not on every recomposition.
        LaunchedEffect(page){
            loadStickerPage(page, canvasItemViewModel, context)
        }
        // Get the current sticker page data from the view model.
        val currentSticker = canvasItemViewModel.stickerList[page]
        // Display a grid of stickers for the current page.
        StickerGrid(currentSticker, paddingSide) { stickerPath ->
            scope.launch {
                AddStickerTask(canvasItemViewModel, context, stickerPath, drawViewModel, paintBoardViewModel, sharedViewModel).invoke()
            }

        }
    }
}
