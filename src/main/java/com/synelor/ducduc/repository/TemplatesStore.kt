package com.synelor.ducduc.repository

import javax.inject.Inject
import javax.inject.Singleton

/**
 * App-wide holder of the AI-magic task ids started from the publish page ("original creations"),
 * so the publish page can pick them up when it comes back. Kept in memory for the process.
 */
@Singleton
class TemplatesStore @Inject constructor(
    private val postsRepository: PostsRepository
) {
    private val originalCreationTaskIds = mutableListOf<String>()

    fun addOriginalGenerationTaskId(taskId: String) {
        synchronized(originalCreationTaskIds) {
            if (!originalCreationTaskIds.contains(taskId)) {
                originalCreationTaskIds.add(taskId)
            }
        }
    }

    // 返回副本，按加入顺序
    fun getOriginalCreationTaskIds(): List<String> {
        return synchronized(originalCreationTaskIds) { originalCreationTaskIds.toList() }
    }

    fun clearOriginalCreationTaskIds() {
        synchronized(originalCreationTaskIds) { originalCreationTaskIds.clear() }
    }
}
