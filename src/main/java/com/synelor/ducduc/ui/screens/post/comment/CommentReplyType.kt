package com.synelor.ducduc.ui.screens.post.comment

/**
 * 回复评论的层级：ReplyRoot 回复一级评论，ReplyChild 回复一级评论下的子回复。
 * 子回复的新评论挂在同一个一级评论下（parentId 取被回复者的 parentId）。
 */
enum class CommentReplyType {
    ReplyRoot,
    ReplyChild,
}
