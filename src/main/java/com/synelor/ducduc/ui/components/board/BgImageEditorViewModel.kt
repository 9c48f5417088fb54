/*
 * Holds the state of a background image editor: one decoded bitmap, the live scale, offset and
 * rotation, and two lists used as undo and redo stacks of TransformRecord snapshots. The UI
 * changes the live values and calls saveCurrentTransform to commit them. Undo and redo move
 * records between the two lists and copy the new top record back into the live values.
 * handleImageSelection decodes an image on the IO dispatcher, shrunk relative to the canvas size,
 * and publishes it on the main thread.
 */
package com.synelor.ducduc.ui.components.board

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class BgImageEditorViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
) : ViewModel() {

    var backgroundImageToolbarVisibleState by mutableStateOf(false)

    var selectedImageUri by mutableStateOf<ImageBitmap?>(null)

    /**
     * Live values edited by gestures; they can differ from transforms.last() until
     * saveCurrentTransform commits them.
     */
    var currentScale by mutableStateOf(1f)
    var currentOffset by mutableStateOf(Offset.Zero)
    var currentRotation by mutableStateOf(0f)
    var transforms = mutableStateListOf<TransformRecord>()
    var undoTransforms = mutableStateListOf<TransformRecord>()


    /**
     * Seeds the base record, which undo never removes.
     */
    init {
        transforms.add(TransformRecord(1f, Offset.Zero, 0f))
    }


    /**
     * Undo needs more than the base record.
     */
    val canUndo: Boolean
        get() = transforms.size > 1
    val canRedo: Boolean
        get() = undoTransforms.isNotEmpty()
    val transform: TransformRecord
        get() = transforms.last()
    val imageBitmap: ImageBitmap?
        get() = selectedImageUri


    fun redoBackgroundImages() {
        if (undoTransforms.isNotEmpty()) {
            // Example: undoing twice from [base, A, B] leaves [base] with a redo list of [B, A].
            // Redo then takes A first, the last record undone.
            val newTransform = undoTransforms.removeAt(undoTransforms.lastIndex)
            transforms.add(newTransform)
            applyTransform(newTransform)
        }
    }

    fun undoBackgroundImages() {
        // Stops at one record so the base state is always kept.
        if (transforms.size > 1) {
            val lastTransform = transforms.removeAt(transforms.size - 1)
            undoTransforms.add(lastTransform)
            applyTransform(transforms.last())
        }
    }

    // 应用变换状态
    private fun applyTransform(transform: TransformRecord) {
        currentScale = transform.scale
        currentOffset = transform.translate
        currentRotation = transform.rotate
    }

    // 重置到初始状态
    fun resetTransform() {
        currentScale = 1f
        currentOffset = Offset.Zero
        currentRotation = 0f
        transforms.clear()
        undoTransforms.clear()
        transforms.add(TransformRecord(1f, Offset.Zero, 0f))
    }

    // 保存当前变换状态
    fun saveCurrentTransform() {
        val last = transforms.lastOrNull()
        // Pushes a record only when the live values differ from the last one, so repeated saves
        // with no change add nothing. A new record clears the redo list because it starts a new
        // branch of history.
        if (last?.let { it.scale == currentScale && it.translate == currentOffset && it.rotate == currentRotation } != true) {
            transforms.add(
                TransformRecord(
                    scale = currentScale,
                    translate = currentOffset,
                    rotate = currentRotation
                )
            )
            undoTransforms.clear()
        }
    }


    fun handleImageSelection(uri: Uri?, canvasWidth: Int = 0, canvasHeight: Int = 0) {
        // A null URI does nothing.
        uri ?: return

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The target size is four times the canvas. With the default canvas size of 0, the
                // check below fails and the image decodes at full size.
                val maxWidth = canvasWidth * 4
                val maxHeight = canvasHeight * 4

                // 先只读取图片尺寸
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // This first pass, with inJustDecodeBounds set, fills only outWidth and outHeight.
                // It reads through the stream, so the second pass opens a new one.
                context.contentResolver.openInputStream(uri)?.use {
                    BitmapFactory.decodeStream(it, null, options)
                }
                if (maxWidth > 0 && maxHeight > 0) {
                    options.inSampleSize = calculateScaleFactor(
                        options.outWidth,
                        options.outHeight,
                        maxWidth,
                        maxHeight
                    )
                }
                options.inJustDecodeBounds = false

                val loadedBitmap = context.contentResolver.openInputStream(uri)?.use {
                    BitmapFactory.decodeStream(it, null, options)
                }?.asImageBitmap()

                // A null stream or a failed decode leaves the previous bitmap in place.
                if (loadedBitmap != null) {
                    withContext(Dispatchers.Main) {
                        selectedImageUri = loadedBitmap
                    }
                }

            } catch (e: Exception) {
                // Any exception is printed and dropped, and the state stays as it was.
                e.printStackTrace()
            }
        }
    }

    /**
     * 计算图片的采样缩放因子（inSampleSize）。
     * 逻辑：选择足够大的缩放因子使目标尺寸 <= 请求尺寸，同时保持高分辨率。
     */
    private fun calculateScaleFactor(
        imageWidth: Int,
        imageHeight: Int,
        targetWidth: Int,
        targetHeight: Int
    ): Int {
        var scaleFactor = 1 // 初始缩放因子
        // Example: a 4000x3000 image against a 2000x1600 target gives ratios of 2.0 and 1.875. The
        // larger ratio is 2.0, so the factor is 2. toInt truncates, so a ratio of 3.9 gives 3.
        // This is only called when both targets are above zero, so the divisions are always by a
        // positive number.
        if (imageHeight > targetHeight || imageWidth > targetWidth) {
            val widthRatio = imageWidth.toFloat() / targetWidth
            val heightRatio = imageHeight.toFloat() / targetHeight
            val scale = maxOf(widthRatio, heightRatio)
            if (scale > 1) {
                scaleFactor = scale.toInt().coerceAtLeast(1)
            }
        }
        return scaleFactor
    }
}
