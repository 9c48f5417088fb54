package com.synelor.ducduc.config

import com.synelor.ducduc.utils.XMaxLog
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

/**
 * QQ SDK 回调的基础实现：记录登录/授权的结果。需要处理结果的页面继承并覆盖对应方法。
 */
open class BaseUiListener : IUiListener {

    override fun onComplete(response: Any?) {
        XMaxLog.d(TAG, "onComplete: $response")
    }

    override fun onError(error: UiError?) {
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
