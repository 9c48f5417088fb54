/*
 * Renders one lazy-list row by handing the banner model straight to NotificationBanner, with no
 * layout or state of its own.
 */
package com.synelor.ducduc.ui.screens.post.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.synelor.ducduc.network.response.BannerModel
import com.synelor.ducduc.ui.components.banner.NotificationBanner

@Composable
fun LazyItemScope.PostDetailBannerItem(banner: BannerModel) {
    NotificationBanner(banner)
}
