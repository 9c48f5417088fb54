/*
 * Renders one tappable 48dp-tall row for a template: a thumbnail, or a "#" placeholder tile when
 * there is none, then the template name with optional highlighted spans, then a trailing arrow. A
 * tap anywhere on the row navigates to that template by its uid through GlobalNavigator.
 */
package com.synelor.ducduc.ui.screens.template

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.urlPrefix
import com.synelor.ducduc.network.response.HighLightText
import com.synelor.ducduc.network.response.Template
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.DucDucImage
import com.synelor.ducduc.ui.components.common.HighlightText
import com.synelor.ducduc.ui.components.common.RightArrow
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textMainColor
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

@Composable
fun TemplateInfoCell(
    template: Template,
    model: SharedViewModel = hiltViewModel(),
    modifier: Modifier = Modifier,
    highLightText: List<HighLightText>? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .noEffectClickable {
                // The click sits on the outer row, so the thumbnail, name and arrow all share one
                // tap target that passes only the template uid.
                GlobalNavigator.navigateTemplateSafely(template.uid)
            },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Taking weight(1f) gives this inner row all the outer width. Its 8dp spacing also lands
        // around each Spacer, so the gap from the name to the arrow is 8 + 12 + 8 = 28dp, and 8 +
        // 12 = 20dp follows the arrow.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both a null and an empty thumbnail path choose the placeholder. The caller's
            // modifier is applied only to this placeholder Box, not to the row or the image.
            if (template.thumbnailImage.isNullOrEmpty()){
                // Placeholder tile when the template has no thumbnail
                Box(modifier = modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFFECF1DE)),
                    contentAlignment = Alignment.Center) {
                    Text("#",
                        color = Color(0xFFB1BA98),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = sourceHanMedium)
                }
            }else{
                // The stored thumbnail is a path, and urlPrefix is prepended to make the full
                // image URL.
                DucDucImage("${urlPrefix}${template.thumbnailImage ?: ""}","topic_cover",
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop, placeholderModifier = Modifier.clip(RoundedCornerShape(8.dp))
                )
            }

            // The name's own weight(1f) lets it fill the space left between the fixed 48dp image
            // and the arrow.
            HighlightText(
                template.name,
                modifier = Modifier.weight(1f),
                highlights = highLightText,
                fontSize = 14.sp
            )
            Spacer(Modifier.width(12.dp))

            RightArrow(color = textMainColor)
            Spacer(Modifier.width(12.dp))

        }

    }
}
