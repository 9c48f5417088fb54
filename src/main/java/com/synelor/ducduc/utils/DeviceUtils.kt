package com.synelor.ducduc.utils

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

/**
 * 设备标识：首次启动时生成一个随机 UUID 并保存，此后每次返回同一个值（卸载重装后才会变化）。
 * 在 Application.onCreate 最先调用 init，早于 SharedPrefsUtil，所以这里使用自己的 SharedPreferences。
 */
object DeviceUtils {
    private const val PREF_NAME = "device_utils"
    private const val KEY_DEVICE_ID = "device_id"

    private var prefs: SharedPreferences? = null

    /** init 时保存的应用级 Context，供分享 SDK 等没有 Context 参数的单例创建时使用 */
    @Volatile
    internal var appContext: Context? = null
        private set

    @Volatile
    private var deviceId: String? = null

    fun init(context: Context) {
        appContext = context.applicationContext
        prefs = context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        deviceId = loadOrCreateDeviceId()
    }

    /**
     * 未 init 时（例如单独构造请求对象）先生成一个本进程内固定的 ID，init 后改用保存的值。
     */
    @JvmStatic
    fun getDeviceId(): String {
        deviceId?.let { return it }
        return synchronized(this) {
            deviceId ?: loadOrCreateDeviceId().also { deviceId = it }
        }
    }

    private fun loadOrCreateDeviceId(): String {
        val saved = prefs?.getString(KEY_DEVICE_ID, null)
        if (!saved.isNullOrBlank()) return saved
        // An id generated before init is kept, so the value never changes within one run.
        val id = deviceId ?: UUID.randomUUID().toString()
        prefs?.edit()?.putString(KEY_DEVICE_ID, id)?.apply()
        return id
    }
}
