/*
 * Sends image generation requests to ImageApi and returns the response data on code 200, or null
 * on any other code or exception.
 */
package com.synelor.ducduc.repository

import com.synelor.ducduc.database.AppDatabase
import com.synelor.ducduc.network.ImageApi
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.model.GenerateImageRequestModel
import com.synelor.ducduc.network.model.GenerateImageResponseModel

import javax.inject.Inject

import timber.log.Timber

class ArtworkRepository @Inject constructor(
    private val imageApi: ImageApi,
    private val appDatabase: AppDatabase,
    private val navigator: Navigator
) {
    suspend fun getArtworks(request: GenerateImageRequestModel): GenerateImageResponseModel? {
        try {
            val response = imageApi.generateImage(request)
            // A 401 calls navigator.navigate("PHONE_LOGIN"), and the method then falls through to
            // return null, because the 200 check below cannot also match.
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
