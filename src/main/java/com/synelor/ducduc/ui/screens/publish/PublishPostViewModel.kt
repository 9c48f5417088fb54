package com.synelor.ducduc.ui.screens.publish

import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.model.TaskGenerateModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.repository.PostsRepository
import com.synelor.ducduc.repository.SearchRepository
import com.synelor.ducduc.repository.TemplatesStore
import com.synelor.ducduc.repository.UsersRepository
import com.synelor.ducduc.ui.BasePostViewModel
import com.synelor.ducduc.ui.Toaster
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class PublishPostViewModel @Inject constructor(
    postsRepository: PostsRepository,
    userRepository: UsersRepository,
    val searchRepository: SearchRepository,
    private val templatesStore: TemplatesStore,
    toaster: Toaster,
    shareUtils: ShareUtils,
) : BasePostViewModel(postsRepository, userRepository, shareUtils, toaster){

    /**
     * Reads the task ids held by templatesStore, which this model only passes through.
     */
    fun getOriginalCreationTaskIds(): List<String> {
        return templatesStore.getOriginalCreationTaskIds()
    }

    fun clearOriginalCreationTaskIds() {
        templatesStore.clearOriginalCreationTaskIds()
    }

    /**
     * Only posts whose uid equals the task's uid take its status and result; a null task returns
     * the list unchanged.
     */
    override fun applyPostElementsList(posts: List<PostElement>, task: TaskGenerateModel?): List<PostElement> {
        if (task == null) return posts
        return posts.map { item ->
            if (task.uid == item.uid) {
                // A missing generateType becomes "empty" and a missing resultAsset leaves cover
                // and imageUrl empty and videoId null.
                item.copy(
                    generateStatus = task.status,
                    type = task.generateType ?: "empty",
                    cover = task.resultAsset?.contentUrl ?: "",
                    imageUrl = task.resultAsset?.imageUrl ?:"",
                    videoId = task.resultAsset?.assetId,

                    )
            } else {
                item
            }
        }
    }

    override fun removeTaskJob() {
    }
}
