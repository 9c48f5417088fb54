/*
 * Holds one post page's comment state as Compose snapshot state, so composables that read these
 * fields recompose when they are reassigned; updateComments replaces whole lists instead of
 * changing items in place, and that reassignment is what triggers the recompose.
 */
package com.synelor.ducduc.ui.screens.post.detail

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.synelor.ducduc.network.model.CommentModel

/**
 * 一个帖子页的评论状态。rootComments 为服务端分页加载的一级评论；newAddedComments 为本次进入页面后
 * 自己发出的一级评论（最新在前），分页结果中会去掉它们以免重复。commentNum 为评论总数。
 */
class PostPageState(val postId: String, commentNum: Int = 0) {
    var rootComments by mutableStateOf<List<CommentModel>>(emptyList())
    var newAddedComments by mutableStateOf<List<CommentModel>>(emptyList())
    var isLoadingMoreRootComments by mutableStateOf(false)
    var hasMoreRootComments by mutableStateOf(true)
    var commentNum by mutableIntStateOf(commentNum)

    /** 下一页的游标；null 表示从第一页开始 */
    var rootCommentsCursor: Long? = null

    /** 对页内每条评论（含一级评论下已加载的回复）做同一变换 */
    fun updateComments(transform: (CommentModel) -> CommentModel) {
        // The root is transformed first, then the children of the transformed root are mapped.
        // Only one level of replies is reached, and a null children list stays null.
        val update: (CommentModel) -> CommentModel = { root ->
            transform(root).let { updated ->
                updated.children?.let { children -> updated.copy(children = children.map(transform)) } ?: updated
            }
        }
        rootComments = rootComments.map(update)
        newAddedComments = newAddedComments.map(update)
    }
}
