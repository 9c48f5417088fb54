/*
 * Carries the properties of one tool use: its source, ratio, time taken and kind, plus optional
 * parent, content, generation, size and topic details.
 */
package com.synelor.ducduc.track

/**
 * Only source, ratio, timeConsumed and kind must be given; parentIsVideo defaults to false and
 * every other optional field defaults to null.
 */
data class ToolProps(
    val source: String,
    val ratio: String,
    val timeConsumed: Float,
    val kind: String,
    val parentKind: String? = null,
    val parentIsVideo: Boolean? = false,
    val parentId: String? = null,
    val hasBackground: Boolean? = null,
    val hasStyleRef: Boolean? = null,
    val hasCharacterRef: Boolean? = null,
    val hasText: Boolean? = null,
    val hasSticker: Boolean? = null,
    val generationStatus: GenerationStatus? = null,
    val numStroke: Int? = null,
    val prompt: String? = null,
    val seed: Int? = null,
    val uid: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val topicType: String? = null,
    val topicId: String? = null
)
