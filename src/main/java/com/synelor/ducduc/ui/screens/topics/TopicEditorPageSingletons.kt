package com.synelor.ducduc.ui.screens.topics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Created once on first access so the list items share the same lambda instances.
 */
object TopicEditorPageSingletons {
    internal val coverTitle: @Composable LazyItemScope.() -> Unit = TopicEditorCoverTitle
    internal val imagesTitle: @Composable LazyItemScope.() -> Unit = TopicEditorImagesTitle
}
