package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Created once on first access so the list items share the same lambda instances.
 */
object TopicEditorPageSingletons {
    internal val `lambda-1`: @Composable LazyItemScope.() -> Unit = TopicEditorPageLambda1
    internal val `lambda-2`: @Composable LazyItemScope.() -> Unit = TopicEditorPageLambda2
}
