/*
 * Shows the actions for the currently selected follow entry: an unfollow row, a thick divider, a
 * cancel row and bottom spacing. The list rows store a `MemoryFollowItem` in `selectModel` when
 * tapped, and both rows here set it back to null. Unfollow first updates the local counts and
 * flags, then bumps `version`, and only then clears the selection. The server call runs as a
 * coroutine in the given scope after that, so the screen changes without waiting for it.
 */
package com.synelor.ducduc.ui.screens.follow

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synelor.ducduc.R
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.textDefaultColor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The constructor holds every dependency, and `selectModel` is the same state object that
 * `FollowItemsIndexedContent` writes when a row is tapped.
 */
internal class FollowItemSheetContent(
    private val type: String,
    private val viewModel: FollowViewModel,
    private val scope: CoroutineScope,
    private val mutationViewModel: MutationViewModel,
    private val selectModel: MutableState<MemoryFollowItem?>,
    private val version: MutableIntState,
) {
    /**
     * Written as a `ColumnScope` extension, so it can only be called inside a column-like
     * receiver.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(Modifier
            .fillMaxWidth()
            .background(Color.White)) {
            UnFollow(type, viewModel, scope, mutationViewModel, selectModel)

            HorizontalDivider(Modifier.height(4.dp),
                thickness = 4.dp,
                color = textDefaultColor.copy(0.1f)
            )

            Cancel(selectModel)

            Spacer(Modifier.height(20.dp))
        }
    }

    @Composable
    private fun UnFollow(
        type: String,
        viewModel: FollowViewModel,
        scope: CoroutineScope,
        mutationViewModel: MutationViewModel,
        selectModel: MutableState<MemoryFollowItem?>,
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .height(50.dp)
                .noEffectClickable {
                    // The selected item is read at click time, not at composition time.
                    selectModel.value?.let {
                        // The total goes down only if the item still shows as following, so 10
                        // fans become 9. A null total stays null, and an item already false leaves
                        // both totals unchanged.
                        if (it.following.value) {
                            // Only the exact type "fans" uses `fansTotal`; every other type string
                            // changes `followsTotal`.
                            if (type == "fans") {
                                viewModel.fansTotal?.let { viewModel.fansTotal = it - 1 }
                            } else {
                                viewModel.followsTotal?.let {  viewModel.followsTotal = it - 1 }
                            }
                        }

                        // Both the observable state and the backing model are set to false. A
                        // later composition of the list row reads `item.following` again, so it
                        // stays in step.
                        it.following.value = false
                        it.model.following = false
                        // The lambda captures the selected item, so clearing `selectModel` below
                        // does not affect the request. The local changes are not undone here if it
                        // fails.
                        scope.launch { sendUnfollow(viewModel, it, mutationViewModel) }
                    }
                    // `version` goes up on every tap, even when nothing was selected.
                    version.intValue = version.intValue + 1
                    selectModel.value = null
                },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                stringResource(R.string.unfollow),
                color = Color(0xFFE13333),
                fontSize = 14.sp,
                fontFamily = sourceHanMedium,
                lineHeight = 21.sp,
            )
        }
    }

    /**
     * Cancel only clears the selection and leaves the counts and `version` untouched.
     */
    @Composable
    private fun Cancel(selectModel: MutableState<MemoryFollowItem?>) {
        Row(
            Modifier
                .fillMaxWidth()
                .noEffectClickable {
                    selectModel.value = null
                }
                .height(50.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                stringResource(R.string.cancel),
                color = textDefaultColor,
                fontSize = 14.sp,
                fontFamily = sourceHanMedium,
                lineHeight = 21.sp,
            )
        }
    }
}
