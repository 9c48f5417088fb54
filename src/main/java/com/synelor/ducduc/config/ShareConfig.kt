package com.synelor.ducduc.config

import com.synelor.ducduc.BuildConfig
import com.synelor.ducduc.utils.DeviceUtils
import com.synelor.ducduc.utils.XMaxLog
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent

/**
 * 微信、QQ 开放平台的应用配置与 SDK 单例。
 * 代码与 BuildConfig 中没有写入开放平台 AppID，这里留空位：在开放平台申请后填入对应常量。
 */
private const val TAG = "ShareConfig"

/** 微信开放平台 AppID */
const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

/** QQ 互联 AppID */
const val QQ_APP_ID = "YOUR_QQ_APP_ID"

/** QQ SDK 的应用配置：appId 与分享文件用的 FileProvider authorities */
data class QQConfig(
    val appId: String,
    val authorities: String,
)

val qqConfig = QQConfig(
    appId = QQ_APP_ID,
    authorities = "${BuildConfig.APPLICATION_ID}.fileprovider",
)

private var wxApiHolder: IWXAPI? = null
private var qqHolder: Tencent? = null
private var simpleQQHolder: Tencent? = null

/**
 * 微信 SDK 实例：第一次使用时用应用 Context 创建并向微信注册 AppID（微信未安装时注册失败，
 * 实例仍可用于判断 isWXAppInstalled）。DeviceUtils 尚未初始化时为 null。
 */
val wxApiInstance: IWXAPI?
    @Synchronized get() {
        wxApiHolder?.let { return it }
        val context = DeviceUtils.appContext ?: return null
        return WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true).also { api ->
            val registered = api.registerApp(WECHAT_APP_ID)
            XMaxLog.d(TAG, "WeChat registerApp: $registered")
            wxApiHolder = api
        }
    }

/** 同 wxApiInstance（登录页的写法） */
val wxApi: IWXAPI?
    get() = wxApiInstance

/** QQ 登录用的 SDK 实例 */
val qqInstance: Tencent?
    @Synchronized get() = qqHolder ?: createTencent()?.also { qqHolder = it }

/** QQ / QQ 空间分享用的 SDK 实例 */
val simpleQQInstance: Tencent?
    @Synchronized get() = simpleQQHolder ?: createTencent()?.also { simpleQQHolder = it }

private fun createTencent(): Tencent? {
    val context = DeviceUtils.appContext ?: return null
    return Tencent.createInstance(qqConfig.appId, context, qqConfig.authorities)
}
