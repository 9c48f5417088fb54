/*
 * Lays out one page of a share poster. The top area keeps the given aspect ratio and shows the
 * element at index as a cropped cover image. A player view for the same index is overlaid once
 * videoReadyStates marks it ready. The bottom row shows the author's avatar and name, the title or
 * body text, the invite code and the QR bitmap. Sizes, font sizes and the corner radius are all
 * multiplied by scale, so the page keeps its proportions at any size.
 */
package com.synelor.ducduc.ui.screens.post

import android.graphics.Bitmap
import androidx.annotation.OptIn
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanBold
import com.synelor.ducduc.urlPrefix

/**
 * 分享海报中的一页：上方为第 index 个元素（视频就绪后播放，否则显示封面图），下方为作者、标题、邀请码和二维码。
 * 页面尺寸随 scale 缩放，下方信息栏高 82dp × scale。
 */
@OptIn(UnstableApi::class)
@Composable
fun PosterContentV3Page(
    elements: List<PostElement>,
    aspectRatio: Float,
    scale: Float,
    post: PostModel,
    sharedViewModel: SharedViewModel,
    qrcode: Bitmap?,
    index: Int,
    exoPlayers: List<ExoPlayer?>,
    videoReadyStates: Map<Int, Boolean>,
) {
    // An index outside elements makes the page emit nothing.
    val element = elements.getOrNull(index) ?: return
    // A player list that is shorter, or a null entry, simply means no video for this page.
    val player = exoPlayers.getOrNull(index)
    // The corner radius scales too: with scale 0.5 it is 12dp.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape((24 * scale).dp))
            .background(Color.White)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The media area's height follows from its width. A 300dp width at aspectRatio 0.75
            // gives 400dp.
            Box(modifier = Modifier.fillMaxWidth().aspectRatio(aspectRatio)) {
                DucDucImage(
                    url = urlPrefix + element.imageUrl,
                    contentDescription = "作品",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // 视频准备好之前一直显示封面，避免黑屏
                if (player != null && videoReadyStates[index] == true) {
                    // factory builds the PlayerView once. update reassigns the player on each
                    // recomposition, so a new player instance for this index is picked up.
                    // RESIZE_MODE_ZOOM crops to fill, matching the cover's Crop scaling.
                    AndroidView(
                        factory = { ctx ->
                            PlayerView(ctx).apply {
                                // The poster shows no playback controls.
                                useController = false
                                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                                this.player = player
                            }
                        },
                        update = { it.player = player },
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }
            // fillMaxSize here takes the height left in the column below the media area.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = (16 * scale).dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy((6 * scale).dp)
            ) {
                // The weight lets the text column take the width not used by the QR image. Without
                // a QR it spans the whole row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy((2 * scale).dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        DucDucImage(
                            url = urlPrefix + post.userInfo.avatar,
                            contentDescription = "头像",
                            modifier = Modifier.size((20 * scale).dp).clip(CircleShape),
                            contentScale = ContentScale.Crop
                        )
                        // Falls back to a fixed placeholder name when userName is null.
                        Text(
                            text = post.userInfo.userName ?: "佚名",
                            modifier = Modifier.padding(start = (2 * scale).dp),
                            color = Color.Black,
                            fontSize = (10 * scale).sp,
                            fontFamily = sourceHanBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    // A title made only of spaces counts as missing, so the body text is shown
                    // instead, or nothing if that is null too.
                    Text(
                        text = post.title?.takeIf { it.isNotBlank() } ?: post.text.orEmpty(),
                        color = Color.Black,
                        fontSize = (10 * scale).sp,
                        fontFamily = sourceHanBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Dashes stand in for the code when inviteInfo or its code is null.
                    Text(
                        text = "邀请码：" + (sharedViewModel.inviteInfo?.invitationCode ?: "------"),
                        color = Color.Black.copy(alpha = 0.75f),
                        fontSize = (7 * scale).sp,
                        maxLines = 1
                    )
                }
                // Without a bitmap no image is drawn, and the text column widens to fill the row.
                qrcode?.let {
                    Image(
                        bitmap = it.asImageBitmap(),
                        contentDescription = "二维码",
                        modifier = Modifier.size((50 * scale).dp)
                    )
                }
            }
        }
    }
}
