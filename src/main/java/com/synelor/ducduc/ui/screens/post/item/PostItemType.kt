/*
 * Contexts a post item is rendered in; PostItemCell always passes Post.
 */
package com.synelor.ducduc.ui.screens.post.item

/**
 * 表示帖子项的类型，用于区分不同的使用场景
 */
enum class PostItemType {
    Post,
    PostComment,
    ProfileCommentList,
    MessageCommentList,
    Topic
}
