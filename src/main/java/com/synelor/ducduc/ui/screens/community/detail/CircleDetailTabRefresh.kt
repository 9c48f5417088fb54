/*
 * Runs a pull-to-refresh for one tab of a circle's detail screen, choosing the view model fetch by
 * tab index: 0 for all posts, 1 for hot posts and 2 for featured posts. The matching isFetching
 * flag is set to true before each fetch and reset in a finally block, so it clears whether the
 * fetch returns or throws. Any Exception from the fetch is then caught, so invoke returns
 * normally.
 */
package com.synelor.ducduc.ui.screens.community.detail

import com.synelor.ducduc.network.response.CircleModel

@Suppress("FunctionName")
internal class CircleDetailTabRefresh(
    private val index: Int,
    private val viewModel: CircleDetailViewModel,
    private val circle: CircleModel
) {
    /**
     * Suspends until the selected fetch finishes; an index outside 0 to 2 returns at once without
     * changing any flag.
     */
    suspend operator fun invoke() {
        try {
            when (index) {
                0 -> {
                    viewModel.isFetchingAllPosts = true
                    try {
                        viewModel.getAllPosts(circle, true)
                    } finally {
                        viewModel.isFetchingAllPosts = false
                    }
                }

                1 -> {
                    viewModel.isFetchingHotPosts = true
                    try {
                        viewModel.getHotPosts(circle, true)
                    } finally {
                        viewModel.isFetchingHotPosts = false
                    }
                }

                2 -> {
                    viewModel.isFetchingFeaturePosts = true
                    try {
                        viewModel.getFeaturePosts(circle, true)
                    } finally {
                        viewModel.isFetchingFeaturePosts = false
                    }
                }

                else -> {}
            }
        } catch (e: Exception) {
            // A failed refresh only clears the loading flag of its tab
            when (index) {
                0 -> viewModel.isFetchingAllPosts = false
                1 -> viewModel.isFetchingHotPosts = false
                2 -> viewModel.isFetchingFeaturePosts = false
            }
        }
    }
}
