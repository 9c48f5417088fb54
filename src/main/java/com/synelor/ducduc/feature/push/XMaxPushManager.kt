/*
 * Binds this device to the logged-in account for push. init defers bindDevice onto the main
 * looper. bindDevice reads the token from StateRepository and returns early when the token is
 * missing, blank or unreadable. Otherwise it gets MessageApi through a Hilt entry point and sends
 * the device ID, brand and model from a background coroutine. It logs the reply code or the
 * failure, and nothing retries.
 */
package com.synelor.ducduc.feature.push

import android.app.Application
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.synelor.ducduc.network.MessageApi
import com.synelor.ducduc.network.request.DeviceRequest
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.utils.DeviceUtils
import com.synelor.ducduc.utils.XMaxLog
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 推送：用户同意隐私协议后在 Application 启动时初始化，把本机（DeviceUtils 的设备 ID、品牌、型号）
 * 绑定到当前登录账号的消息推送服务。未登录时不绑定。
 */
object XMaxPushManager {
    private const val TAG = "XMaxPushManager"

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later binds, and the IO
     * dispatcher keeps the request off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Hilt does not build plain objects, so this entry point pulls the singleton MessageApi on
     * demand.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface PushEntryPoint {
        fun messageApi(): MessageApi
    }

    fun init(app: Application) {
        // Posted so it runs after Application.onCreate has set up the storage the login token lives in.
        Handler(Looper.getMainLooper()).post { bindDevice(app) }
    }

    private fun bindDevice(app: Application) {
        val token = try {
            StateRepository.getInstance()?.token
        } catch (e: Exception) {
            XMaxLog.e(TAG, "read login state failed: ${e.message}")
            null
        }
        if (token.isNullOrBlank()) {
            XMaxLog.d(TAG, "not logged in, skip device binding")
            return
        }
        val messageApi = EntryPointAccessors.fromApplication(app, PushEntryPoint::class.java).messageApi()
        val deviceId = DeviceUtils.getDeviceId()
        scope.launch {
            try {
                val response = messageApi.bindDevice(deviceId, DeviceRequest(brand = Build.BRAND, model = Build.MODEL))
                XMaxLog.d(TAG, "bindDevice($deviceId): code=${response.code} ${response.message.orEmpty()}")
            } catch (e: Exception) {
                XMaxLog.e(TAG, "bindDevice($deviceId) failed: ${e.message}")
            }
        }
    }
}
