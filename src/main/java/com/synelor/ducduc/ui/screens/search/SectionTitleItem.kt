/*
 * Shows the Posts tab title via SectionTitle, whose trailing lambda passes Posts to doViewMore
 * when that is non-null.
 */
package com.synelor.ducduc.ui.screens.search

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
internal fun SectionTitleItem(
    doViewMore: ((SearchTabItem) -> Unit)?
) {
    SectionTitle(
        title = stringResource(SearchTabItem.Posts.title)
    ) {
        doViewMore?.invoke(SearchTabItem.Posts)
    }
}
