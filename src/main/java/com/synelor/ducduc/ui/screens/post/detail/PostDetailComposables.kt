/*
 * Builds the "all comments" title row that sits above the comment list on the post detail screen.
 * The object stores it as a composable lambda with a LazyItemScope receiver that draws full-width,
 * padded text. The extension function calls that lambda with its own scope.
 */
package com.synelor.ducduc.ui.screens.post.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.synelor.ducduc.R
import com.synelor.ducduc.ui.fonts.rubikMedium

/**
 * The lambda's type matches the content parameter of a lazy list item, so it can be handed to the
 * list as it is.
 */
internal object PostDetailComposables {
    // Header item shown above the comment list
    internal val commentsHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.post_detail_all_comments),
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            fontSize = 14.sp,
            fontFamily = rubikMedium,
            lineHeight = 17.sp
        )
    }
}

/**
 * 帖子详情列表中帖子内容与评论之间的一行：评论区标题。
 */
@Composable
internal fun LazyItemScope.PostDetailCommentsHeader() {
    // Passes this scope as the lambda's receiver.
    PostDetailComposables.commentsHeader(this)
}
