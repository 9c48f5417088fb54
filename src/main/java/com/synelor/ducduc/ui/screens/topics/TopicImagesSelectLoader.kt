/*
 * Shifts the selected topic image rebuild onto the IO dispatcher: load suspends its caller until a
 * TopicImagesSelectWork built from the same inputs finishes.
 */
package com.synelor.ducduc.ui.screens.topics

import android.content.Context

import androidx.compose.runtime.MutableState

import com.synelor.ducduc.network.request.TopicImageElement
import com.synelor.ducduc.ui.SharedViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TopicImagesSelectLoader(
    private val sharedViewModel: SharedViewModel,
    private val context: Context,
    private val topicImagesSelected: MutableState<List<TopicImageElement>>
) {
    internal suspend fun load() {
        withContext(Dispatchers.IO) {
            // Each call builds a fresh work object, so no state carries over between loads.
            TopicImagesSelectWork(sharedViewModel, context, topicImagesSelected).execute()
        }
    }
}
