/*
 * Holds Compose-observable selection state shared across screens: two snapshot lists changed in
 * place and three fields replaced by assignment, all of which trigger recomposition of readers.
 * getSelectedImagesSnapshot returns a copy, so later edits don't change what the caller holds.
 */
package com.synelor.ducduc.cache

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.ui.dialog.imageselect.SelectImageModel

/**
 * 全局的可观察缓存（由 SharedViewModel 持有，GlobalCacheManager 读写）：
 * 帖子详情的预览项、AI 魔法选中的图片、二创选中的图片、话题封面与话题图片。
 * 每个字段都是 Compose 状态，界面读取后会随修改重组。
 */
class GlobalCache {
    // 帖子详情输入区的预览项（选择的图片与 AI 任务项）
    val postdetailPreviewItems: SnapshotStateList<PostElement> = mutableStateListOf()

    // AI 魔法页选择的图片
    val selectedImages: SnapshotStateList<SelectImageModel> = mutableStateListOf()

    // 帖子详情二创面板选择的图片
    var postDetailRemixSelectedImage by mutableStateOf<SelectImageModel?>(null)

    // 话题封面
    var topicCoverSelectedImage by mutableStateOf<SelectImageModel?>(null)

    // 话题图片
    var topicSelectedImages by mutableStateOf<List<SelectImageModel>>(listOf())

    // 读取选中图片（在 snapshotFlow 中调用时会跟踪列表的变化）
    fun getSelectedImagesSnapshot(): List<SelectImageModel> = selectedImages.toList()

    /**
     * EMPTY is a getter, so each read builds a separate GlobalCache and writes to one never show
     * in another.
     */
    companion object {
        // 一个全新的空缓存
        val EMPTY: GlobalCache
            get() = GlobalCache()
    }
}
