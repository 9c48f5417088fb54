/*
 * Shows a full-screen image preview on a black background, with pinch-zoom and panning, a back
 * icon at the top and up to three buttons at the bottom chosen by the capability value. The image
 * comes from the url argument, drawn through DucDucImage, or from the bitmap held in the shared
 * view model. A url is also passed to getBitmapFromRemoteUri, and any bitmap it returns is stored
 * in that same view-model field. A watermarked copy of the view-model bitmap is built whenever
 * that bitmap is present, and the save button hands that copy to downloadPreviewImageBitmap.
 * Leaving the screen clears the view-model fields this screen used and resets the zoom state.
 */
package com.synelor.ducduc.ui.screens.preview

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.track.ReportSavePicture
import com.synelor.ducduc.ui.LocalIsOversea
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.board.asAndroidBitmap
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.utils.addWatermark
import com.synelor.ducduc.utils.checkStoragePermission
import com.synelor.ducduc.utils.getBitmapFromRemoteUri
import com.synelor.ducduc.utils.saveBitmapToGallery
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every parameter has a default. A null url means only the view-model bitmap can be shown, and
 * topPadding moves only the back-icon row.
 */
@Composable
fun ImagePreviewDialogScreen(
    navController: NavController,
    topPadding: Dp = 0.dp,
    showSaveButton: Boolean? = false,
    user: String? = null,
    url: String? = null,
    capability: Int? = null,
    viewModel: SharedViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Zoom and pan state shared by the gesture handler and the graphicsLayer of both image
    // branches, so the same transform applies whichever source is drawn. remember keeps these
    // values across recompositions but not after the screen leaves the composition.
    var scale by remember { mutableFloatStateOf(1f) }
    var offsetX by remember { mutableFloatStateOf(0f) }
    var offsetY by remember { mutableFloatStateOf(0f) }

    // Watermarked copy of the view-model bitmap, and the only bitmap the save button writes. It
    // stays null until the watermark effect has run, so a save pressed before then ends in the
    // failure toast.
    var watermarkedBitmap by remember { mutableStateOf<Bitmap?>(null) }

    // Puts zoom and pan back to identity. It is called on back navigation and again on dispose.
    fun resetTransform() {
        scale = 1f
        offsetX = 0f
        offsetY = 0f
    }
    // Capability bit flags: 1 = save, 2 = share, 4 = feedback
    val currentCapability = (capability ?: 1)

    // Back action used by the back icon. It resets the transform before navigateUp.
    val handleBack: () -> Unit = {
        resetTransform()
        navController.navigateUp()
    }
    BackHandler(false) {
        handleBack()
    }

    // Clears currentSaveImageUpdate, the value the save button passes to ReportSavePicture, when
    // this screen leaves the composition.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.currentSaveImageUpdate = null
        }
    }

    val isOversea = LocalIsOversea.current

    // Read once per composition. It keys the watermark effect and, together with url, decides
    // whether the error text shows.
    val generalImageBitmap = viewModel.currentGeneralImageBitmap

    // Restarts whenever the bitmap read above differs between compositions. It reads the
    // view-model field again rather than the captured key and does nothing when that field is
    // null, which leaves any earlier watermarked bitmap in place.
    LaunchedEffect(generalImageBitmap) {
        viewModel.currentGeneralImageBitmap?.let { bitmap ->
            watermarkedBitmap = addWatermark(
                context, bitmap.asAndroidBitmap(),
                user.orEmpty(), isOversea
            )
        }
    }

    // Runs once per entry into the composition. When getBitmapFromRemoteUri returns a bitmap, it
    // is stored in the view model, where the watermark effect reads it; a null result leaves the
    // field unchanged.
    LaunchedEffect(Unit) {
        url?.let { imageUrl ->
            val uri = Uri.parse(imageUrl)
            getBitmapFromRemoteUri(context, uri)?.let { bitmap ->
                viewModel.currentGeneralImageBitmap = bitmap.asImageBitmap()
            }

        }
    }

    // Second dispose hook. It clears the shared bitmap so the next preview does not start with
    // this image, and it drops the local watermarked copy.
    DisposableEffect(Unit) {
        onDispose {
            resetTransform()
            viewModel.currentGeneralImageBitmap = null
            watermarkedBitmap = null
        }
    }

    // Pinch to zoom and drag to pan the previewed image
    fun Modifier.handlePreviewGestures() = pointerInput(Unit) {
        // Zoom multiplies into scale and is clamped to 1..3. For example, at 2.5 a pinch of 1.5
        // gives 3.75, which is stored as 3, and at 1 a pinch of 0.5 stays at 1. Pan is added to
        // the offsets without bounds, and the rotation and centroid values are ignored.
        detectTransformGestures { _, pan, zoom, _ ->
            scale = (scale * zoom).coerceIn(1f, 3f)
            offsetX += pan.x
            offsetY += pan.y
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The error text appears only when neither source exists. When url is set it takes
            // precedence over the bitmap, even if a bitmap is also present.
            if (generalImageBitmap == null && url == null) {
                Text(
                    text = "Something wrong",
                    color = Color.White,
                    fontFamily = sourceHanMedium
                )
            } else {
                // Gestures are detected on this full-size box rather than on the image, so pinches
                // work anywhere on screen and both image branches follow one transform.
                Box(
                    modifier = Modifier.fillMaxSize().handlePreviewGestures()
                ) {
                    url?.let {
                        DucDucImage(
                            url = it,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .graphicsLayer(
                                    scaleX = scale,
                                    scaleY = scale,
                                    translationX = offsetX,
                                    translationY = offsetY
                                ),
                            contentScale = ContentScale.Fit
                        )
                    } ?: run {
                        // Reached only when url is null. Combined with the check above, this means
                        // the bitmap was non-null when it was read at the top of this composition.
                        Image(
                            bitmap = viewModel.currentGeneralImageBitmap!!,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .graphicsLayer(
                                    scaleX = scale,
                                    scaleY = scale,
                                    translationX = offsetX,
                                    translationY = offsetY
                                ),
                            contentScale = ContentScale.Fit
                        )
                    }
                }
            }
        }
        // Top row holding the back icon, pushed down by topPadding. It is drawn over the image
        // because it comes later in the Box.
        Row(
            modifier = Modifier
                .padding(top = topPadding)
                .padding(horizontal = 16.dp)
                .fillMaxWidth()
                .height(50.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Remembered interaction source used with indication = null, so tapping the icon shows
            // no ripple.
            val interactionSource = remember { MutableInteractionSource() }
            Icon(
                painter = painterResource(id = R.drawable.back_svg),
                contentDescription = stringResource(R.string.go_back),
                modifier = Modifier
                    .size(24.dp)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = handleBack
                    ),
                tint = Color.White
            )
        }
        // Bottom action row, raised by the navigation bar height plus 16dp of padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(16.dp)
                .padding(
                    bottom = LocalNavigationBarHeight.current
                ),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Takes the remaining width and packs the buttons to the right with 16dp gaps, so
            // fewer visible buttons stay right-aligned.
            Row(
                modifier = Modifier
                    .weight(1f),
                horizontalArrangement = Arrangement.spacedBy(16.dp, alignment = Alignment.End),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (hasCapability(currentCapability, 1)) {
                    // Reports the save event first, then saves the watermarked bitmap in a
                    // coroutine tied to this composition. The raw view-model bitmap is never what
                    // gets saved here.
                    Button(
                        onClick = {
                            ReportSavePicture(
                                viewModel.currentSaveImageUpdate
                            )

                            scope.launch {
                                downloadPreviewImageBitmap(context, watermarkedBitmap?.asImageBitmap())
                            }
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFFEDFFFB).copy(alpha = 0.2f)
                        ),
                        content = { PreviewButton() },
                    )
                }

                if (hasCapability(currentCapability, 2)) {
                    Button(
                        onClick = {},
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFFEDFFFB).copy(alpha = 0.2f)
                        ),
                        content = { PreviewButton() },
                    )
                }

                if (hasCapability(currentCapability, 4)) {
                    Button(
                        onClick = {},
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFFEDFFFB).copy(alpha = 0.2f)
                        ),
                        content = { PreviewButton() },
                    )
                }
            }
        }
    }
}

/**
 * Empty box sized to a Button's minimum width, minimum height and touch target, filled with the
 * same translucent colour as the button container.
 */
@Composable
fun PreviewButton() {
    // Drawn only, not a Button: a nested Button (even disabled) takes the tap from the outer one.
    Box(
        modifier = Modifier
            .minimumInteractiveComponentSize()
            .defaultMinSize(ButtonDefaults.MinWidth, ButtonDefaults.MinHeight)
            .background(Color(0xFFEDFFFB).copy(alpha = 0.2f), ButtonDefaults.shape)
    )
}

/**
 * Checks storage permission first and then the bitmap; either failure shows the failure toast and
 * returns without writing anything. The success toast follows only after saveBitmapToGallery
 * returns, so an exception from the permission check, the conversion or the save lands in the
 * catch instead.
 */
suspend fun downloadPreviewImageBitmap(
    context: Context,
    imageBitmap: ImageBitmap?
) {
    try {
        val hasPermission = checkStoragePermission(context)
        if (!hasPermission) {
            Toast.makeText(
                context,
                context.getString(R.string.save_picture_failure),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        if (imageBitmap == null) {
            Toast.makeText(
                context,
                context.getString(R.string.save_picture_failure),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val androidBitmap = imageBitmap.asAndroidBitmap()
        Log.e("Capturable", "androidBitmap $androidBitmap")

        // The current millisecond time in the name gives saves made in different milliseconds
        // different names.
        saveBitmapToGallery(
            context,
            androidBitmap,
            "image_preview_${System.currentTimeMillis()}"
        )
        Log.e("Capturable", "saveBitmapToGallery")

        Toast.makeText(
            context,
            context.getString(R.string.save_picture_success),
            Toast.LENGTH_SHORT
        ).show()
    } catch (e: Exception) {
        // Switches to the main dispatcher to show the failure toast.
        withContext(Dispatchers.Main) {
            Toast.makeText(
                context,
                context.getString(R.string.save_picture_failure),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}

/**
 * Writes the bitmap into the app cache directory, overwriting any file with the same name, and
 * returns a content URI for it. format and quality go straight to Bitmap.compress; PNG is
 * lossless, so quality has no effect with the default format.
 */
suspend fun saveBitmapToCacheAndGetUri(
    context: Context,
    bitmap: Bitmap,
    fileName: String = "image_${System.currentTimeMillis()}.png",
    format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
    quality: Int = 100
): Uri? {
    val cachePath = context.cacheDir
    val imageFile = File(cachePath, fileName)

    return try {
        // use closes the stream even when compress or flush throws.
        FileOutputStream(imageFile).use { outputStream ->
            bitmap.compress(format, quality, outputStream)
            outputStream.flush()
        }

        // The authority is the package name plus .fileprovider, which has to match a FileProvider
        // that covers the cache directory. Only IOException is caught here, so other failures from
        // getUriForFile reach the caller.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            imageFile
        )

        uri

    } catch (e: IOException) {
        e.printStackTrace()
        // After an IOException the partly written file is removed and null is returned, so the
        // caller does not receive a URI to an incomplete file.
        if (imageFile.exists()) {
            imageFile.delete()
        }
        null
    }
}
