/*
 * Writes each log line to logcat and, while the recording flag is on, also to LogHelper. init
 * loads the flag from SharedPreferences and initializes LogHelper; before init, toggleWriteToFile
 * saves nothing because prefs is still null. The flag is volatile so a toggle on one thread is
 * seen by logging calls on others.
 */
package com.synelor.ducduc.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 * 应用日志：输出到 logcat，开启"录制本地日志"后同时经 LogHelper 写入按小时分割的日志文件。
 * 录制开关保存在 SharedPreferences 中，重启后保持。
 */
object XMaxLog {
    private const val PREF_NAME = "xmax_log"
    private const val KEY_WRITE_TO_FILE = "write_to_file"

    /** logcat 单条日志的安全长度，超出部分由 printLongLog 分段输出 */
    private const val MAX_LOG_LENGTH = 3000

    private var prefs: SharedPreferences? = null

    @Volatile
    private var writeToFile = false

    @JvmStatic
    fun init(context: Context) {
        val appContext = context.applicationContext
        prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        writeToFile = prefs?.getBoolean(KEY_WRITE_TO_FILE, false) ?: false
        LogHelper.init(appContext)
        // 录制中的日志只保留最近三天
        if (writeToFile) LogHelper.autoCleanupOldLogs()
    }

    @JvmStatic
    fun d(tag: String, msg: String?) {
        // A null message is logged as an empty string.
        val text = msg.orEmpty()
        Log.d(tag, text)
        if (writeToFile) LogHelper.d(tag, text)
    }

    @JvmStatic
    fun i(tag: String, msg: String?) {
        val text = msg.orEmpty()
        Log.i(tag, text)
        if (writeToFile) LogHelper.i(tag, text)
    }

    @JvmStatic
    fun e(tag: String, msg: String?) {
        val text = msg.orEmpty()
        Log.e(tag, text)
        if (writeToFile) LogHelper.e(tag, text)
    }

    /**
     * logcat 会截断过长的单条日志（如完整的响应体），这里按 MAX_LOG_LENGTH 分段逐条输出。
     */
    @JvmStatic
    fun printLongLog(tag: String, msg: String?) {
        val text = msg.orEmpty()
        if (text.length <= MAX_LOG_LENGTH) {
            i(tag, text)
            return
        }
        // For example, 7000 characters are logged as chunks of 3000, 3000 and 1000, each through i
        // and so also recorded when writing to file.
        text.chunked(MAX_LOG_LENGTH).forEach { i(tag, it) }
    }

    @JvmStatic
    fun isWriteToFile(): Boolean = writeToFile

    @JvmStatic
    fun toggleWriteToFile(enable: Boolean) {
        // The in-memory flag changes immediately even before init; only the saved value depends on
        // prefs.
        writeToFile = enable
        prefs?.edit()?.putBoolean(KEY_WRITE_TO_FILE, enable)?.apply()
    }

    @JvmStatic
    fun shareLogs(context: Context) = LogHelper.shareLog(context)

    @JvmStatic
    fun clearLogs(): Boolean = LogHelper.clearLogs()
}
