/*
 * Catches uncaught exceptions and sorts each one into a network case, a critical case or any other
 * case. The previous default handler is captured when the object is built, so it must be
 * constructed before it is installed as the new default. Network failures and other non-critical
 * failures on background threads are only logged, and those threads end. The same failures on the
 * main thread are passed to the previous handler. Critical errors relaunch MainActivity in a fresh
 * task and end the process.
 */
package com.synelor.ducduc

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.synelor.ducduc.ui.MainActivity
import java.io.IOException
import retrofit2.HttpException
import timber.log.Timber

/**
 * 自定义异常处理器类
 * 捕获应用中未处理的异常，防止应用直接崩溃
 */
class CustomExceptionHandler(
    private val context: Context
) : Thread.UncaughtExceptionHandler {

    // 系统默认的UncaughtException处理器
    private val defaultHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            // 记录异常信息到Timber日志系统
            Timber.e(throwable, "Application uncaught exception: ${throwable.message}")
            
            // 检查是否是网络相关异常，这些异常通常不需要重启应用
            if (isNetworkRelatedException(throwable)) {
                Timber.w("Network related exception, not restarting app")
                // On a background thread this returns after logging, and the exception goes no
                // further.
                if (thread !== Looper.getMainLooper().thread) return
                defaultHandler?.uncaughtException(thread, throwable)
                return
            }
            
            // 检查是否是需要重启应用的异常
            if (shouldRestartApp(throwable)) {
                Timber.w("Critical exception, preparing to restart app")
                restartApp()
                // This returns even when restartApp only caught and logged a failure, so this
                // branch never reaches the default handler.
                return
            }
        } catch (e: Exception) {
            // After a failure inside the handler, control falls through to the main-thread
            // forwarding below.
            Timber.e(e, "Exception handler itself encountered an exception")
        }
        // A dead main looper leaves a frozen app, so the default handler gets main-thread crashes.
        if (thread === Looper.getMainLooper().thread) defaultHandler?.uncaughtException(thread, throwable)
    }
    
    /**
     * 判断是否是网络相关异常
     * @param throwable 捕获的异常
     * @return 是否是网络相关异常
     */
    private fun isNetworkRelatedException(throwable: Throwable): Boolean {
        // Matching on message text is checked before the restart rules. For example, an
        // OutOfMemoryError whose message contains "timeout" takes the network branch.
        return throwable is IOException ||
               throwable is HttpException ||
               throwable.message?.contains("network", ignoreCase = true) == true ||
               throwable.message?.contains("connection", ignoreCase = true) == true ||
               throwable.message?.contains("timeout", ignoreCase = true) == true
    }
    
    /**
     * 判断是否需要重启应用
     * 仅在特别严重的情况下才重启应用
     * @param throwable 捕获的异常
     * @return 是否需要重启应用
     */
    private fun shouldRestartApp(throwable: Throwable): Boolean {
        // The "fatal" check is a case-insensitive substring match, so "FATAL signal" qualifies.
        return throwable is OutOfMemoryError ||
               throwable is StackOverflowError ||
               throwable.message?.contains("fatal", ignoreCase = true) == true
    }
    
    /**
     * 重启应用
     */
    private fun restartApp() {
        try {
            val intent = Intent(context, MainActivity::class.java).apply {
                // NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK drops the
                // existing back stack.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            // The process exit that follows kills the current process right after the relaunch
            // request.
            context.startActivity(intent)
            
            // 结束当前进程
            Runtime.getRuntime().exit(0)
        } catch (e: Exception) {
            Timber.e(e, "Failed to restart app")
        }
    }
}
