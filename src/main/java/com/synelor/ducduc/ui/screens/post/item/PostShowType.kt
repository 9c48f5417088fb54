/*
 * Maps each display context to a page-name string; PostItemCell defaults to RECOMMEND
 * ("feed_page").
 */
package com.synelor.ducduc.ui.screens.post.item

/**
 * 表示帖子展示的类型，用于区分不同的使用场景
 */
enum class PostShowType(val value: String) {
    RECOMMEND("feed_page"),
    POST_DETAIL("detail_page"),
    CIRCLE_DETAIL("circle_detail_page"),
    TOPIC_DETAIL("topic_detail_page"),
    TOPIC_AND_CIRCLE("topic_and_circle_page"),
    USER("profile_page")
}
