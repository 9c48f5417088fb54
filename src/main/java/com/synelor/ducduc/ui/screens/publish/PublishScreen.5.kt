package com.synelor.ducduc.ui.screens.publish

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.radiusAllShape
import com.synelor.ducduc.ui.theme.tabIndicatorDefaultColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.theme.textFieldDefaultContainerColor
import com.synelor.ducduc.utils.toComposeColor

/**
 * Sheet body for adding tags to sharedViewModel.currentPublishingPost; the same limits of 10 tags
 * and 20 characters are passed to every helper below.
 */
@Composable
fun TagSheetContent(
    sharedViewModel: SharedViewModel,
    viewModel: PublishViewModel,
    onDismiss: () -> Unit,
    isPublishing: Boolean,
    modifier: Modifier = Modifier
) {
    val chinesePostPublishPost = sharedViewModel.currentPublishingPost
    // A null post gives an empty list; this is read on every recomposition, so it follows the
    // shared post rather than holding its own copy.
    var tags = chinesePostPublishPost?.tags ?: listOf()
    val tagInput = remember { mutableStateOf("") }

    val keyboardController = LocalSoftwareKeyboardController.current
    val density = LocalDensity.current
    val newFocusRequester = remember { FocusRequester() }
    // IME bottom inset in pixels, converted to dp below; it is 0 while the keyboard is hidden.
    val bottomInsets = WindowInsets.ime.getBottom(density)
    val keyboardHeight = with(density) { bottomInsets.toDp() }
    val isKeyboardVisible = remember { mutableStateOf(false) }
    // Re-runs only when the height changes, so the flag flips on the first non-zero height and
    // back on 0.
    LaunchedEffect(keyboardHeight) {
        isKeyboardVisible.value = keyboardHeight > 0.dp
    }
    // Keyed on the text, so every distinct edit, clearing to empty included, pushes the text and
    // asks for matching struct tags; retyping identical text does not re-run it.
    LaunchedEffect(tagInput.value) {
        viewModel.setTag(tagInput.value)
        viewModel.getStructTagList(tagInput.value)
    }
    Column(modifier.fillMaxWidth().padding(16.dp)) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        )
        {
            // Balances the close icon so the title stays centered
            Spacer(modifier = Modifier.size(24.dp))
            Text(stringResource(R.string.add_tags),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = sourceHanMedium,
                color = textDefaultColor)
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = stringResource(R.string.close),
                modifier = Modifier
                    .size(24.dp)
                    .noEffectClickable(onClick = { onDismiss() })
            )
        }

        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
        ) {
            val shownTags = sharedViewModel.currentPublishingPost?.tags ?: listOf()
            // Remaining slots, e.g. 3 tags already added gives 10 - 3 = 7.
            val tip = stringResource(R.string.max_10_tags, 10 - shownTags.size)
            Text(tip, fontSize = 12.sp, color = textDefaultColor.copy(alpha = 0.6f), fontFamily = sourceHanRegular, modifier = Modifier.padding(bottom = 8.dp))

            Spacer(Modifier.width(8.dp))

            // The chip row is left out entirely when there are no tags, so only the tip shows.
            if(shownTags.isNotEmpty()) {
                FlowRow(
                    Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),

                    ) {
                    tagChips(shownTags, isPublishing, sharedViewModel)
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            OutlinedTextField(
            value = tagInput.value,
            onValueChange = { if (it.length <= 20) tagInput.value = it },
            modifier = Modifier
                .weight(1f)
                .focusRequester(newFocusRequester)
                .noEffectClickable(onClick = {
                    try {
                        // requestFocus throws when the requester is not yet attached; the
                        // exception is swallowed so the keyboard show below still runs.
                        newFocusRequester.requestFocus()
                    } catch (_: Exception) {
                        // ignore, avoid crash
                    }
                    keyboardController?.show()
                }),
            placeholder = {
                val s = stringResource(R.string.optional_add_tag_for_exposure)
                Text(
                    text = s,
                    fontFamily = sourceHanRegular
                )
                },
            trailingIcon = {
                tagInputDecoration(20, tags, 10, sharedViewModel, tagInput, newFocusRequester)
            },
            singleLine = true,
            shape = radiusAllShape,
            colors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = textDefaultColor,
                focusedContainerColor = textFieldDefaultContainerColor,
                unfocusedContainerColor = textFieldDefaultContainerColor,
                focusedBorderColor = tabIndicatorDefaultColor,
                unfocusedBorderColor = Color.Transparent
            )
        )
        }

        // struct tags as drop down when typing
        if(viewModel.structTags.isNotEmpty()) {
            // Fixed 200dp height with its own scroll, so a long suggestion list never pushes the
            // sheet taller.
            Column(modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Gray.copy(alpha=0.05f))
                .verticalScroll(rememberScrollState())
            ) {
                viewModel.structTags.forEach { tag ->
                    Column {
                        Row( modifier = Modifier
                                .fillMaxWidth()
                                .noEffectClickable(onClick = {
                                    tagItemClick(tags, tag, 10, sharedViewModel, tagInput)
                                })
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A tag without a color falls back to the default text color.
                            Text(
                                text = "#${tag.name}",
                                color = tag.color?.toComposeColor() ?: textDefaultColor,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                fontFamily = sourceHanMedium
                            )
                        }

                        // Add divider except for last item
                        if (viewModel.structTags.map { it.name }.indexOf(tag.name) < viewModel.structTags.size - 1) {
                            // Position is found by name, so when names repeat each copy takes its
                            // first index; a last row whose name appeared earlier still gets a
                            // divider.
                            Divider(
                                modifier = Modifier.padding(horizontal = 16.dp),
                                color = Color.Gray.copy(alpha = 0.1f)
                            )
                        }
                    }
                }
            }
        }
    }
}
