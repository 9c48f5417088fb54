/*
 * Holds the draft of a post being composed (its circle, topic list, text request and image element
 * list) by reading and writing a publish cache on the shared view model. Each mutator builds a
 * fresh list from the cache's current value and passes it back through the cache's update method
 * rather than editing it in place. Topic additions are capped and deduplicated, with a toast on
 * rejection. Image placeholders for generation tasks are added by task id, later swapped for the
 * finished element by uid, and counted as running until replaced.
 */
package com.synelor.ducduc.ui.screens.publish

import com.synelor.ducduc.network.request.PushPostOrCommentRequest
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TopicModel
import com.synelor.ducduc.utils.GlobalHolder

/**
 * Upper bound enforced by addToSomeTopicList: a list already holding 10 topics rejects further
 * additions.
 */
const val MAX_SELECT_TOPIC_NUM = 10

object PublishPostManager {
    /**
     * A getter, so each access resolves the shared view model again instead of keeping a
     * reference.
     */
    val cache: PublishCache get() = GlobalHolder.sharedViewModel().publishCache

    // 支持发布的圈子列表
    fun updateSelectableCircles(circleList: List<CircleModel>?) = cache.updateSelectableCircles(circleList)

    // 当前发布的动态所属圈子
    fun updateCurrentPublishCircle(circleModel: CircleModel?) = cache.updateCurrentPublishCircle(circleModel)
    fun removeCurrentPublishCircle() = cache.updateCurrentPublishCircle(null)
    val currentPublishCircle: CircleModel? get() = cache.currentPublishCircle


    // 支持用于发布的话题列表
    fun updateSelectableTopics(topicList: List<TopicModel>?) = cache.updateSelectableTopics(topicList)
    // 推荐使用的话题
    fun updateRecommendTopics(topicList: List<TopicModel>?) = cache.updateRecommendTopics(topicList)
    fun updateCurrentPublishTopicList(topicList: List<TopicModel>?) = cache.updateCurrentPublishTopicList(topicList)
    fun updateCurrentPublishTopic(topic: TopicModel) = cache.updateCurrentPublishTopicList(listOf(topic))
    fun addToCurrentPublishTopicList(topic: TopicModel) {
        val newList = addToSomeTopicList(topic, cache.currentPublishTopicList)
        updateCurrentPublishTopicList(newList)
    }
    /**
     * A null list yields a one-element list with no duplicate or size check. Example: with 10
     * topics, adding an eleventh shows the full toast and returns the same 10.
     */
    fun addToSomeTopicList(topic: TopicModel, topicList: List<TopicModel>?): List<TopicModel> {
        if (topicList == null) return listOf(topic)
        val existed = topicList.firstOrNull { it.uid == topic.uid || it.name == topic.name } != null
        val oversize = topicList.size >= MAX_SELECT_TOPIC_NUM
        // When a topic is both a duplicate and the list is full, only the duplicate toast is
        // shown.
        if (existed) {
            GlobalHolder.sharedViewModel().toast("当前话题已存在！")
        } else if (oversize) {
            GlobalHolder.sharedViewModel().toast("当前话题已经满${MAX_SELECT_TOPIC_NUM}个！")
        }
        if (existed || oversize) {
            return topicList
        } else {
            return topicList + listOf(topic)
        }
    }
    fun removeFromCurrentPublishTopicList(topic: TopicModel) {
        // Does nothing when there is no current topic list, and removal matches by uid only,
        // unlike the uid-or-name match used when adding.
        cache.currentPublishTopicList?.let { topicList ->
            val list = topicList.toMutableList()
            list.removeIf { it.uid == topic.uid }
            updateCurrentPublishTopicList(list)
        }
    }
    fun resetCurrentPublishTopicList() = cache.updateCurrentPublishTopicList(null)
    fun getCurrentPublishTopicList(): List<TopicModel>? = cache.currentPublishTopicList


    // 当前正在编辑中的动态内容数据
    fun updateCurrentPublishPostInfo(text: String?) {
        // Only replaces the text of an existing draft request, so with no current request the call
        // has no effect.
        val info = currentPublishPostInfo?.copy(text = text)
        info?.let {
            cache.updateCurrentPublishPostInfo(it)
        }
    }
    fun updateCurrentPublishPostInfo(info: PushPostOrCommentRequest?) = cache.updateCurrentPublishPostInfo(info)
    fun resetCurrentPublishPostInfo() = cache.updateCurrentPublishPostInfo(null)
    val currentPublishPostInfo: PushPostOrCommentRequest? get() = cache.currentPublishPostInfo


    // 当前正在编辑中的动态内容元素列表
    fun updateCurrentPublishImageList(imageList: List<PostElement>) = cache.updateCurrentPublishImageList(imageList)
    fun removeFromCurrentPublishImageList(element: PostElement) {
        val newList = currentPublishImageList.toMutableList()
        // An element is dropped if either its uid or its UDID matches, so one call can remove
        // several entries.
        newList.removeIf { it.uid == element.uid || it.UDID == element.UDID }
        updateCurrentPublishImageList(newList)
    }
    fun addToCurrentPublishImageList(newElement: PostElement) {
        // Appends without any duplicate check.
        updateCurrentPublishImageList(currentPublishImageList + listOf(newElement))
    }
    fun addTaskToCurrentPublishImageListIfNotExist(taskId: String) {
        // 不存在才添加
        if (currentPublishImageList.firstOrNull { it.uid == taskId } == null) {
            // The placeholder uses taskId as its uid (and taskId), so
            // replaceForCurrentPublishImageList can later swap it by uid.
            addToCurrentPublishImageList(PostElement(
                type = "empty",
                uid = taskId,
                generatedState = "RUNNING",
                taskId = taskId,
            ))
        }
    }
    fun replaceForCurrentPublishImageList(newElement: PostElement) {
        // Every element sharing the uid is replaced, and a uid with no match leaves the list as it
        // was.
        val list = currentPublishImageList.map { if (it.uid == newElement.uid) newElement else it }
        updateCurrentPublishImageList(list)
    }
    fun resetCurrentPublishImageList() = cache.updateCurrentPublishImageList(emptyList())
    // 待发布图片中是否还有生成中的任务
    fun hasRunningTaskInPublishImageList(): Boolean = currentPublishImageList.any { it.generatedState == "RUNNING" }
    val currentPublishImageList: List<PostElement> get() = cache.currentPublishImageList

}
