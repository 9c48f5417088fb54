/*
 * Holds the notification preferences as a map from setting key to on/off, exposed as Compose
 * state. loadSettings replaces the map with the server's copy. updateSetting sends one key and
 * changes the local map only after the server answers with code 200. Both calls run on the IO
 * dispatcher. Exceptions are caught and logged, so they never reach the caller.
 */
package com.synelor.ducduc.ui.screens.settings

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.network.NotificationApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 通知设置：各类通知（点赞、评论、收藏、关注……）是否接收。
 */
@HiltViewModel
class NotificationSettingsModelView @Inject constructor(
    private val notificationApi: NotificationApi
) : ViewModel() {

    /** 通知键 -> 是否接收 */
    var settings by mutableStateOf<Map<String, Boolean>>(emptyMap())
        private set

    suspend fun loadSettings() {
        withContext(Dispatchers.IO) {
            try {
                val response = notificationApi.getNotificationSettings()
                val data = response.data
                // A non-200 code or missing data leaves the previous map in place and raises no
                // error.
                if (response.code == 200 && data != null) {
                    settings = data
                }
            } catch (e: Exception) {
                Log.e("NotificationSettings", "获取通知设置失败: ${e.message}")
            }
        }
    }

    /** 切换一项设置，服务端成功后才更新本地状态 */
    suspend fun updateSetting(key: String, enabled: Boolean): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val response = notificationApi.updateNotificationSettings(mapOf(key to enabled))
                val success = response.code == 200
                if (success) {
                    // The lock makes the read-then-write of the map one step when several toggles
                    // finish close together. Adding a pair builds a new map, so Compose sees a
                    // changed value.
                    synchronized(this@NotificationSettingsModelView) {
                        settings = settings + (key to enabled)
                    }
                }
                success
            } catch (e: Exception) {
                Log.e("NotificationSettings", "更新通知设置失败: ${e.message}")
                // Any exception is reported to the caller as false, just like a non-200 code.
                false
            }
        }
    }
}
