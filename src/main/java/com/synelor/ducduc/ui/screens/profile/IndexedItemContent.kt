/*
 * Renders one staggered-grid cell of a profile post list: the item at the index is cast to
 * PostModel, logged as JSON, reported as shown, and passed to PostItemCell. The click, share, like
 * and follow handlers are remembered, so recompositions reuse them until their keys change.
 */
package com.synelor.ducduc.ui.screens.profile

import android.util.Log
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.google.gson.Gson
import com.synelor.ducduc.network.model.PostModel
import androidx.compose.ui.Modifier
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.track.reportShowPost
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.screens.post.item.PostItemCell
import com.synelor.ducduc.ui.screens.post.item.PostShowType
import com.synelor.ducduc.ui.screens.post.item.SocialOperationStyle
import kotlinx.coroutines.CoroutineScope

class IndexedItemContent(
    private val items: List<Any>,
    private val sharedViewModel: SharedViewModel,
    private val coroutineScope: CoroutineScope,
    private val navController: NavController,
    private val viewModel: ThirdProfileViewModel,
    private val handleClickFollowUser: (IPostModel) -> Unit,
){
    @Composable
    operator fun invoke(scope: LazyStaggeredGridItemScope, index: Int) {
        items[index].let {
            // Throws ClassCastException when the item is not a PostModel; no other item type is
            // handled.
            val postNews = it as PostModel
            Log.d("ProfileScreen", "postNews=${Gson().toJson(postNews)}")
            // Keyed on uid, so the show report is sent on first composition and again only when
            // this slot shows a different post, not on every recomposition.
            LaunchedEffect(postNews.uid) {
                reportShowPost("profile_page", postNews.uid)
            }
            // A new PostModel instance creates new click and like handlers, while the share
            // handler is rebuilt only when viewModel changes.
            val clickHandler = remember(sharedViewModel, postNews, coroutineScope, navController) { PostClickHandler(sharedViewModel, postNews, coroutineScope, navController) }
            val itemViewModel = remember(viewModel) { SharePostHandler(viewModel) }
            val postActionHandler = remember(viewModel, postNews) { PostLikeStateListener(viewModel, postNews) }
            // Remembered with no keys, so this slot keeps the handler and lambda from its first
            // composition.
            val buttonHandler = remember { FollowUserHandler { u ->
                handleClickFollowUser(u)

            } }
            PostItemCell(postNews, SocialOperationStyle.SpaceBetween,
                index, clickHandler, itemViewModel, postActionHandler, buttonHandler,
                Modifier, navController,
                null, viewModel,
                null, false, false, false,
                PostShowType.USER)
        }
    }
}
