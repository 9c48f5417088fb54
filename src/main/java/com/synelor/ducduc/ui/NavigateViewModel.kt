/*
 * Holds cross-screen refresh flags and the floating bar flag as Compose state, so any screen
 * reading them recomposes when they change.
 */
package com.synelor.ducduc.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * 跨页面的刷新请求：某页设置标志，目标页在组合时读到后刷新并把标志清回 false。
 */
@HiltViewModel
class NavigateViewModel @Inject constructor() : ViewModel() {

    var refreshRecommendScreen by mutableStateOf(false)

    var refreshCommunityScreen by mutableStateOf(false)

    var refreshMessageScreen by mutableStateOf(false)

    var refreshProfileScreen by mutableStateOf(false)

    /** 圈子/社区页顶部悬浮栏是否显示 */
    var barVisible by mutableStateOf(false)
        /**
         * barVisible can only be written here, and both hideBar and reset set it to false.
         */
        private set

    fun hideBar() {
        barVisible = false
    }

    /** 退出登录等场景：所有主页面下次显示时都重新加载 */
    fun refreshAll() {
        refreshRecommendScreen = true
        refreshCommunityScreen = true
        refreshMessageScreen = true
        refreshProfileScreen = true
    }

    /**
     * reset also clears barVisible, which refreshAll never touches.
     */
    fun reset() {
        refreshRecommendScreen = false
        refreshCommunityScreen = false
        refreshMessageScreen = false
        refreshProfileScreen = false
        barVisible = false
    }

    /** 详情类页面退出时，丢弃它未消费的个人页刷新请求并收起悬浮栏 */
    fun handleOnDispose() {
        // Only the profile flag is dropped here. The other refresh requests stay pending.
        refreshProfileScreen = false
        hideBar()
    }
}
