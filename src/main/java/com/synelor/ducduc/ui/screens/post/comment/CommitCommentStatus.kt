package com.synelor.ducduc.ui.screens.post.comment

/**
 * 评论提交结果。输入栏在组合时读取 Success / Fail 并提示，然后把状态重置为 None。
 */
enum class CommitCommentStatus {
    None,
    Success,
    Fail,
}
