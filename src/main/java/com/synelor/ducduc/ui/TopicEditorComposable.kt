/*
 * Shows the topic editor for GlobalNavigator.currentTopic and passes
 * GlobalNavigator.currentTopicUpdate as the screen's allowUpgrade flag. Neither value comes from
 * the route, so both must be set before navigating.
 */
package com.synelor.ducduc.ui

import android.util.Log

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.topics.TopicEditorScreen
import com.synelor.ducduc.ui.utils.navigation.GlobalNavigator

internal class TopicEditorComposable(
    private val navController: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // 从GlobalNavigator获取话题数据
        val currentTopic = GlobalNavigator.currentTopic
        
        if (currentTopic != null) {
            // This flag is read only when a topic exists; a null topic logs an error and composes
            // no editor.
            val isUpdate = GlobalNavigator.currentTopicUpdate
            TopicEditorScreen(
                navController,
                topicModel = currentTopic,
                allowUpgrade = isUpdate
            )
        } else {
            Log.e("AppNavHost", "切换话题编辑失败，topic对象为空")
        }
    }
}
