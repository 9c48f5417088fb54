/*
 * Builds a topic upgrade request for the editor screen and sends it through the postsRepository
 * inherited from BasePostViewModel.
 */
package com.synelor.ducduc.ui.screens.topics

import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.request.TopicImageElement
import com.synelor.ducduc.network.request.TopicUpgradeRequest
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.Toaster
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class TopicEditorViewModel @Inject constructor(
    postsRepository: PostsRepository,
    usersRepository: UsersRepository,
    toaster: Toaster,
    shareUtils: ShareUtils
) : BasePostViewModel(postsRepository, usersRepository, shareUtils, toaster) {
    /**
     * Returns the repository's string result, null when the upgrade failed.
     */
    suspend fun upgradeTopic(uid: String, url: String, desc: String, topicImages: List<TopicImageElement>): String? {
        // Each image is copied with its first constructor argument set to null, keeping only type
        // and content. An empty list sends an empty image list.
        val safeImages = topicImages.map { image ->
            TopicImageElement(null, image.type, image.content)
        }
        // The request takes uid, cover url, description and images in that order.
        return postsRepository.topicUpgrade(
            TopicUpgradeRequest(
                uid,
                url,
                desc,
                safeImages
            )
        )
    }
}
