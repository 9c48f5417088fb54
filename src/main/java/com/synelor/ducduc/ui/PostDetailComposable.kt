/*
 * Shows the post detail screen for GlobalNavigator.currentPost and copies that post into the
 * shared view model, so callers must set the post before navigating here.
 */
package com.synelor.ducduc.ui

import android.util.Log

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.post.detail.PostDetailScreen
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

internal class PostDetailComposable(private val  sharedViewModel: SharedViewModel, private val navController: NavHostController) { @Composable
operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
    // 从GlobalNavigator获取帖子数据
    val currentPost = GlobalNavigator.currentPost

    if (currentPost != null) {
        // This is assigned before PostDetailScreen is composed, so curPost holds the same post the
        // screen receives.
        sharedViewModel.curPost = currentPost
        PostDetailScreen(navController, post = currentPost)
    } else {
        Log.e("AppNavHost", "切换帖子详情失败，post对象为空")
    }
}
}
