package com.synelor.ducduc.ui.screens.magicpublish.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.WDCH
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.fonts.yuanMo
import com.synelor.ducduc.ui.LocalNavController
import com.synelor.ducduc.ui.screens.canvasitems.StrokeText
import com.synelor.ducduc.ui.theme.radiusAllShape

@Composable
fun GeneratedFailedContent(
    onDismiss: () -> Unit,
    model: GenerateTaskViewModel = hiltViewModel(),
    sharedModel: SharedViewModel = hiltViewModel()
) {
    val controller = LocalNavController.current
    // Nothing is rendered until a task result exists; the dialog stays empty rather than showing a
    // placeholder.
    val generationTask = model.generatedTaskResult ?: return

    val playground = generationTask.playground
    val isPlayground = playground != null

    val content = generationTask.content
    // A playground task can count as having an image through its own user, script or participant
    // image, even when content has none.
    val hasImage = content?.parentImage != null ||
            !content?.userReferenceImages.isNullOrEmpty() ||
            !content?.systemReferenceImages.isNullOrEmpty() ||
            (isPlayground &&
                    (playground?.userImage != null || playground?.scriptImage != null || playground?.participantImage != null))
    // A playground task always counts as having text, because its branch below always shows the
    // privacy notice.
    val hasText = content?.userPrompt != null || isPlayground

    // When there is neither text nor an image, the image-only background is the fallback.
    val bgRes = when {
        hasText && hasImage -> R.drawable.generated_bg_failed_image_text
        hasText -> R.drawable.generated_bg_failed_text
        else -> R.drawable.generated_bg_failed_image
    }

    // This clip rounds the stretched background image together with the content.
    Box(modifier = Modifier.clip(RoundedCornerShape(36.dp))) {
        Image(
            painter = painterResource(bgRes),
            contentDescription = "background",
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.FillBounds
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            /// top bar
            Box(modifier = Modifier.fillMaxWidth()) {

                Box(modifier = Modifier.align(Alignment.Center)) {
                    StrokeText(
                        text = stringResource(id = R.string.something_went_wrong),
                        textColor = Color.White,
                        outlineColor = Color(0xFF282828),
                        textFontSize = 32.sp,
                        fontFamily = yuanMo,
                        fontStyle = FontStyle.Italic,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        outlineWidth = 6f
                    )
                }
                Icon(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = onDismiss
                        )
                        .size(24.dp),
                    painter = painterResource(id = R.drawable.close_svg),
                    contentDescription = stringResource(id = R.string.close),
                    tint = Color(0xFF3F3C44)
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            Image(
                modifier = Modifier.width(115.dp),
                painter = painterResource(R.drawable.generated_failed_hero),
                contentDescription = null,
                contentScale = ContentScale.Fit
            )

            if (hasImage) {
                val userReferenceImages = if (isPlayground) {
                    val user = playground?.userImage
                    val other = playground?.participantImage

                    // An empty list becomes null, so the container sees "no user images" the same
                    // way as a missing list. With only a participant image, the list holds one
                    // item.
                    listOfNotNull(user, other).ifEmpty { null }
                } else content?.userReferenceImages

                Spacer(modifier = Modifier.height(18.dp))
                ReferencesContainer(
                    isPlayground,
                    controller,
                    1,
                    sharedModel,
                    if (isPlayground) playground?.scriptImage else content?.parentImage,
                    content?.systemReferenceImages,
                    userReferenceImages,
                    null
                )

            }

            if (isPlayground) {
                // The gap is smaller when the references row sits above. Otherwise it keeps the
                // same 24dp spacing used after the top bar.
                Spacer(modifier = Modifier.height(if (hasImage) 6.dp else 24.dp))
                Text(
                    text = stringResource(id = R.string.upload_content_may_involve_privacy_or_sensitive_info),
                    color = Color.Black.copy(alpha = 0.6f),
                    fontSize = 14.sp,
                    fontFamily = sourceHanRegular
                )
            } else {
                val userPrompt = content?.userPrompt
                // A blank prompt is not shown, though its non-null value still picks the text
                // background.
                if (!userPrompt.isNullOrBlank()) {
                    Spacer(modifier = Modifier.height(if (hasImage) 6.dp else 24.dp))
                    PromptText(userPrompt)
                }
            }

            val bgModifier = if (isPlayground) {
                Modifier.background(Color(0xFFEBEBEB))
            } else {
                Modifier.background(
                    brush = Brush.verticalGradient(
                        listOf(
                            Color(0xFFF97A7B),
                            Color(0xFFDC1516)
                        )
                    )
                )
            }
            // Padding comes before clip, so only the 40dp button is rounded. Clip comes before
            // background and clickable, so the fill and the touch ripple follow the rounded shape.
            Box(
                modifier = Modifier
                    .padding(top = 32.dp)
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(radiusAllShape)
                    .then(bgModifier)
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(id = R.string.ok),
                    color = Color(0xFF1A1A1A),
                    fontSize = 14.sp,
                    fontFamily = WDCH
                )
            }
        }
    }
}
