/*
 * Backs the post publishing screen on top of BasePostViewModel. It keeps two Compose state values
 * that place a bubble hint over the first selectable circle. It passes calls for original creation
 * task IDs straight to TemplatesStore, and it merges a generation task into a list of post
 * elements by matching uid.
 */
package com.synelor.ducduc.ui.screens.publish

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import com.synelor.ducduc.network.model.ShareUtils
import com.synelor.ducduc.network.response.CircleModel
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

    /** 发布页可选圈子里的第一个（圈子栏气泡提示指向它） */
    var firstCircle by mutableStateOf<CircleModel?>(null)

    /** 第一个可选圈子在窗口中的位置，供气泡提示定位 */
    var anchorBounds by mutableStateOf(Rect.Zero)

    /**
     * Nothing is cached here, so every call reads the IDs from the store again.
     */
    fun getOriginalCreationTaskIds(): List<String> {
        return templatesStore.getOriginalCreationTaskIds()
    }

    fun clearOriginalCreationTaskIds() {
        templatesStore.clearOriginalCreationTaskIds()
    }

    /**
     * For posts with uids a and b and a task with uid b, a comes back unchanged and b is replaced
     * by a copy carrying the task's status and type. Without a resultAsset, both URLs become empty
     * strings and assetId becomes null. Order is kept, and every element with a matching uid is
     * updated.
     */
    fun applyPostElementsList(posts: List<PostElement>, task: TaskGenerateModel?): List<PostElement> {
        // A null task returns the input list itself, not a copy.
        if (task == null) return posts
        return posts.map { item ->
            if (task.uid == item.uid) {
                item.copy(
                    generatedState = task.status,
                    type = task.generateType ?: "empty",
                    contentUrl = task.resultAsset?.contentUrl ?: "",
                    imageUrl = task.resultAsset?.imageUrl ?:"",
                    assetId = task.resultAsset?.assetId,

                    )
            } else {
                item
            }
        }
    }

    /**
     * Generation tasks of the list are polled by CreationTaskChecker, which stops with the page,
     * so this model holds no task job of its own to cancel.
     */
    fun removeTaskJob() {
    }
}
