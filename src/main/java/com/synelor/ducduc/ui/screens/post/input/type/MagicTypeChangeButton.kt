/*
 * Renders a rounded pill button that shows the current second-creation media type and opens the AI
 * magic type picker dialog when tapped. A launched effect keyed on that type updates the lock
 * state of the AI generate button on the post detail view model. The shared view model's type
 * drives both the label text and the effect. The AI magic view model is only read, to check
 * whether the input is complete.
 */
package com.synelor.ducduc.ui.screens.post.input.type

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel

import com.synelor.ducduc.MediaType
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.dialog.DialogHelper
import com.synelor.ducduc.ui.screens.magicpublish.AIMagicViewModel
import com.synelor.ducduc.ui.screens.post.detail.PostDetailViewModel
import com.synelor.ducduc.ui.theme.textMainColor

/** AI 魔法重制按钮
 *
 */
@Composable
fun MagicTypeChangeButton(
    viewModel: PostDetailViewModel,
    aiMagicViewModel: AIMagicViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
    modifier: Modifier = Modifier.wrapContentWidth(),
) {

    // The effect runs again only when the second-creation type changes. Later edits to the
    // template, prompt or references do not re-run it unless the type also changes.
    LaunchedEffect(key1 = sharedViewModel.aiMagicSecondCreationType) {
        // A GIF type unlocks the button without any check on the template, prompt or references.
        if (sharedViewModel.aiMagicSecondCreationType == MediaType.GIF) {
            viewModel.unlockAIGenerateButton(1)
        } else {
            // Every other type needs all three inputs: a chosen template, a non-empty prompt and
            // at least one reference item. For example, a prompt with text but an empty reference
            // list leads to the lock branch.
            if (aiMagicViewModel.curTemplate != null &&
                aiMagicViewModel.prompt.length > 0 &&
                aiMagicViewModel.referenceItems.isNotEmpty()
            ) {
                viewModel.unlockAIGenerateButton(1)
            } else {
                // When locked, the button carries the given string resource as the tip for why it
                // is locked.
                viewModel.lockAIGenerateButton(1, R.string.post_detail_lock_tips_remix_input_not_change)
            }
        }
    }

    // The label is the Chinese creation title of the current type, so it follows the same state
    // key as the effect.
    val text = sharedViewModel.aiMagicSecondCreationType.typeTitleCnOfCreation

    // A corner radius of half the 50dp height gives fully round ends. The click has no ripple
    // indication and only opens the dialog.
    Row(
        modifier = modifier
            .height(50.dp)
            .wrapContentWidth()
            .clip(RoundedCornerShape(25.dp))
            .background(Color(0xFFF6F6F6))
            .border(
                1.dp,
                Color(0x101010).copy(alpha = 0.1f),
                shape = RoundedCornerShape(25.dp),
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {
                    DialogHelper.showAImagicTypeSelectDialog()
                }
            )
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = text,
            color = textMainColor.copy(alpha = 0.5f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
        // The icon is decorative, so it has no content description.
        Image(
            painter = painterResource(id = R.drawable.ic_aimagic_type_change),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            contentScale = ContentScale.FillBounds
        )
    }
}
