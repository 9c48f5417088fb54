/*
 * Caches one MutableState per remix post uid for the ViewModel's lifetime. A later call with the
 * same uid returns the stored state and ignores the model passed in, so updates must go through
 * that state.
 */
package com.synelor.ducduc.ui.screens.post.item

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import com.synelor.ducduc.network.model.PostModel
import javax.inject.Inject

/**
 * 帖子卡片“神级二创”区域的 ViewModel：按二创帖 uid 保存它的最新状态，列表重组时不丢失。
 */
@HiltViewModel
class GodRemixViewModel @Inject constructor() : ViewModel() {
    private val states = mutableMapOf<String, MutableState<PostModel>>()

    /** 同一二创帖返回同一个状态 */
    fun getOrCreateState(remixPost: PostModel): MutableState<PostModel> =
        states.getOrPut(remixPost.uid) { mutableStateOf(remixPost) }
}
