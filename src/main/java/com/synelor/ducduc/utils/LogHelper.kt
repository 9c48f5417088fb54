/*
 * Appends debug log lines to hourly text files in the app's external "Log" directory, and lets the
 * user share, open, clear or age out those files. init must run first to set logDir. Until then
 * writeLog drops every message, and the share and open actions report a missing directory. Each
 * level method (v to e) builds a prefix from the time, pid, thread id, level and tag, then appends
 * the line to the file for the current hour. The app_log_*.txt name pattern links writing to
 * sharing, deletion and cleanup, which all filter on it.
 */
package com.synelor.ducduc.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// 调试日志：按小时写入日志文件，并提供分享、打开目录与清理功能
object LogHelper {
    private var logDir: File? = null
    /**
     * SimpleDateFormat is not thread-safe, so every use of this formatter and fileHourFormat is
     * wrapped in synchronized on the formatter itself.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA)
    private val fileHourFormat = SimpleDateFormat("yyyy-MM-dd_HH", Locale.CHINA)
    private val pid by lazy { Process.myPid() }
    /**
     * Evaluated on each access, so it names the thread that is logging right now.
     */
    private val tid: Long get() = Thread.currentThread().id
    private val isDebug = true
    private const val PACKAGE_NAME = "com.synelor.hajimiai"

    // 初始化日志目录
    fun init(context: Context) {
        if (!isDebug) return

        // A null result leaves logDir null, and writeLog then returns without writing.
        val logTarget = context.getExternalFilesDir("Log")
        logDir = (logTarget?.takeIf { it.exists() } ?: logTarget?.apply { mkdirs() })
    }

    /**
     * The name changes once per hour: writes at 14:05 and 14:59 share one file, and 15:00 starts a
     * new one. It relies on logDir being set, which writeLog checks before calling this.
     */
    private fun todayLogFile(): File =
        File(logDir, "app_log_${synchronized(fileHourFormat) { fileHourFormat.format(Date()) }}.txt")

    /**
     * Walks the current stack and returns "file:line" for the first frame whose class is neither
     * LogHelper nor a class named with the LogHelper prefix, or "UnknownSource:-1" if every frame
     * matches.
     */
    private fun getCallerInfo(): String {
        val stackTraces = Throwable().stackTrace
        for (element in stackTraces) {
            if (element.className != this.javaClass.name &&
                !element.className.startsWith(this.javaClass.`package`?.name + ".LogHelper")) {
                val className = element.className.substringAfterLast('.')
                val fileName = element.fileName ?: "Unknown"
                val lineNumber = element.lineNumber
                return "$fileName:$lineNumber"
            }
        }
        return "UnknownSource:-1"
    }

    private fun writeLog(levelChar: Char, tag: String, message: String, tr: Throwable? = null) {
        if (!isDebug || logDir == null) return
        val time = synchronized(timeFormat) { timeFormat.format(Date()) }
        val tidStr = "($tid)"
        val prefix = "$time $pid-$tid/$PACKAGE_NAME $levelChar/$tag: "
        val fullMessage = if (tr != null) {
            "$prefix $message\n${Log.getStackTraceString(tr)}"
        } else "$prefix $message"

        // appendText opens and closes the file on every call. Failures are printed and swallowed,
        // so logging never throws into the caller.
        try {
            todayLogFile().appendText("$fullMessage\n")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun v(tag: String, message: String) = writeLog('V', tag, message)
    fun d(tag: String, message: String) = writeLog('D', tag, message)
    fun i(tag: String, message: String) = writeLog('I', tag, message)
    fun w(tag: String, message: String, tr: Throwable? = null) = writeLog('W', tag, message, tr)
    fun e(tag: String, message: String, tr: Throwable? = null) = writeLog('E', tag, message, tr)

    fun shareLog(context: Context) {
        if (!isDebug) {
            "当前版本已关闭日志功能".showToast(context)
            return
        }

        // Attaches at most the seven most recently modified log files.
        logDir?.takeIf { it.exists() }?.let { dir ->
            val logFiles = dir.listFiles { file -> file.name.startsWith("app_log_") && file.name.endsWith(".txt") }
                ?.sortedByDescending { it.lastModified() }
                ?.take(7)

            if (logFiles.isNullOrEmpty()) {
                "暂无日志文件".showToast(context)
                return
            }

            // Turns each file into a content URI whose authority must match a FileProvider
            // declared by the app under packageName.fileprovider.
            val uriList = logFiles.mapNotNull { file ->
                FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider",
                    file
                )
            }

            val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Android Log - ${Build.MODEL} - 1.0.1")
                putExtra(Intent.EXTRA_TEXT, """
                设备: ${Build.MANUFACTURER} ${Build.MODEL}
                系统: Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})
                应用: 1.0.1 (10000)
                时间: ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())}
                共 ${logFiles.size} 个日志文件
            """.trimIndent())
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uriList))
                // Lets the app picked in the chooser read the attached URIs.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            context.startActivity(Intent.createChooser(intent, "分享日志文件"))
        } ?: "日志目录不存在".showToast(context)
    }

    // 删除日志文件
    private fun deleteAllLogFiles(): Boolean {
        // A missing directory, or a listing that returns null, counts as success because nothing
        // is left to delete.
        val dir = logDir ?: return true
        if (!dir.exists()) return true
        val files = dir.listFiles { _, name -> name.startsWith("app_log_") && name.endsWith(".txt") }
            ?: return true
        var allDeleted = true
        for (file in files) {
            // A single failed delete makes the whole result false, but the loop still tries the
            // remaining files.
            if (file.exists() && !file.delete()) {
                allDeleted = false
            }
        }
        return allDeleted
    }

    fun clearLogs(): Boolean = if (isDebug) deleteAllLogFiles() else false

    fun openLogFolder(context: Context) {
        if (!isDebug) {
            "正式版已禁用日志功能".showToast(context)
            return
        }

        // Tries each way of opening the folder in turn and uses the first one that some installed
        // app can handle.
        logDir?.takeIf { it.exists() }?.let { dir ->
            val folderIntent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("file://$dir"), "resource/folder")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            val folderIntentWithProvider = Intent(Intent.ACTION_VIEW)
                .setDataAndType(
                    FileProvider.getUriForFile(context, context.packageName + ".fileprovider", dir),
                    "vnd.android.document/directory"
                )
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            val fileIntent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, context.packageName + ".fileprovider", dir), "*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            when {
                Build.VERSION.SDK_INT < Build.VERSION_CODES.N && folderIntent.resolveActivity(context.packageManager) != null -> {
                    try { context.startActivity(folderIntent) } catch (e: Exception) {}
                }
                folderIntentWithProvider.resolveActivity(context.packageManager) != null -> {
                    try { context.startActivity(Intent.createChooser(folderIntentWithProvider, "打开日志文件夹")) } catch (e: Exception) {}
                }
                fileIntent.resolveActivity(context.packageManager) != null -> {
                    try { context.startActivity(Intent.createChooser(fileIntent, "选择文件管理器")) } catch (e: Exception) {}
                }
                else -> {
                    // Used when no app can open the folder: the path is copied to the clipboard so
                    // the user can go there by hand.
                    val path = dir.absolutePath
                    copyToClipboard(context, path)
                    "未找到支持的文件管理器\n日志路径已复制：\n$path".showToast(context)
                }
            }
        } ?: "日志目录不存在".showToast(context)
    }

    private fun copyToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("LogFolderPath", text))
    }

    // 自动清理超过3天的日志
    fun autoCleanupOldLogs() {
        if (!isDebug) return
        val dir = logDir ?: return
        // 3 * 24 * 3600 * 1000 = 259,200,000 ms. Log files last modified before that point are
        // deleted, and delete results are ignored.
        val cutoff = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L
        dir.listFiles()?.forEach { file ->
            if (file.name.startsWith("app_log_") && file.name.endsWith(".txt") && file.lastModified() < cutoff) {
                file.delete()
            }
        }
    }
}

fun String.showToast(context: Context) {
    Toast.makeText(context, this, Toast.LENGTH_SHORT).show()
}
