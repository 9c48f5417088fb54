/*
 * Draws one album row: an optional 79 dp cover with rounded corners, followed by the album name
 * above its item count. The cover appears only when coverUri is non-null. Its kind comes from the
 * album's typeName, with coverType used for the all-media album, and it renders as either a video
 * thumbnail or a cropped image. Every composition that shows a cover also writes four error-level
 * log lines.
 */
package com.synelor.ducduc.ui.dialog.imageselect.mylocal.ablum

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.MediaType
import com.synelor.ducduc.feature.mediastore.AlbumBean
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.VideoThumbnailImage
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.theme.textMainColor

@Composable
fun ImageSelectAlbumItem(
    model: SharedViewModel = hiltViewModel(),
    album: AlbumBean,
    modifier: Modifier = Modifier
) {
    // The row fills the width inside 20 dp of horizontal padding, and its children are centred
    // vertically so the text column lines up with the middle of the cover.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = 20.dp
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Reading coverUri into a local val lets the null check below smart-cast it to non-null
        // for both image composables.
        val coverUri = album.coverUri
        // With a null cover nothing is drawn here, so the text column starts right at the row
        // padding instead of after a 79 dp image.
        if (coverUri != null) {
            // 仅当封面 URI 非空时才进行渲染
            Log.e("ImageSelectAlbumItem", "albumname: ${album.albumName}")
            Log.e("ImageSelectAlbumItem", "coverUri: ${album.coverUri}")
            Log.e("ImageSelectAlbumItem", "typeName: ${album.typeName}")
            Log.e("ImageSelectAlbumItem", "coverType: ${album.coverType}")

            // For the all-media album the cover's own type decides: a coverType equal to the video
            // type name gives a thumbnail, while a null coverType falls back to typeName, which
            // never matches video and so goes to the image branch. Any other album uses its
            // typeName directly.
            val type = if (album.typeName == MediaType.ALL.typeName) {
                album.coverType ?: album.typeName
            } else {
                album.typeName
            }

            // Only an exact match with MediaType.VIDEO.typeName takes the video branch, and every
            // other value, including unknown ones, is rendered as an image.
            if (type == MediaType.VIDEO.typeName) {
                VideoThumbnailImage(
                    videoUri = coverUri,
                    modifier = Modifier
                        .size(79.dp)
                        .clip(RoundedCornerShape(15.dp)),
                )
            } else {
                // Images are cropped to fill the square and requested at quality 100. Both
                // branches use the same 79 dp size and 15 dp corner clip.
                DucDucImage(
                    url = coverUri,
                    contentDescription = "image",
                    modifier = Modifier
                        .size(79.dp)
                        .clip(RoundedCornerShape(15.dp)),
                    contentScale = ContentScale.Crop,
                    quality = 100
                )
            }
        }

        // Album名称和数量显示
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Album名称
            Text(
                text = album.albumName,
                modifier = Modifier,
                color = textMainColor,
                fontSize = 12.sp,
                fontFamily = sourceHanMedium,
            )
            // The count is shown through plain string interpolation, below the name, in the main
            // text colour at half alpha.
            Text(
                text = "${album.count}",
                modifier = Modifier,
                color = textMainColor.copy(alpha = 0.5f),
                fontSize = 12.sp,
                fontFamily = sourceHanRegular,
            )
        }
    }
}
