/*
 * Adds camera and gallery entries to a dropdown menu for one play content. Each tap first runs the
 * shared privacy-dialog check, and only a false result lets it proceed.
 */
package com.synelor.ducduc.ui.screens.recommend.activity

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.synelor.ducduc.network.response.PlayContent
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.recommend.RecommendViewModel
import unnamed.CameraLauncherWrapper
import unnamed.GalleryLauncherWrapper

@Composable
internal fun ColumnScope.ShareActivityDropdownItems(
    sharedViewModel: SharedViewModel,
    recommendViewModel: RecommendViewModel,
    content: PlayContent,
    cameraLauncher: CameraLauncherWrapper,
    galleryLauncher: GalleryLauncherWrapper
) {
    DropdownMenuItem(text = { Text("照相机") }, onClick = {
        if (!sharedViewModel.checkOppoMediaPrivacyDialog(5)) {
            // Source and content are stored before launching because uploadPlayActivityImage later
            // reads both back for its report.
            recommendViewModel.curImageSource = "Camera"
            recommendViewModel.curPlayActivityContent = content
            cameraLauncher.launch()
        }
    })
    DropdownMenuItem(text = { Text("相册") }, onClick = {
        if (!sharedViewModel.checkOppoMediaPrivacyDialog(5)) {
            recommendViewModel.curImageSource = "Gallery"
            recommendViewModel.curPlayActivityContent = content
            galleryLauncher.launch()
        }
    })
}
