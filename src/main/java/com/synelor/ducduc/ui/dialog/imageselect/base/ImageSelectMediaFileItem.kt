/*
 * Draws one tile of a media picker grid and adds or removes that item in the shared selection list
 * held by SharedViewModel. The item counts as selected when an entry with its id is in
 * currentSelectImageList. That answer is copied into the local select and index state, which is
 * re-read whenever the list size changes. selectImageCount picks the mode: above 1, items toggle
 * up to that limit and show numbered badges; at 1 or less, a tap replaces the whole selection.
 * Taps on the tile and on the inner post image both run the same handler, which edits the shared
 * list directly.
 */
package com.synelor.ducduc.ui.dialog.imageselect.base

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.LocalMediaImage
import com.synelor.ducduc.ui.components.common.PostElementImage
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.utils.getVideoDuration

@Composable
fun ImageSelectMediaFileItem(
    selectModel: SelectImageModel,
    sharedViewModel: SharedViewModel = hiltViewModel()
) {
    Log.d("ImageSelectMediaFileItem", "selectModel: $selectModel")
    val select =  remember {
        // remember computes this only on first composition; after that it changes only in the
        // LaunchedEffect below or in onItemClick.
        mutableStateOf(sharedViewModel.currentSelectImageList.any { it.id == selectModel.id })
    }
    val index = remember {
        // Position of this item's entry in the selection, or 0 when absent. The badge shows index
        // + 1, so with a list [A, B] and this tile being B, index is 1 and the badge reads "2".
        mutableIntStateOf(sharedViewModel.currentSelectImageList.firstOrNull { it.id == selectModel.id }?.let { sharedViewModel.currentSelectImageList.indexOf(it) } ?: 0)
    }
    val context = LocalContext.current
    // Re-sync selection state and position whenever the selection list changes size
    LaunchedEffect(sharedViewModel.currentSelectImageList.size) {
        // Only a change in list size re-runs this block, so a change that keeps the same size
        // leaves select and index as they were.
        select.value = sharedViewModel.currentSelectImageList.any { it.id == selectModel.id  }
        index.intValue = sharedViewModel.currentSelectImageList.firstOrNull { it.id == selectModel.id  }?.let { sharedViewModel.currentSelectImageList.indexOf(it) } ?: 0
    }
    val item_base_modifier = Modifier.run {
        fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(8.dp))
    }
    // In multi-select mode a tap removes a selected item, adds an unselected one while the list is
    // below the limit, or else shows a toast. For example, with a limit of 9 and 9 items chosen,
    // tapping a new tile shows the tips string formatted with 9.
    val onItemClick: () -> Unit =  {
        if (sharedViewModel.selectImageCount > 1) {
            if (select.value) {
                select.value = false
                // Removal matches by id, not by object, and drops only the first matching entry.
                sharedViewModel.currentSelectImageList.firstOrNull { it.id == selectModel.id }?.let {
                    sharedViewModel.currentSelectImageList.remove(it)
                }
            } else if (sharedViewModel.currentSelectImageList.size < sharedViewModel.selectImageCount) {
                select.value = true
                sharedViewModel.currentSelectImageList.add(selectModel);
            } else {
                Toast.makeText(context, String.format(context.getString( R.string.push_post_select_image_count_tips), sharedViewModel.selectImageCount), Toast.LENGTH_SHORT).show()
            }
        } else {
            // Single-select mode: the new item replaces any previous selection
            sharedViewModel.currentSelectImageList.clear()
            // Other tiles' own select values are not reset here; single-select mode draws its
            // check from hasElement instead.
            select.value = true
            sharedViewModel.currentSelectImageList.add(selectModel);
        }
    }
    Box(
        modifier = item_base_modifier.noEffectClickable(
            onClick = onItemClick
        )
    ) {
        // A post element takes precedence over local media and gets the same click handler, so
        // taps on the inner image still toggle selection.
        if (selectModel.postElement != null) {
            PostElementImage(
                postElement = selectModel.postElement!!,
                onClick = { onItemClick() },
                modifier = Modifier.fillMaxSize()
            )
        } else {
            com.synelor.ducduc.ui.components.common.LocalMediaImage(
                model = selectModel,
                modifier = Modifier.fillMaxSize()
            )
        }
        // Unlike select, which keeps its last value, this reads the shared list at every
        // composition.
        val hasElement = sharedViewModel.currentSelectImageList.any { it.id == selectModel.id  }
        // The translucent dark overlay marks a chosen tile in both modes.
        if ((sharedViewModel.selectImageCount > 1 && select.value) ||  hasElement ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFF60101010))
                    .padding(start = 10.dp, top = 5.dp)
            ) {
                // The order badge appears only in multi-select mode; single-select shows just the
                // overlay and check icon.
                if (sharedViewModel.selectImageCount > 1) {
                    Text(
                        text = (index.intValue + 1).toString(),
                        color = Color.White,
                        fontSize = 12.sp,
                        fontFamily = sourceHanMedium,
                    )
                }
            }
        }

        // Single-select shows an icon only on the chosen tile, while multi-select always shows
        // either the check or uncheck icon.
        if (sharedViewModel.selectImageCount <= 1) {
            if (hasElement) {
                Image(
                    painterResource(id = R.drawable.icon_select_image_check),
                    contentDescription = stringResource(R.string.close),
                    modifier = Modifier
                        .size(28.dp)
                        .align(Alignment.TopEnd)
                        .padding(top = 10.dp, end = 10.dp)
                )
            }
        } else {
            Image(
                painterResource(id = if (select.value) {
                    R.drawable.icon_select_image_check
                } else {
                    R.drawable.icon_select_image_uncheck
                }),
                contentDescription = stringResource(R.string.close),
                modifier = Modifier
                    .size(28.dp)
                    .align(Alignment.TopEnd)
                    .padding(top = 10.dp, end = 10.dp)
            )
        }
        // A duration label appears only for items with a local URI whose type is "video". An empty
        // result from getVideoDuration hides it, and the duration is looked up again on every
        // composition.
        selectModel.localUri?.let { uri ->
            if (selectModel.type == "video") {
                val duration = getVideoDuration(context,uri)
                if (duration.isNotEmpty()) {
                    Text(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(top = 10.dp, end = 10.dp),
                        text = duration,
                        color = Color.White,
                        fontSize = 12.sp,
                        fontFamily = sourceHanMedium,
                    )
                }
            }
        }
    }
}
