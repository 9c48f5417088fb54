/*
 * Holds the publish screen's tag input and its structured tag suggestions as Compose state. The
 * tag must be set with setTag before getStructTagList is called for that text, because a fetched
 * result is applied only when its query still equals the current input.
 */
package com.synelor.ducduc.ui.screens.publish

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.network.response.StructTag
import com.synelor.ducduc.repository.PostsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 发布页：标签输入联想的结构化标签，以及发布时是否同时保存到相册。
 */
@HiltViewModel
class PublishViewModel @Inject constructor(
    private val postsRepository: PostsRepository
) : ViewModel() {

    /** 当前输入的标签文字 */
    private var tagState by mutableStateOf("")

    /**
     * Read-only view, so only setTag changes the input.
     */
    val tag: String
        get() = tagState

    /** 与输入匹配的结构化标签 */
    var structTags by mutableStateOf<List<StructTag>>(emptyList())
        /**
         * Only getStructTagList writes the suggestions.
         */
        private set

    /** 发布时把作品保存到相册 */
    var saveToGallery by mutableStateOf(false)

    fun setTag(tag: String) {
        tagState = tag
    }

    /** A null result (request failed) keeps the previous suggestions. */
    suspend fun getStructTagList(tag: String) {
        // The repository call runs on the IO dispatcher, and the caller resumes when it finishes.
        val tags = withContext(Dispatchers.IO) { postsRepository.getStructTagList(tag) } ?: return
        // 输入已变化时丢弃过期的结果
        if (tag == tagState) {
            // For example, a fetch for "ca" that returns after the input became "cat" leaves the
            // suggestions unchanged.
            structTags = tags
        }
    }
}
