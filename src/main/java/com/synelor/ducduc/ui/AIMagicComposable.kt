/*
 * Renders the AI magic screen for one destination: invoke reads nine optional string arguments
 * from the back stack entry and forwards them to AIMagicScreen, together with the padding and the
 * view model from GlobalHolder.sharedViewModel(). Nothing is validated here, and each value is
 * passed on as read.
 */
package com.synelor.ducduc.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.synelor.ducduc.ui.screens.magicpublish.AIMagicScreen
import com.synelor.ducduc.utils.GlobalHolder

internal class AIMagicComposable(
    private val navController: NavHostController,
    private val topPadding: Float,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(navBackStackEntry: NavBackStackEntry) {
        // 从路由参数获取模版ID和来源ID（可选）
        val templateId = navBackStackEntry.arguments?.getString("templateId")
        val entryPointPostId = navBackStackEntry.arguments?.getString("entryPointPostId")
        // Every argument is read the same way, so a missing arguments bundle or a missing key
        // gives null, and the screen receives that null.
        val relatedAssetId = navBackStackEntry.arguments?.getString("relatedAssetId")
        val relatedPostId = navBackStackEntry.arguments?.getString("relatedPostId")
        val relatedElementId = navBackStackEntry.arguments?.getString("relatedElementId")
        val carriagePostId = navBackStackEntry.arguments?.getString("carriagePostId")
        val parentId = navBackStackEntry.arguments?.getString("parentId")
        val mode = navBackStackEntry.arguments?.getString("mode")
        val imageUrl = navBackStackEntry.arguments?.getString("imageUrl")

        // Argument names differ from the parameters they fill; for example, entryPointPostId
        // becomes title and carriagePostId becomes mediaUrl. topPadding is converted from Float to
        // dp here.
        AIMagicScreen(
            navController = navController,
            topPadding = topPadding.dp,
            templateId = templateId,
            title = entryPointPostId,
            description = relatedAssetId,
            tag = relatedPostId,
            extraInfo = relatedElementId,
            mediaUrl = carriagePostId,
            referenceId = parentId,
            mode = mode,
            imageUrl = imageUrl,
            sharedViewModel = GlobalHolder.sharedViewModel(),
        )
    }
}
