package com.synelor.ducduc.ui.screens.terrier

import androidx.lifecycle.viewModelScope
import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.request.TopicCreateMemeRequest
import com.synelor.ducduc.network.request.TopicImageElement
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.Toaster
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * View model for the terrier editor; the repositories, toaster and share utils are handed to
 * BasePostViewModel.
 */
@HiltViewModel
class TerrierEditorViewModel @Inject constructor(
    postsRepository: PostsRepository,
    usersRepository: UsersRepository,
    toaster: Toaster,
    shareUtils: ShareUtils
) : BasePostViewModel(postsRepository, usersRepository, shareUtils, toaster) {

    /**
     * scope defaults to viewModelScope, so the upload is cancelled when the view model is cleared;
     * pass another scope to let it outlive the screen.
     */
    fun pushTopicMeme(
        scope: CoroutineScope = viewModelScope,
        name: String,
        cover: String,
        desc: String,
        topicImages: List<TopicImageElement>,
        call: ((String?) -> Unit)? = null
    ) {
        scope.launch {
            // Images are sent without their source, only type and content
            val images: List<TopicImageElement> = topicImages.map {
                TopicImageElement(
                    id = null,
                    type = it.type,
                    content = it.content,
                )
            }
            val jobId = postsRepository.topicCreateMeme(TopicCreateMemeRequest(name, cover, desc, images))
            // Runs only after topicCreateMeme returns, with its result: null when the topic was not
            // created. If it throws, call is never invoked.
            call?.invoke(jobId)
        }
    }
}
