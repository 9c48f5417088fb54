/*
 * Pairs a topic ID with its new collected flag.
 */
package com.synelor.ducduc.ui

data class TopicCollectUpdateInfo(
    val topicId: String,
    val isCollected: Boolean,
)
