package com.synelor.ducduc.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.synelor.ducduc.YING_YONG_BAO_LINK

/**
 * 跳转应用市场更新：优先交给手机上的应用市场（market://），没有应用市场时用浏览器打开应用宝页面。
 */
object AppStoreUtils {
    private const val TAG = "AppStoreUtils"

    fun goToAppStore(context: Context) {
        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(marketIntent)
            // Returning here skips the web fallback once the market intent has started.
            return
        } catch (e: ActivityNotFoundException) {
            XMaxLog.e(TAG, "no app store: ${e.message}")
        }
        try {
            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(YING_YONG_BAO_LINK))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(webIntent)
        } catch (e: ActivityNotFoundException) {
            XMaxLog.e(TAG, "no browser: ${e.message}")
        }
    }
}
