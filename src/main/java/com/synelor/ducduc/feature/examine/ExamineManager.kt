/*
 * Runs the review-mode check on the IO dispatcher through CheckExamineStatusInnerCoroutine and
 * compares dotted version strings. The HTTP client and Gson are created lazily on first use and
 * then shared.
 */
package com.synelor.ducduc.feature.examine

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * 审核模式检查：拉取远程配置的 flag1 版本，与本地版本比较。
 */
object ExamineManager {
    /**
     * 10-second connect and read timeouts bound how long one request can wait.
     */
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    val gson: Gson by lazy { Gson() }

    /** 请求在 IO 线程执行，失败时为 false */
    suspend fun checkExamineStatusInner(): Boolean = withContext(Dispatchers.IO) {
        // Switching to Dispatchers.IO keeps the check's work off the caller's thread.
        CheckExamineStatusInnerCoroutine().run()
    }

    /**
     * 按 "." 分段逐段比较数字版本号（非数字段按 0 计，缺少的段按 0 计）：
     * v1 较新为正数，相同为 0，较旧为负数。例如 compareVersion("1.0.1", "1.0") > 0。
     */
    fun compareVersion(v1: String, v2: String): Int {
        // The whole string is trimmed, so " 1.2 " and "1.2" split the same.
        val a = v1.trim().split(".")
        val b = v2.trim().split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            // Non-numeric segments count as 0; for example "3b" equals "0".
            val x = a.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            // The first differing segment decides: "1.2" vs "1.10" compares 2 with 10 and returns
            // a negative number.
            if (x != y) return x.compareTo(y)
        }
        // All segments equal, as for "1.0" and "1", gives 0.
        return 0
    }
}
