/*
 * Keeps the observable list of AI creation entries and writes every change to storage through
 * save. Each change builds a new list and assigns it, so Compose readers see it. Entries match by
 * equal non-null taskId or by equal UDID. Task ids marked for a URL check stay RUNNING until a
 * success carries an image or content URL.
 */
package com.synelor.ducduc.cache

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.synelor.ducduc.network.response.PostElement

/**
 * 本地创作：提交后还在生成中的 AI 任务，先显示在“我的”创作页，由 CreationTaskChecker 轮询更新，
 * 成功后移除。列表通过 CacheStorageUtil 持久化，重启后继续显示。
 */
object CreationCacheManager {

    // 每次修改都换一个新列表，读取方（derivedStateOf）可以感知
    var localCreations by mutableStateOf<List<PostElement>>(emptyList())
        private set

    /**
     * Makes the storage load run once per process; later calls return at once.
     */
    private var loaded = false

    // 需要等结果地址就绪才算完成的任务（二次创作）
    private val checkUrlTaskIds = mutableSetOf<String>()

    fun loadLocalCreationsIfNeed() {
        if (loaded) return
        loaded = true
        // 载入前已加入的任务排在前面
        localCreations = localCreations + CacheStorageUtil.loadLocalCreations()
            .filter { stored -> localCreations.none { it.taskId == stored.taskId } }
    }

    /**
     * 加入一个生成中的任务（最新的在最前）。shouldCheckUrl 为 true 时，任务报成功但还没有结果地址，
     * 仍按生成中处理。
     */
    fun addRunningCreationsElement(taskId: String, shouldCheckUrl: Boolean = false) {
        // The URL-check mark is recorded even if the task is already listed, so a repeat call with
        // true still sets it.
        if (shouldCheckUrl) checkUrlTaskIds.add(taskId)
        // Duplicate task ids are ignored, so each task has at most one entry.
        if (localCreations.any { it.taskId == taskId }) return
        save(listOf(runningElement(taskId)) + localCreations)
    }

    // 失败后重做：原位置换成新任务的生成中项
    fun replaceWithRunningCreationElement(taskId: String, element: PostElement) {
        val index = localCreations.indexOfFirst { it.isSameCreation(element) }
        // No matching entry gives index -1, and the new task is prepended instead.
        if (index < 0) {
            addRunningCreationsElement(taskId)
            return
        }
        val list = localCreations.toMutableList()
        // The new task takes the old index, so the shown order doesn't change.
        list[index] = runningElement(taskId)
        save(list)
    }

    fun removeCreationElement(element: PostElement) {
        // Dropping the id keeps the URL check from outliving the entry.
        element.taskId?.let { checkUrlTaskIds.remove(it) }
        save(localCreations.filterNot { it.isSameCreation(element) })
    }

    fun updateCreationElement(element: PostElement) {
        val taskId = element.taskId
        // Example: a task in checkUrlTaskIds reported as SUCCESS with empty imageUrl and
        // contentUrl is saved as RUNNING, so it keeps showing as generating.
        val noResultYet = element.generatedState == "SUCCESS" &&
                element.imageUrl.isEmpty() && element.contentUrl.isEmpty()
        val updated = if (taskId != null && taskId in checkUrlTaskIds && noResultYet) {
            element.copy(generatedState = "RUNNING")
        } else {
            element
        }
        // Entries that don't match are kept; if none match, the list is saved unchanged.
        save(localCreations.map { if (it.isSameCreation(element)) updated else it })
    }

    private fun runningElement(taskId: String) = PostElement(
        isAI = true,
        taskId = taskId,
        generatedState = "RUNNING"
    )

    // 同一个任务，或同一个本地元素
    private fun PostElement.isSameCreation(other: PostElement): Boolean {
        // Equal UDIDs match even when the taskIds differ.
        return (taskId != null && taskId == other.taskId) || UDID == other.UDID
    }

    /**
     * The state is assigned first, then the same list is written to storage.
     */
    private fun save(list: List<PostElement>) {
        localCreations = list
        CacheStorageUtil.saveLocalCreations(list)
    }
}
