/*
 * Draws a 56dp rounded thumbnail of a reference image with a small source icon pinned to its
 * top-start corner. A click goes to onItemClick when one is given. Otherwise the click opens
 * ImagePreviewHelper's preview of the full image URL, passing the current user's name or an empty
 * string. The thumbnail requests quality 50.
 */
package com.synelor.ducduc.ui.screens.post

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.urlPrefix
import unnamed.ImagePreviewHelper

/**
 * 配方里的一张参考图，左上角带来源标签（painterRes）。点击交给 onItemClick，没有时打开方形大图预览。
 * isMe 为自己上传的图时加描边；relatedPostId 为关联帖子，用作无障碍说明。
 */
@Composable
fun ExtraItemWithTagV2(
    navController: NavController,
    sharedViewModel: SharedViewModel,
    painterRes: Int,
    imagePath: String,
    relatedPostId: String? = null,
    onItemClick: (() -> Unit)? = null,
    isMe: Boolean = false,
) {
    Box(
        modifier = Modifier
            .size(56.dp)
            .clip(RoundedCornerShape(8.dp))
            .then(if (isMe) Modifier.border(1.dp, Color(0xFF6C3EBA), RoundedCornerShape(8.dp)) else Modifier)
            .noEffectClickable {
                // If onItemClick is set, invoke returns Unit, which is non-null, so the preview is
                // skipped. If it is null, the safe call yields null and the elvis opens the
                // preview.
                onItemClick?.invoke()
                    ?: ImagePreviewHelper.showPreview(navController, sharedViewModel.me?.userName ?: "", urlPrefix + imagePath, 1)
            }
    ) {
        // The same urlPrefix + imagePath address is used for the thumbnail and the preview.
        // relatedPostId becomes the content description and is null when absent.
        DucDucImage(
            url = urlPrefix + imagePath,
            contentDescription = relatedPostId,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            quality = 50
        )
        // Box stacks children in declaration order, so this 20dp icon is drawn over the image.
        Image(
            painter = painterResource(painterRes),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopStart)
                .size(20.dp)
        )
    }
}
