/*
 * Displays a full-screen layer of stickers and text items held by CanvasItemViewModel and forwards
 * touch input to it. The view reports its pixel size to the view model and clears selection on
 * taps in empty space. Pan, zoom and rotation gestures go to the selected item, and
 * saveCurrentTransform runs when a gesture ends. A back press raises a discard confirmation, and
 * leaving the composition notifies the view model once.
 */
package com.synelor.ducduc.ui.screens.canvasitems

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.ui.components.board.detectTransformGesturesPro

@Composable
fun CanvasView(
    interactive : Boolean = true,
    editable : Boolean = true,
    viewModel: CanvasItemViewModel = hiltViewModel(),
) {

    // Uses Offset as a pair of floats, with width in x and height in y, in pixels.
    val boxSize = remember { mutableStateOf(Offset.Zero) }

    // 🛡️ Логика выхода

    // Вызов в onDispose срабатывает при закрытии экрана (Pop/Destroy).
    DisposableEffect(Unit) {
        onDispose {
            viewModel.onCanvasViewClosed()
        }
    }

    // While the view model is processing an exit, this handler is disabled, so back navigation
    // proceeds normally; otherwise back only sets the confirmation flag.
    BackHandler(enabled = !viewModel.isProcessingExit) {
        viewModel.showDropConfirmModel = true
    }


    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Transparent)
        .clipToBounds() // Обрезаем то, что вылетает за границы
        .onSizeChanged { size ->
            boxSize.value = Offset(size.width.toFloat(), size.height.toFloat())
            // The view model gets the latest size on every change, e.g. a 1080x1920 box gives
            // Offset(1080f, 1920f).
            viewModel.canvasSize = boxSize.value
        }
        .zIndex(100f)
        .clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null, // Убираем эффект серого круга/волны
            onClick =  { viewModel.selectItem(null) },
        )
        .pointerInput(Unit) {
            // Keyed on Unit, so the detector starts once and checks the selection at each event;
            // with nothing selected the gesture moves nothing, yet its end still triggers a save.
            detectTransformGesturesPro(
                onCenterCalculated = { },
                onGesture = { centroid, pan, zoom, rotation, mainPointer, changes ->
                    if (viewModel.selectedItem != null) {
                        viewModel.transformSelectedItem(pan, zoom, rotation)
                    }
                },
                onGestureEnd = { viewModel.saveCurrentTransform() }
            )
        },
        contentAlignment = Alignment.Center,
    ) {
        // A long press on a text item's background sets showInputArea, which hides every item
        // until it is cleared.
        if (!viewModel.showInputArea){
            viewModel.canvasItems.forEach { item ->
                key(item.id) {
                    // key(item.id) ties each item's composition state to its id across list
                    // changes; selection is also matched by id.
                    val isSelected = viewModel.selectedItem?.id == item.id

                    when (item) {
                        is CanvasItem.StickerItem -> {

                            // Stickers lock on editable; a tap clears selection and only a long
                            // press selects one.
                            StickerItem(
                                isLocked = !editable, // TODO: find better name for this
                                item = item,
                                isSelected = isSelected,
                                onSelect = { viewModel.selectItem(null) },
                                onLongClick = { viewModel.selectItem(item) },
                                onRemove = { viewModel.removeItem(item) },
                                onDuplicate = { viewModel.duplicateItem(item) },
                                onFlip = { viewModel.flipSelectedSticker() }
                            )
                        }
                        is CanvasItem.TextItem -> {
                            // Text items lock on interactive instead, and a plain tap selects
                            // them.
                            TextItem(
                                isLocked = !interactive,
                                item = item,
                                isSelected = isSelected,
                                onSelect = { viewModel.selectItem(item) },
                                onRemove = { viewModel.removeItem(item) },
                                onDuplicate = { viewModel.duplicateItem(item) },

                                onBackgroundClick = { viewModel.selectItem(null) },
                                onBackgroundLongClick = { viewModel.showInputArea = true }
                            )
                        }
                    }
                }
            }
        }
    }
}
