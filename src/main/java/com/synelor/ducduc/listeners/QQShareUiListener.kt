/*
 * Logs each QQ share callback through XMaxLog and shows a short toast for complete, error and
 * cancel. onError appends the SDK's error message when there is one.
 */
package com.synelor.ducduc.listeners

import android.content.Context
import android.widget.Toast
import com.synelor.ducduc.utils.XMaxLog
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

/**
 * 分享到 QQ / QQ 空间的结果回调：成功、失败、取消各提示一次。
 */
class QQShareUiListener(private val context: Context?) : IUiListener {

    override fun onComplete(response: Any?) {
        XMaxLog.d(TAG, "share complete: $response")
        toast("分享成功")
    }

    override fun onError(error: UiError?) {
        XMaxLog.e(TAG, "share error: code=${error?.errorCode} message=${error?.errorMessage}")
        toast("分享失败" + (error?.errorMessage?.let { "：$it" } ?: ""))
    }

    override fun onCancel() {
        XMaxLog.d(TAG, "share cancelled")
        toast("已取消分享")
    }

    /**
     * Warnings are only logged, with no toast.
     */
    override fun onWarning(code: Int) {
        XMaxLog.d(TAG, "share warning: $code")
    }

    private fun toast(message: String) {
        // A null context skips the toast, but the log line is still written.
        val ctx = context ?: return
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
    }

    companion object {
        private const val TAG = "QQShareUiListener"
    }
}
