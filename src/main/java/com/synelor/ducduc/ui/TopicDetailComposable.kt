/*
 * Shows the topic detail screen for GlobalNavigator.currentTopic and opens it on the tab index
 * stored in GlobalNavigator.topicDetailTabIndex. Both values come from that shared object rather
 * than the route, so they must be set before navigating.
 */
package com.synelor.ducduc.ui

import android.util.Log

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.topics.TopicDetailScreen
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

internal class TopicDetailComposable(
    private val navController: NavHostController,
    private val topPadding: Float,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // 从GlobalNavigator获取话题数据
        val currentTopic = GlobalNavigator.currentTopic
        
        if (currentTopic != null) {
            // The tab index is read only when a topic exists; with a null topic, an error is
            // logged and nothing is composed.
            val initialTabIndex = GlobalNavigator.topicDetailTabIndex
            TopicDetailScreen(
                navController,
                topicModel = currentTopic,
                padding = topPadding.dp,
                tabIndex = initialTabIndex
            )
        } else {
            Log.e("AppNavHost", "切换话题详情失败，topic对象为空")
        }
    }
}
