/*
 * Shows the signed-in user's current background full-screen on black, with a back icon, a button
 * that opens a picker sheet and a button that saves the image to the gallery.
 * BackgroundPreviewScreen owns the sheet's visibility flag and a coroutine scope and passes both
 * to BackgroundPreviewScreenContent, which sets the flag or launches downloadBackground. The sheet
 * hosts BackgroundPickerContent, which hides the sheet through its callback, marks the shared view
 * model and navigates to a crop route with the picked URI. downloadBackground validates the URL
 * and permission, then fetches, watermarks and saves on the IO dispatcher, and reports the outcome
 * with a toast.
 */
package com.synelor.ducduc.ui.screens.profile.edit

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.R
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CommonLayout
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.utils.addWatermark
import com.synelor.ducduc.utils.checkStoragePermission
import com.synelor.ducduc.utils.getBitmapFromRemoteUri
import com.synelor.ducduc.utils.navigateSafely
import com.synelor.ducduc.utils.saveBitmapToGallery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.rememberCameraLauncher
import unnamed.rememberGalleryLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.synelor.ducduc.config.EnvironmentConfig
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun BackgroundPreviewScreen(navController: NavController, offset: Dp = 0.dp, model: SharedViewModel = hiltViewModel()) {
    val me = model.me
    // When me is null or has no background, backgroundUrl becomes urlPrefix alone.
    val background = me?.background ?: ""
    val backgroundUrl = urlPrefix + background
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    // Held with remember, not rememberSaveable, so the sheet starts closed again after a
    // configuration change.
    val showBottomSheet = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // The scope belongs to this composition, so leaving the screen cancels a save that is still
    // running.
    val scope = rememberCoroutineScope()
    if (showBottomSheet.value) {
        // The sheet exists only while the flag is true; swiping it away or tapping outside clears
        // the flag through onDismissRequest.
        ModalBottomSheet(
            onDismissRequest = { showBottomSheet.value = false },
            sheetState = sheetState,
            containerColor= Color(0xFFFFFFFF),
        ) {
            // Both callbacks only hide the sheet, and cropTarget keeps its default of 0, so images
            // picked here always go to background_crop.
            BackgroundPickerContent(sharedViewModel = model, navController = navController, onSelectBackground = {
                showBottomSheet.value = false
            }, onCancel = {
                showBottomSheet.value = false
            })
        }
    }
    CommonLayout(modifier = Modifier.background(Color.Black)) {
        BackgroundPreviewScreenContent(offset, navController, model, backgroundUrl, scope, context, showBottomSheet)
    }
}

/**
 * Each early exit and each failure ends in a toast, so the caller gets no result value and never
 * sees an exception.
 */
private suspend fun downloadBackground(
    context: Context,
    imageUrl: String,
    userName: String = "",
    isOversea: Boolean = false
) {
    try {
        // 验证URL是否有效
        if (imageUrl.isBlank() || !imageUrl.startsWith(urlPrefix)) {
            Toast.makeText(context, context.getString(R.string.invalid_image_link), Toast.LENGTH_SHORT).show()
            return
        }

        // 检查存储权限
        if (!checkStoragePermission(context)) {
            Toast.makeText(context, context.getString(R.string.save_picture_failure), Toast.LENGTH_SHORT).show()
            return
        }

        // 在IO线程中处理耗时操作
        val result = withContext(Dispatchers.IO) {
            // A null bitmap makes the block return false, which leads to the failure toast below.
            val bitmap = getBitmapFromRemoteUri(context, Uri.parse(imageUrl))
            if (bitmap != null) {
                // 添加水印
                val watermarkedBitmap = addWatermark(context, bitmap, userName, isOversea)

                // 保存到相册
                val fileName = "ducduc_background_${System.currentTimeMillis()}"
                saveBitmapToGallery(context, watermarkedBitmap, fileName)
                // True means only that a bitmap was fetched and no step threw, because the value
                // returned by saveBitmapToGallery is not read.
                true
            } else {
                false
            }
        }

        // After withContext the code runs on the caller's dispatcher again; here that is the
        // composition scope, so the toasts appear on the main thread.
        if (result) {
            Toast.makeText(context, context.getString(R.string.save_picture_success), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, context.getString(R.string.save_picture_failure), Toast.LENGTH_SHORT).show()
        }

    } catch (e: Exception) {
        // The explicit switch to Main lets the toast be shown whichever thread the exception came
        // from.
        withContext(Dispatchers.Main) {
            Toast.makeText(context, context.getString(R.string.save_picture_failure), Toast.LENGTH_SHORT).show()
        }
    }
}
@Composable
fun BackgroundPickerContent(
    onSelectBackground: () -> Unit,
    onCancel: () -> Unit,
    cropTarget: Int = 0,
    sharedViewModel: SharedViewModel, navController: NavController
) {
    val context = LocalContext.current
    // 0 crops a profile background, anything else crops a publish image
    val onImagePicked: (Uri) -> Unit = remember {
        { uri ->
            sharedViewModel.isBackgroundImage = true
            onSelectBackground()
            if (cropTarget == 0) {
                // Uri.encode stops the picked URI's own slashes, question marks and ampersands
                // from breaking the route's query string.
                navigateSafely(navController, "background_crop?uri=${Uri.encode(uri.toString())}")
            } else {
                navigateSafely(navController, "publish_crop?uri=${Uri.encode(uri.toString())}")
            }
        }
    }
    val galleryLauncher = rememberGalleryLauncher(onResult = onImagePicked)
    // A canceled capture yields a null URI, which is dropped, so only real photos reach
    // onImagePicked.
    val cameraLauncher = rememberCameraLauncher(key = "background", onImageCaptured = { uri -> uri?.let(onImagePicked) })
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .clickable(onClick = {
                    if (!sharedViewModel.checkOppoMediaPrivacyDialog(14)) {
                        cameraLauncher.launch()
                    }
                }),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.take_photo),
                modifier = Modifier.align(Alignment.CenterVertically),
                color = textDefaultColor,
                fontSize = 14.sp,
                fontFamily = sourceHanMedium
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .clickable(onClick = {
                    if (!sharedViewModel.checkOppoMediaPrivacyDialog(14)) {
                        galleryLauncher.launch()
                    }
                }),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.choose_from_library),
                modifier = Modifier.align(Alignment.CenterVertically),
                color = textDefaultColor,
                fontSize = 14.sp,
                fontFamily = sourceHanMedium
            )
        }
        // Cancel only runs the caller's callback; this composable does not close anything itself.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .clickable(onClick = onCancel),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.cancel),
                modifier = Modifier.align(Alignment.CenterVertically),
                color = textDefaultColor,
                fontSize = 14.sp,
                fontFamily = sourceHanMedium
            )
        }
    }
}

/**
 * 背景图预览：全屏展示当前背景，顶部返回，底部"选择背景"打开选择面板、"保存到相册"加水印后保存。
 */
@Composable
private fun BackgroundPreviewScreenContent(
    offset: Dp,
    navController: NavController,
    model: SharedViewModel,
    backgroundUrl: String,
    scope: CoroutineScope,
    context: Context,
    showBottomSheet: MutableState<Boolean>
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The image fills the width and takes its height from the image's aspect ratio, centered
        // vertically in the box.
        DucDucImage(
            backgroundUrl,
            stringResource(R.string.select_background_button_description),
            Modifier.fillMaxWidth(),
            contentScale = ContentScale.FillWidth
        )
        Row(
            modifier = Modifier
                .align(Alignment.TopStart)
                .fillMaxWidth()
                .padding(top = offset)
                .height(50.dp)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.back_icon_light),
                contentDescription = stringResource(R.string.go_back),
                modifier = Modifier
                    .size(24.dp)
                    .noEffectClickable { navController.popBackStack() }
            )
        }
        Row(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 48.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This only sets the flag; BackgroundPreviewScreen then composes the sheet on the next
            // recomposition.
            PreviewActionButton(stringResource(R.string.select_background_button_description)) {
                showBottomSheet.value = true
            }
            Spacer(modifier = Modifier.width(16.dp))
            PreviewActionButton(stringResource(R.string.save_to_photos)) {
                scope.launch {
                    // The user name is read when the button is tapped and is empty if me is null.
                    downloadBackground(
                        context,
                        backgroundUrl,
                        model.me?.userName ?: "",
                        EnvironmentConfig.isOversea()
                    )
                }
            }
        }
    }
}

/**
 * The corner radius of 20dp is half the 40dp height, so the ends are fully round. The click
 * modifier comes before the padding, so the whole pill, padding included, responds to taps.
 */
@Composable
private fun PreviewActionButton(text: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .height(40.dp)
            .background(Color.White.copy(alpha = 0.2f), RoundedCornerShape(20.dp))
            .noEffectClickable(onClick = onClick)
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = Color.White, fontSize = 14.sp, fontFamily = sourceHanMedium)
    }
}
