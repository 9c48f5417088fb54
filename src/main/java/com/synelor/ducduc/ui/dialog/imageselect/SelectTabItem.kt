package com.synelor.ducduc.ui.dialog.imageselect

import com.synelor.ducduc.R

/**
 * 顶部 Tab 配置模型 / Data model for top tab items.
 *
 * @param title 标签文字资源 ID / String resource ID of the tab label
 * @param value 标签唯一标识 / Unique identifier of the tab
 */
sealed class SelectTabItem(
    val title: Int,
    val value: String,
) {
    /**
     * Each value must stay unique, since it identifies the tab; title holds a string resource ID.
     */
    object PhotoAlbum : SelectTabItem(title = R.string.publish_my_photo, value = "PhotoAlbum")

    object Posts : SelectTabItem(title = R.string.publish_my_creation, value = "Posts")

    object Materials : SelectTabItem(title = R.string.publish_hot_material, value = "Materials")
}
