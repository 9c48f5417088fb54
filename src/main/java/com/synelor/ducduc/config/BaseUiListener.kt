/*
 * Default QQ SDK listener that logs every callback and, on success, forwards a QQ openid to
 * QQOpenidEventChannel when the response has one. Subclasses may override any callback; an
 * onComplete override that skips super doesn't forward the openid.
 */
package com.synelor.ducduc.config

import com.synelor.ducduc.ui.screens.login.QQOpenidEventChannel
import com.synelor.ducduc.utils.XMaxLog
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.json.JSONObject

/**
 * QQ SDK 回调的基础实现：记录登录/授权的结果。需要处理结果的页面继承并覆盖对应方法。
 */
open class BaseUiListener : IUiListener {

    override fun onComplete(response: Any?) {
        XMaxLog.d(TAG, "onComplete: $response")
        // QQ 登录成功返回的 JSON 带 openid：交给登录页换取登录态（分享回调没有 openid）
        val openid = (response as? JSONObject)?.optString("openid").orEmpty()
        if (openid.isNotEmpty()) {
            QQOpenidEventChannel.openid.tryEmit(openid)
        }
    }

    override fun onError(error: UiError?) {
        // A null error logs null fields instead of failing.
        XMaxLog.e(TAG, "onError: code=${error?.errorCode} message=${error?.errorMessage} detail=${error?.errorDetail}")
    }

    override fun onCancel() {
        XMaxLog.d(TAG, "onCancel")
    }

    override fun onWarning(code: Int) {
        XMaxLog.d(TAG, "onWarning: $code")
    }

    companion object {
        private const val TAG = "BaseUiListener"
    }
}
