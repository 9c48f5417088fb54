/*
 * Holds one post-or-comment request together with its image elements, an optional circle and an
 * optional topic list as a single immutable value.
 */
package com.synelor.ducduc.ui.screens.publish.draft

import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TopicModel

data class PostDraft(
    val request: PushPostOrCommentRequest,
    val postImageList: List<PostElement>,
    val postCircle: CircleModel?,
    val postTopicList: List<TopicModel>?
)
