package com.synelor.ducduc.ui.screens.publish

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textDefaultColor

// Visibility options of the publish sheet: lays out the public and
// private choices, each with its icon and label, and marks the selected one.
// With no post being published, public is shown as selected.
@Composable
fun VisibleSheetContent(
    onVisibilityChange: ((Boolean) -> Unit)? = null,
    viewModel: PublishViewModel,
    sharedViewModel: SharedViewModel
) {
    // The selection is read from the shared view model rather than held locally, so every screen
    // showing this post agrees on its visibility.
    val currentPublishingPost = sharedViewModel.currentPublishingPost
    val isPublic = currentPublishingPost?.publicVisible ?: true

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 公开/仅自己可见
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .noEffectClickable {
                    // Tapping only reports the choice. The check mark follows the shared post, so
                    // it moves only if the caller updates that post. With no callback, the row
                    // does nothing.
                    onVisibilityChange?.invoke(true)
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon and label are grouped so SpaceBetween pushes them to the start and the
            // check mark to the end.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painter = painterResource(R.drawable.lock_icon),
                    contentDescription = stringResource(R.string.public_visible),
                    modifier = Modifier.size(20.dp)
                )
                Text(
                    text = stringResource(R.string.public_visible),
                    color = textDefaultColor,
                    fontSize = 13.sp,
                    fontFamily = sourceHanMedium,
                )
            }

            // This and the private row's test are exact opposites, so exactly one row ever shows
            // the check mark.
            if (isPublic) {
                Icon(
                    painter = painterResource(R.drawable.selected_icon),
                    contentDescription = stringResource(R.string.private_only),
                    modifier = Modifier.size(20.dp)
                )
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .noEffectClickable {
                    // false means private only. The same callback serves both rows, and the flag
                    // alone tells them apart.
                    onVisibilityChange?.invoke(false)
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    painter = painterResource(R.drawable.locked_icon),
                    contentDescription = stringResource(R.string.private_only),
                    modifier = Modifier.size(20.dp)
                )
                Text(
                    text = stringResource(R.string.private_only),
                    color = textDefaultColor,
                    fontSize = 13.sp,
                    fontFamily = sourceHanMedium,
                )
            }

            if (!isPublic) {
                Icon(
                    painter = painterResource(R.drawable.selected_icon),
                    contentDescription = stringResource(R.string.private_only),
                    modifier = Modifier.size(20.dp)
                )
            }
        }

        // Extra space below the last row, on top of the column's 16.dp padding.
        Spacer(modifier = Modifier.height(16.dp))
    }

}
