package com.synelor.ducduc.ui.screens.post.item

/**
 * 点赞 / 评论 / 分享一行的排布：SpaceBetween 两端对齐、各项靠左；SpaceEvenly 均分、各项居中。
 */
enum class SocialOperationStyle {
    SpaceBetween,
    SpaceEvenly,
}
