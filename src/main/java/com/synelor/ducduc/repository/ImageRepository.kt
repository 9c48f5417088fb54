/*
 * Calls ImageApi for paint-board generation and refinement. Each method returns the envelope's
 * data on a 200 and null otherwise, logging and swallowing any exception the call throws.
 */
package com.synelor.ducduc.repository

import com.synelor.ducduc.database.AppDatabase
import com.synelor.ducduc.network.ImageApi
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.model.GenerateImageRequestModel
import com.synelor.ducduc.network.model.GenerateImageResponseModel
import com.synelor.ducduc.network.model.RefineImageRequest
import com.synelor.ducduc.network.model.RefineImageResponse

import javax.inject.Inject

import timber.log.Timber

/**
 * Paint-board generation and refinement; both answer synchronously with the result image. A 401
 * opens phone login, then null is returned like any other failure.
 */
class ImageRepository @Inject constructor(
    private val imageApi: ImageApi,
    private val appDatabase: AppDatabase,
    private val navigator: Navigator
) {
    suspend fun generateImage(request: GenerateImageRequestModel): GenerateImageResponseModel? {
        try {
            val response = imageApi.generateImage(request)
            // The 401 check comes before the 200 check here. Because a code can match at most one
            // branch, this order changes nothing.
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            if (response.code == 200) {
                return response.data
            }
        } catch (e: Exception) {
            // An exception ends as null just like a non-200 code, so callers cannot tell a network
            // failure from a server refusal.
            Timber.w(e)
        }
        return null
    }

    suspend fun refineImage(request: RefineImageRequest): RefineImageResponse? {
        try {
            val response = imageApi.refineImage(request)
            if (response.code == 401) {
                navigator.navigate("PHONE_LOGIN")
            }
            if (response.code == 200) {
                return response.data
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }
}
