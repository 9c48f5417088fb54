/*
 * Starts background data loading and draws no UI. It fetches recent posts, recent images and
 * hottest posts concurrently through an AIMagicViewModel scoped to the "magic_graph" back stack
 * entry, so screens in that graph share the results. It also initializes the community cache and
 * selects its first tab once the tab list fills.
 */
package com.synelor.ducduc.feature.initializer

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.synelor.ducduc.ui.screens.community.cache.CommunityCaccheViewModel
import com.synelor.ducduc.ui.screens.magicpublish.AIMagicViewModel
import kotlinx.coroutines.async

@Composable
fun MainDataInitializer(
    navController: NavController,
    model:CommunityCaccheViewModel =hiltViewModel()
) {
    // getBackStackEntry throws if "magic_graph" is not on the back stack, so this composable must
    // run inside that graph.
    val backStackEntry = remember(navController) {
        navController.getBackStackEntry("magic_graph")
    }
    val magicViewModel = hiltViewModel<AIMagicViewModel>(backStackEntry)


    // 使用协程确保操作不阻塞主线程
    LaunchedEffect(Unit) {
        // 并发执行
        val postsDeferred = async { magicViewModel.getRecentPosts() }
        val imagesDeferred = async { magicViewModel.getRecentImages() }
        val hotestDeferred = async { magicViewModel.getHotestPosts() }

        // 等待所有任务完成
        postsDeferred.await()
        imagesDeferred.await()
        hotestDeferred.await()

    }

    LaunchedEffect(Unit) {
        model.init(false)
    }
    var isLoadedCommunityData by remember { mutableStateOf(false) }
    // The copied list keys the effect below, so it restarts whenever the tab contents change.
    val communityTabs by remember { derivedStateOf { model.communityTabs.toList() } }
    LaunchedEffect(communityTabs) {
        Log.d("CommunityCacheManager", "isLoadedCommunityData: $isLoadedCommunityData  ${communityTabs.isEmpty()} ")
        // The remembered flag limits switchTab(0) to one call. For example, tabs going from empty
        // to [A, B] select tab 0, but a later change to [A, B, C] does not.
        if(isLoadedCommunityData==false && communityTabs.isEmpty()==false) {
            model.switchTab(0)
            isLoadedCommunityData=true
        }
    }

}
