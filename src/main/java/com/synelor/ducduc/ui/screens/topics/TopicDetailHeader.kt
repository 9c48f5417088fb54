/*
 * Supplies the topic screen's top bar as a lazy-list item. It holds a navigation controller, a
 * view model, two topic models and a callback for user info, and it renders TopicDetailTopBar with
 * zero spacing and zero override.
 */
package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.ui.screens.post.IPostModel

internal class TopicDetailHeader(
  private val navController: NavController,
  private val currentTopicModel: TopicModel,
  private val viewModel: TopicDetailViewModel,
  private val topicModel: TopicModel,
  private val handleUserInfoClickCallback: (
    postModel: IPostModel?,
    elevation: Int,
    userModel: UserModel?
  ) -> Unit
) {

  @Composable
  fun LazyItemScope.Content() {
    // The bar shows currentTopicModel, but its function callback passes topicModel's author, with
    // no post and elevation 0.
    TopicDetailTopBar(
      navController = navController,
      topicModel = currentTopicModel,
      spacing = 0.dp,
      spacingOverride = 0f,
      viewModel = viewModel,
      function = { handleUserInfoClickCallback(null, 0, topicModel.author) }
    )
  }

}
