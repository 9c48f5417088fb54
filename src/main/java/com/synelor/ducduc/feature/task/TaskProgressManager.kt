/*
 * Keeps a progress percentage for each task id in memory and mirrors the whole table to MMKV as
 * one JSON string under a fixed preference name and key. The table is read back once, when the
 * object is first used. Each setProgress or removeProgress call then rewrites the stored JSON at
 * once. flush writes the table again, and cleanup flushes and then cancels the object's own
 * coroutine scope.
 */
package com.synelor.ducduc.feature.task

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.synelor.ducduc.utils.MmkvUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

object TaskProgressManager : CoroutineScope {
    /**
     * With SupervisorJob, a failing child coroutine does not cancel its siblings, and cancel() in
     * cleanup ends the whole scope.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    // 常量
    private const val PREF_NAME = "PREF_NAME_TASK_PROGRESS"
    private const val KEY_PROGRESS_MAP = "task_progress_map"

    // 进度映射表
    private val progressMap = mutableMapOf<String, Int>()
    private val gson = Gson()
    private var saveJob: Job? = null

    init {
        loadFromMmkv()
    }

    private fun loadFromMmkv() {
        val json = MmkvUtil.getString(PREF_NAME, KEY_PROGRESS_MAP, "")
        // Missing or blank JSON leaves the table empty. A parse failure deletes the stored key, so
        // the same bad data is not read again.
        if (!json.isNullOrBlank()) {
            try {
                val type = object : TypeToken<HashMap<String, Int>>() {}.type
                val map = gson.fromJson<HashMap<String, Int>?>(json, type)
                if (map != null) {
                    progressMap.clear()
                    progressMap.putAll(map)
                    Log.d("TaskProgressManager", "成功加载进度: $progressMap")
                }
            } catch (e: Exception) {
                Log.e("TaskProgressManager", "进度反序列化失败，已清空", e)
                MmkvUtil.remove(PREF_NAME, KEY_PROGRESS_MAP)
            }
        }
    }

    fun getProgress(taskId: String): Int {
        // A task id that has never been set reads as 0.
        val progress = progressMap[taskId] ?: 0
        Log.d("TaskProgressManager", "getProgress   taskId: $taskId    progress: $progress ")
        return progress
    }

    // 公开 setProgress，立即写 MMKV
    fun setProgress(taskId: String, progress: Int) {
        Log.e("TaskProgressManager", "setProgress   taskId: $taskId    progress: $progress ")
        // Values are clamped to 0..100, so 150 is stored as 100 and -5 as 0.
        progressMap[taskId] = progress.coerceIn(0, 100)
        saveToMmkvImmediately()
    }

    // 公开 removeProgress，立即写 MMKV
    fun removeProgress(taskId: String) {
        progressMap.remove(taskId)
        saveToMmkvImmediately()
    }

    // 立即写入 MMKV
    private fun saveToMmkvImmediately() {
        // The whole table is serialized from a HashMap copy on every change, not just the entry
        // that changed.
        val json = gson.toJson(HashMap(progressMap))
        MmkvUtil.putString(PREF_NAME, KEY_PROGRESS_MAP, json)
    }

    // 强制保存
    fun flush() {
        saveJob?.cancel()
        val json = Gson().toJson(progressMap)
        MmkvUtil.putString(PREF_NAME, KEY_PROGRESS_MAP, json)
    }

    // 清理资源时调用
    fun cleanup() {
        flush()
        cancel()
    }
}
