/*
 * Renders a fixed-height white row that summarizes a post with an optional thumbnail, up to two
 * lines of its text and a trailing action label. The thumbnail path comes from the cover or else
 * the first element's imageUrl, and when neither exists the image is left out and the text starts
 * at the row's edge. A tap anywhere on the row passes the model to the optional callback.
 */
package com.synelor.ducduc.ui.screens.post.item

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.R
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.cover
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.fonts.sourceHanHeavy
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.urlPrefix

/**
 * isEditable only chooses which string resource the trailing label shows; tap handling is the same
 * either way.
 */
@Composable
fun CommentsParentPost(
    model: PostModel,
    onClick: ((PostModel) -> Unit)? = null,
    modifier: Modifier = Modifier,
    isEditable: Boolean = false,
) {
    val context = LocalContext.current
    // Modifier order matters here: clip comes before background so the white fill gets rounded
    // corners, and padding comes after it so the inset stays inside the white area. 56dp minus 8dp
    // padding on top and bottom leaves 40dp, which matches the thumbnail size.
    Row(
        modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .padding(8.dp)
            .noEffectClickable(false){
                // When onClick is null the row still takes taps, but they do nothing.
                onClick?.invoke(model)
            },
        Arrangement.Start,
        Alignment.Top
    ) {
        //如果 PostModel 有封面的话使用封面，没有话使用图片公告【只使用上传的第一张】
        (model.cover ?: model.elements?.getOrNull(0)?.imageUrl)?.let {
            // ContentScale.Crop fills the 40dp square and trims the longer side of the image.
            DucDucImage(
                "$urlPrefix$it",
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .size(40.dp),
                contentScale = ContentScale.Crop
            )
        }

        // weight(1f) gives the text whatever width the thumbnail and label leave, so long text
        // ends in an ellipsis instead of pushing the label out. A null text shows as empty.
        Text(
            text = model.text ?: "",
            modifier = Modifier
                .weight(1f)
                .padding(start = 8.dp)
                .align(Alignment.CenterVertically),
            color = Color(4279242768),
            fontSize = 12.sp,
            fontFamily = sourceHanMedium,
            lineHeight = 18.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )

        // The label has no weight, so it keeps its natural width.
        Text(
            text = context.getString(if (isEditable) R.string.mine_comments_edit_post else R.string.mine_comments_view_post),
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(start = 12.dp),
            color = Color(4278826238),
            fontSize = 12.sp,
            fontFamily = sourceHanHeavy,
            lineHeight = 18.sp
        )
    }
}
