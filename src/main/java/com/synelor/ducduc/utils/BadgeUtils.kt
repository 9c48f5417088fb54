/*
 * Sets the app's launcher icon badge, choosing the route by Build.MANUFACTURER. Two manufacturer
 * names get a ContentProvider call with package, class and count, and every other device gets a
 * broadcast carrying the same data. Both routes need the launcher activity's class name, so an app
 * without a launch intent returns silently. Any exception is caught and logged.
 */
package com.synelor.ducduc.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

/**
 * 桌面图标角标。系统没有统一接口：华为/荣耀走桌面的 ContentProvider，
 * 其余厂商发送通用的 BADGE_COUNT_UPDATE 广播（三星、LG、索尼等桌面支持）。
 */
object BadgeUtils {
    private const val TAG = "BadgeUtils"
    private const val HUAWEI_BADGE_URI = "content://com.huawei.android.launcher.settings/badge/"

    fun setBadgeCount(context: Context, count: Int) {
        // Negative counts are sent as 0; for example, -3 becomes 0.
        val badge = count.coerceAtLeast(0)
        val launcherClass = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.component?.className ?: return
        try {
            // MANUFACTURER is lowercased before the comparison, so differences in case still
            // match.
            val brand = Build.MANUFACTURER.orEmpty().lowercase()
            if (brand == "huawei" || brand == "honor") {
                val extras = Bundle().apply {
                    putString("package", context.packageName)
                    putString("class", launcherClass)
                    putInt("badgenumber", badge)
                }
                context.contentResolver.call(Uri.parse(HUAWEI_BADGE_URI), "change_badge", null, extras)
            } else {
                val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE").apply {
                    putExtra("badge_count", badge)
                    putExtra("badge_count_package_name", context.packageName)
                    putExtra("badge_count_class_name", launcherClass)
                }
                context.sendBroadcast(intent)
            }
        } catch (e: Exception) {
            // Launchers without badge support reject the call; the count is then only logged.
            XMaxLog.e(TAG, "setBadgeCount($badge) failed: ${e.message}")
        }
    }
}
