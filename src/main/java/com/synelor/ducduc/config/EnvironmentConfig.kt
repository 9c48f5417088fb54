package com.synelor.ducduc.config

import androidx.annotation.DrawableRes
import com.synelor.ducduc.BuildConfig
import com.synelor.ducduc.R

/**
 * 环境配置：服务端地址、资源前缀与各渠道开关。
 *
 * apiBaseUrl / assetsUrlPrefix 默认取 BuildConfig，可在构建 Retrofit 之前改写，
 * 或在启动时用系统属性 ducduc.apiBaseUrl / ducduc.assetsUrlPrefix 指定（例如指向本机的替身服务）。
 */
object EnvironmentConfig {

    /** 接口地址，须以 "/" 结尾；NetworkModule 构建 Retrofit 时读取。 */
    @Volatile
    var apiBaseUrl: String = System.getProperty("ducduc.apiBaseUrl") ?: BuildConfig.API_BASE_URL

    /** 资源（图片、视频）地址前缀，拼接服务端返回的相对路径。 */
    @Volatile
    var assetsUrlPrefix: String = System.getProperty("ducduc.assetsUrlPrefix") ?: BuildConfig.ASSETS_URL_PREFIX

    /** 是否启动推送服务（隐私协议同意后）。 */
    val enablePushService: Boolean = System.getProperty("ducduc.enablePushService")?.toBoolean() ?: true

    /** 货币不足时的提示文案。 */
    val currencyRunOutTip: String = "金币不足，去任务中心做任务领取金币吧"

    /** 分享面板默认展示的平台，按展示顺序。 */
    val defaultSharePlatforms: List<SharePlatformConfig> = listOf(
        SharePlatformConfig("wechat_session", "wechat", "微信", R.drawable.ic_share_dialog_weixin),
        SharePlatformConfig("wechat_timeline", "wechat_timeline", "朋友圈", R.drawable.ic_share_dialog_weixin_pyq),
        SharePlatformConfig("qq", "qq", "QQ", R.drawable.ic_share_dialog_qq),
        SharePlatformConfig("qqzone", "qqzone", "QQ空间", R.drawable.ic_share_dialog_qqzone),
    )

    /** 海外版本 */
    fun isOversea(): Boolean = BuildConfig.IS_OVERSEA
}

/**
 * 分享平台配置：id 为分享目标（wechat_session、wechat_timeline、qq、qqzone），channel 为上报渠道名。
 */
data class SharePlatformConfig(
    val id: String,
    val channel: String,
    val name: String,
    @DrawableRes val iconRes: Int,
)
