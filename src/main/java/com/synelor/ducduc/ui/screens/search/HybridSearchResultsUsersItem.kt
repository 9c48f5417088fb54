/*
 * Renders the users section of a combined search result list as one staggered-grid item: a
 * tappable heading, then one padded row per user with dividers between rows, then a gray strip. A
 * follow action from a row is launched on the supplied coroutine scope and passes the user,
 * together with the shared, search and mutation view models, to toggleFollow.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.MutationViewModel
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.common.NormalDivider
import com.synelor.ducduc.ui.theme.BGGrayColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the users plus the navigation controller, coroutine scope and view models that each row
 * and its follow action need; doViewMore is optional.
 */
class HybridSearchResultsUsersItem(
    private val doViewMore: ((SearchTabItem) -> Unit)?,
    private val users: List<UserModel>,
    private val navController: NavController,
    private val scope: CoroutineScope,
    private val sharedViewModel: SharedViewModel,
    private val viewModel: SearchViewModel,
    private val mutationViewModel: MutationViewModel,
    private val topics: List<TopicModel>
) {
    @Composable
    operator fun invoke(item: LazyStaggeredGridItemScope) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When doViewMore is null, tapping the heading does nothing.
            SectionTitle(
                title = stringResource(SearchTabItem.Users.title),
                onClick = {
                    doViewMore?.invoke(SearchTabItem.Users)
                }
            )
            // userName comes from the first highlight only. A null or empty highlights list yields
            // null, and takeIf stops get(0) from throwing on an empty list.
            users.forEachIndexed { index, user ->
                val userName = user.highlights?.takeIf { it.isNotEmpty() }?.get(0)?.userName
                // There are 12.dp above and below each row, so neighbouring rows are 24.dp apart
                // plus the divider between them.
                Spacer(modifier = Modifier.height(12.dp))
                Box(modifier = Modifier.padding(horizontal = 16.dp)) {
                UserResultItem(
                    user = user,
                    navController = navController,
                    onFollow = {
                        scope.launch {
                            // The follow toggle runs inside scope.launch, so the click handler
                            // returns without waiting for it, and the job is cancelled if scope is
                            // cancelled.
                            toggleFollow(sharedViewModel, user, viewModel, mutationViewModel)
                        }
                    },
                    highlights = userName
                )
                }
                Spacer(modifier = Modifier.height(12.dp))

                // Dividers sit only between rows: two users give one divider after the first. With
                // no users, only the heading and the gray strip appear.
                if (index < users.size - 1) {
                    NormalDivider()
                }
            }
            // A 4.dp gray strip closes the section, the same as in the templates section.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(BGGrayColor)
            )
        }
    }
}
