package com.synelor.ducduc.ui.screens.profile

import kotlin.coroutines.cancellation.CancellationException

/**
 * Làm mới dữ liệu của tab theo index: bật cờ fetching, tải lại dữ liệu.
 * Lỗi khi làm mới bị bỏ qua; cờ fetching được tắt lại trong finally.
 */
private class RefreshTabFetcher(
    private val index: Int,
    private val model: ProfileViewModel,
    private val userId: String,
) {
    /**
     * Index picks the tab: 0 post news, 1 posts, 2 comments, 3 collects, 4 topic collects. Any
     * other index does nothing.
     */
    suspend fun invokeSuspend() {
        try {
            when (index) {
                0 -> {
                    // Set before the suspending call so the flag stays on for the whole load.
                    model.fetchingPostNews = true
                    model.getPostNews(userId, true)
                }
                1 -> {
                    model.fetchingPosts = true
                    model.getPosts(userId, true)
                }
                2 -> {
                    model.fetchingComments = true
                    model.getComments(userId, true)
                }
                3 -> {
                    // Collects and topic collects load without userId.
                    model.fetchingCollects = true
                    model.getCollects(true)
                }
                4 -> {
                    model.fetchingTopicCollects = true
                    model.getTopicCollects(true)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Bỏ qua lỗi khi làm mới.
        } finally {
            // Runs after success or a swallowed failure alike, so no flag is left on.
            when (index) {
                0 -> model.fetchingPostNews = false
                1 -> model.fetchingPosts = false
                2 -> model.fetchingComments = false
                3 -> model.fetchingCollects = false
                4 -> model.fetchingTopicCollects = false
            }
        }
    }
}
