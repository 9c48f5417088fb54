package com.synelor.ducduc.ui.screens.publish

import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TopicModel

/**
 * PostDraft: 在发布流程中保存对帖子的临时草稿。
 */
data class PostDraft (
    val request: PushPostOrCommentRequest,
    val postImageList: List<PostElement>,
    val postCircle: CircleModel?,
    val postTopicList: List<TopicModel>?,
)
