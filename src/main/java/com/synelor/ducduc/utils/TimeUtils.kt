/*
 * Turns a millisecond timestamp into relative text in Chinese or English, falling back to a
 * yyyy.MM.dd date.
 */
package com.synelor.ducduc.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 *  时间转换
 */
fun formatTime(timestamp: Long, isOversea: Boolean = false): String {
    val now = System.currentTimeMillis()
    val diff = now - timestamp

    return when {
        diff in Int.MIN_VALUE..0 -> if (isOversea) "Just now" else "刚刚"
        diff in 0..60000 -> if (isOversea) "1 minutes ago" else "1分钟前"
        // Whole minutes come from integer division; for example, a diff of 150000 gives 150000 /
        // 60000 = 2, so "2 minutes ago".
        diff in 60001..3600000 -> "${diff / 60000}${if (isOversea) " minutes ago" else "分钟前"}"
        diff in 3600001..86400000 -> "${diff / 3600000}${if (isOversea) " hours ago" else "小时前"}"
        diff in 86400001..259200000 -> "${diff / 86400000}${if (isOversea) " days ago" else "天前"}"
        else -> {
            // Anything over three days (259200000 ms) is shown as a local date instead.
            val sdf = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
            sdf.format(Date(timestamp))
        }
    }

}
