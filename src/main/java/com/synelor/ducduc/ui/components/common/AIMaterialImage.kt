/*
 * Draws one AI material tile in Compose and picks what to show from the material's type string.
 * Input types show an add icon with an optional caption, and image, video and template types show
 * a cropped picture or a video thumbnail. "disable" shows an empty-result icon, and any other type
 * shows a plain text card. The media source is worked out once per material and held in remembered
 * state, then passed to the Coil painter or to the thumbnail composables. Tapping an image or
 * video opens a preview through AiMaterialPreviewHelper and ImagePreviewHelper, a tap elsewhere
 * calls onClick, and the optional corner icon calls onClose.
 */
package com.synelor.ducduc.ui.components.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.rememberAsyncImagePainter
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.R
import com.synelor.ducduc.network.response.AIMaterials
import com.synelor.ducduc.ui.components.RemoteVideoThumbnailImage
import com.synelor.ducduc.ui.components.VideoThumbnailImage
import com.synelor.ducduc.ui.fonts.rubikRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.screens.publish.PublishPostViewModel
import com.synelor.ducduc.ui.theme.BorderColor
import com.synelor.ducduc.utils.AiMaterialPreviewHelper
import unnamed.ImagePreviewHelper

/**
 * Both callbacks receive the same aiMaterial passed in here. model defaults to hiltViewModel() and
 * is used only when an image or video preview is opened.
 */
@Composable
fun AIMaterialImage(
    aiMaterial: AIMaterials,
    onClick: (aiMaterial: AIMaterials) -> Unit = {},
    onClose: (aiMaterial: AIMaterials) -> Unit = {},
    addIconRes: Int = R.drawable.ic_ai_materialtree_input_add,
    closeIconRes: Int = R.drawable.ic_ai_materialtree_close,
    showClose: Boolean = false,
    modifier: Modifier = Modifier,
    borderWidth: Dp = 4.dp,
    sizeType: SizeType = SizeType.Big,
    fillType: FillType = FillType.FULL,
    model: PublishPostViewModel = hiltViewModel(),
) {
    // Forwards taps anywhere on the tile to onClick, except where an inner tap handler below takes
    // the tap instead.
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier
            .fillMaxSize()
            .noEffectClickable { onClick(aiMaterial) },
    ) {
        // Local materials show their URI, remote ones the prefixed media URL
        val imgState = remember(aiMaterial) {
            mutableStateOf(
                if (aiMaterial.isLocal()) {
                    aiMaterial.localUri
                } else if (aiMaterial.type == "video") {
                    urlPrefix + aiMaterial.videoUrl
                } else {
                    urlPrefix + aiMaterial.imageUrl
                }
            )
        }

        // Clipping comes before the border, so content is cut to the same 16dp rounded outline
        // that the border traces. The close icon sits outside this box and is not clipped.
        Box(
            Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(16.dp))
                .border(borderWidth, BorderColor, RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // Types are matched as exact strings. Any value not listed, including null, falls
            // through to the text card in the else branch.
            when (aiMaterial.type) {
                "input", "multi_input" ->
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // A fixed 16dp add icon on white, drawn from addIconRes so callers can
                        // swap the artwork.
                        Image(
                            modifier = Modifier
                                .size(16.dp)
                                .background(Color.White),
                            painter = painterResource(id = addIconRes),
                            contentScale = ContentScale.Crop,
                            contentDescription = "Button Icon",
                        )

                        // The caption is drawn only when text is non-null, capped at two
                        // ellipsized lines. SizeType.Small uses 7sp text on 10sp lines, and other
                        // sizes use 10sp on 13sp.
                        if (aiMaterial.text != null) {
                            Text(
                                text = aiMaterial.text,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 2.dp),
                                color = Color.Black.copy(alpha = 0.5f),
                                fontSize = if (sizeType == SizeType.Small) 7.sp else 10.sp,
                                fontFamily = rubikRegular,
                                textAlign = TextAlign.Center,
                                lineHeight = if (sizeType == SizeType.Small) 10.sp else 13.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                            )
                        }
                    }

                "image", "video", "template" -> {
                    // Videos get a thumbnail with a play overlay instead of the async image
                    // painter used for images and templates.
                    if (aiMaterial.type == "video") {
                        Box(
                            modifier = Modifier.fillMaxSize()
                                .noEffectClickable {
                                    // Builds a single-item preview from this material and opens it
                                    // at index 0 with the view model.
                                    val postModel = AiMaterialPreviewHelper.createPreviewPostModel(aiMaterial)
                                    ImagePreviewHelper.showPreviewV2(0, model, postModel)
                                },
                            contentAlignment = Alignment.TopStart
                        ) {
                            // A local video's URI goes straight to VideoThumbnailImage. Otherwise
                            // the remote thumbnail gets the prefixed URL from imgState, cast to
                            // String.
                            if (aiMaterial.localUri != null) {
                                VideoThumbnailImage(
                                    videoUri = aiMaterial.localUri!!,
                                    modifier =  Modifier.matchParentSize()
                                )
                            } else {
                                RemoteVideoThumbnailImage(
                                    videoUrl = imgState.value as String,
                                    modifier =  Modifier.matchParentSize()
                                )
                            }
                            // Drawn after the thumbnail, so the play icon overlays it at the same
                            // size.
                            PlayIcon(Modifier.matchParentSize())
                        }
                    } else {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // Padding is 3dp for FillType.FULL and 15dp otherwise. Because padding
                            // comes before background, the white fill covers only the inset area
                            // inside the border.
                            Image(
                                modifier = Modifier.fillMaxSize()
                                    .padding(if (fillType == FillType.FULL) 3.dp else 15.dp)
                                    .background(Color.White)
                                    .then(
                                        if (aiMaterial.type != "template") {
                                            Modifier.noEffectClickable {
                                                val postModel = AiMaterialPreviewHelper.createPreviewPostModel(aiMaterial)
                                                ImagePreviewHelper.showPreviewV2(0, model, postModel)
                                            }
                                        } else {
                                            Modifier
                                        }
                                    )
                                ,
                                painter = rememberAsyncImagePainter(imgState.value),
                                contentScale = ContentScale.Crop,
                                contentDescription = "Button Icon",
                            )
                        }
                    }
                }

                "disable" ->
                    Image(
                        modifier = Modifier.size(32.dp),
                        painter = painterResource(id = R.drawable.ic_ai_materialtree_result_empty),
                        contentDescription = "Media",
                    )

                else ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                Color.White,
                                RoundedCornerShape(8.dp)
                            )
                            .padding(if (sizeType == SizeType.Small) 5.dp else 10.dp)
                        ,
                        contentAlignment = Alignment.Center,
                    ) {
                        // The fallback card shows the text with no line limit, so long text makes
                        // the card taller. Small uses 5dp padding and 10sp text, and other sizes
                        // use 10dp and 11sp.
                        if (aiMaterial.text != null) {
                            Text(
                                text = aiMaterial.text,
                                color = Color.Black.copy(alpha = 0.5f),
                                fontSize = if (sizeType == SizeType.Small) 10.sp else 11.sp,
                                fontFamily = rubikRegular,
                                textAlign = TextAlign.Center,
                                lineHeight = if (sizeType == SizeType.Small) 10.sp else 11.sp,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
            }
        }
        // The close icon needs showClose and a type other than "disable", "input" or
        // "multi_input". Placeholder and disabled tiles never show it, even when showClose is
        // true.
        if (showClose && (aiMaterial.type != "disable" && aiMaterial.type != "input" && aiMaterial.type != "multi_input")) {
            // Aligned to the top-end corner of the outer box and shifted 5dp upward, so it
            // overlaps the tile's top edge.
            Image(
                painter = painterResource(id = closeIconRes),
                contentDescription = "Icon",
                modifier = Modifier
                    .size(16.dp)
                    .align(Alignment.TopEnd)
                    .offset(y = (-5).dp)
                    .clickable {
                        // Uses the standard clickable rather than noEffectClickable, and reports
                        // only the close action, never onClick.
                        onClose(aiMaterial)
                    }
                ,
            )
        }
    }
}
