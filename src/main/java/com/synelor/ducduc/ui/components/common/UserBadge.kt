/*
 * Draws the first entry of the user's vbadges list as a cropped image, and draws nothing when that
 * list is null or empty.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.utils.MediaLoader

@Composable
fun UserBadge(
    userInfo: UserModel,
    type: SizeType = SizeType.Small,
    modifier: Modifier = Modifier
) {
    if (userInfo.vbadges.isNullOrEmpty()) {
        return
    }
    // Only index 0 is shown, so any later badges are ignored.
    val badge = userInfo.vbadges[0]
    // SizeType.Small gives 12.dp and any other type gives 15.dp.
    val size = (if (type == SizeType.Small) 12 else 15).dp
    val url = MediaLoader.formatMediaUrl(badge.icon ?: "", "image")
    DucDucImage(url, modifier = modifier.size(size), contentScale = ContentScale.Crop)
}
