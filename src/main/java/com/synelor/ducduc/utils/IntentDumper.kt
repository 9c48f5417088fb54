/*
 * Logs a received Intent through XMaxLog at debug level: one line with action, data and flags in
 * hex, then one line per category and per extra.
 */
package com.synelor.ducduc.utils

import android.content.Intent

/** 把收到的 Intent（深链、推送点击）完整打到日志里，便于排查跳转问题 */
object IntentDumper {
    private const val TAG = "IntentDumper"

    fun dump(intent: Intent?) {
        if (intent == null) {
            XMaxLog.d(TAG, "intent: null")
            return
        }
        XMaxLog.d(TAG, "action: ${intent.action}  data: ${intent.data}  flags: 0x${Integer.toHexString(intent.flags)}")
        intent.categories?.forEach { XMaxLog.d(TAG, "category: $it") }
        // With no extras there is nothing more to log, so the method returns here.
        val extras = intent.extras ?: return
        for (key in extras.keySet()) {
            @Suppress("DEPRECATION")
            XMaxLog.d(TAG, "extra $key = ${extras.get(key)}")
        }
    }
}
