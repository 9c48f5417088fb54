/*
 * Adds two entries to a column dropdown menu: one picks a photo from the gallery and one takes a
 * front-facing photo with the camera. Each click first runs the shared view model's check with
 * argument 7. It then records the image source on the recommend view model and starts the matching
 * launcher.
 */
package com.synelor.ducduc.ui.screens.recommend.activity

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import unnamed.CameraLauncherWrapper
import unnamed.GalleryLauncherWrapper

/**
 * 菜单项
 */
@Composable
fun ColumnScope.ShareActivityMenuItems(
    sharedViewModel: SharedViewModel,
    recommendViewModel: RecommendViewModel,
    galleryLauncher: GalleryLauncherWrapper,
    cameraLauncher: CameraLauncherWrapper,
) {
    // 从相册选图上传
    DropdownMenuItem(text = { Text("从相册选图") }, onClick = {
        if (sharedViewModel.checkOppoMediaPrivacyDialog(7)) {
            // When the check returns true, the click ends here, so the source is left unchanged
            // and no launcher starts.
            return@DropdownMenuItem
        }
        recommendViewModel.curImageSource = "gallery"
        galleryLauncher.launch()
    })
    // 拍照上传
    DropdownMenuItem(text = { Text("拍正脸照片") }, onClick = {
        if (sharedViewModel.checkOppoMediaPrivacyDialog(7)) {
            // This is the same early exit as the gallery entry, checked before the source is set
            // to "camera".
            return@DropdownMenuItem
        }
        recommendViewModel.curImageSource = "camera"
        cameraLauncher.launch()
    })
}
