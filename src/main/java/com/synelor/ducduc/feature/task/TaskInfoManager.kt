/*
 * Caches finished task uids in a LinkedHashSet that is loaded lazily from MMKV, where they are
 * stored as one JSON string array rewritten after each add. Both public members hold the object's
 * lock, and ids() is reached only through them, so loading and updates don't interleave.
 */
package com.synelor.ducduc.feature.task

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.synelor.ducduc.network.request.GenerateTaskResponse
import com.synelor.ducduc.utils.MmkvUtil

/**
 * 已结束（成功或失败）的 AI 生成任务 ID，保存在 MMKV 中；首页启动时把它们上报给任务系统。
 * 只保留最近 MAX_TASK_IDS 个，按结束先后排列。
 */
object TaskInfoManager {
    private const val TAG = "TaskInfoManager"
    private const val PREF_NAME = "PREF_NAME_TASK_INFO"
    private const val KEY_FINISHED_TASK_IDS = "finished_task_ids"
    private const val MAX_TASK_IDS = 100

    private val gson = Gson()
    private var finishedTaskIds: LinkedHashSet<String>? = null

    /** 已结束任务的 ID，按结束先后排列 */
    val allFinishedTaskIds: Set<String>
        /**
         * Returns a copy, so callers can't change the cache.
         */
        @Synchronized get() = LinkedHashSet(ids())

    @Synchronized
    fun addFinishedTask(task: GenerateTaskResponse) {
        val ids = ids()
        // Re-adding moves the id to the end, so the oldest ids are the ones dropped.
        ids.remove(task.uid)
        ids.add(task.uid)
        // Example: 100 stored ids plus a new uid gives 101, and one pass drops the oldest.
        // Re-adding a stored uid keeps the count at 100.
        while (ids.size > MAX_TASK_IDS) ids.remove(ids.first())
        MmkvUtil.putString(PREF_NAME, KEY_FINISHED_TASK_IDS, gson.toJson(ids.toList()))
        Log.d(TAG, "addFinishedTask: ${task.uid} (${task.status}), total ${ids.size}")
    }

    private fun ids(): LinkedHashSet<String> {
        finishedTaskIds?.let { return it }
        val json = MmkvUtil.getString(PREF_NAME, KEY_FINISHED_TASK_IDS, "")
        val loaded = try {
            if (json.isBlank()) emptyList()
            else gson.fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type).orEmpty()
        } catch (e: Exception) {
            Log.e(TAG, "任务ID反序列化失败，已清空", e)
            // Dropping the bad value keeps later launches from failing the same way.
            MmkvUtil.remove(PREF_NAME, KEY_FINISHED_TASK_IDS)
            emptyList()
        }
        return LinkedHashSet(loaded).also { finishedTaskIds = it }
    }
}
