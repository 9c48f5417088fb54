/*
 * Holds the state of a post being published as Compose mutable state, so composables that read
 * these properties recompose when an update method replaces a value. The four current-publish
 * properties have private setters and change only through their update methods. The selectable and
 * recommended lists can also be assigned directly. Each update replaces the whole value; mutating
 * a list in place and passing the same instance again does not register as a change.
 */
package com.synelor.ducduc.ui.screens.publish

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TopicModel

class PublishCache() {

    var currentPublishCircle by mutableStateOf<CircleModel?>(null)
        private set
    var currentPublishTopicList by mutableStateOf<List<TopicModel>?> ( null )
        private set

    var currentPublishPostInfo by mutableStateOf<PushPostOrCommentRequest?>( null )
        private set
    /**
     * Starts as an empty, non-null list, unlike the other current-publish fields, which start as
     * null.
     */
    var currentPublishImageList by mutableStateOf ( emptyList<PostElement>() )
        private set
    // 下面是可供选择的一些圈子和话题，在选择圈子和话题的地方需要
    var selectableCircles by mutableStateOf<List<CircleModel>?>(emptyList())
    /**
     * Starts empty but accepts null, so readers must handle both an empty list and null.
     */
    var selectableTopics by mutableStateOf<List<TopicModel>?>(emptyList())
    var recommendTopics by mutableStateOf<List<TopicModel>?>(emptyList())

    /**
     * 更新当前准备发布的帖子所选的圈子
     *
     * @param circle 将要发布的圈子
     */
    fun updateCurrentPublishCircle(circle: CircleModel?) {
        // Passing null clears the selected circle.
        currentPublishCircle = circle
    }
    /**
     * 更新当前准备发布的帖子所属的话题
     *
     * @param topics 将要发布的话题
     */
    fun updateCurrentPublishTopicList(topics: List<TopicModel>?) {
        currentPublishTopicList = topics
    }
    /**
     * 更新准备发布的文字图片，see [PushPostOrCommentRequest]
     *
     * @param request 发布帖子的请求
     */
    fun updateCurrentPublishPostInfo(request: PushPostOrCommentRequest?) {
        currentPublishPostInfo = request
    }
    /**
     * 更新准备发布的图片列表
     *
     * @param imageList 准备发布的图片列表
     */
    fun updateCurrentPublishImageList(imageList: List<PostElement>) {
        currentPublishImageList = imageList
    }
    /**
     * 更新可选的圈子列表
     *
     * @param list 可选的圈子列表
     */
    fun updateSelectableCircles(list: List<CircleModel>?) {
        selectableCircles = list
    }
    /**
     * 更新可选的话题列表
     *
     * @param list 可选的话题列表
     */
    fun updateSelectableTopics(list: List<TopicModel>?) {
        selectableTopics = list
    }
    /**
     * 更新推荐的话题列表
     *
     * @param list 推荐的话题列表
     */
    fun updateRecommendTopics(list: List<TopicModel>?) {
        recommendTopics = list
    }
}
