/*
 * Wraps AlbumApi calls in suspend functions that each make one request and return its data only
 * when the response code is 200. Any other code, or any exception thrown by the call, yields null,
 * and exceptions are logged as warnings through Timber. As a result, callers cannot tell a failed
 * request from a non-200 reply. getAlbumArtworks sends the same list request as getAlbumList and
 * returns the same album list.
 */
package com.synelor.ducduc.repository

import com.synelor.ducduc.database.AppDatabase
import com.synelor.ducduc.network.AlbumApi
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.model.AlbumModel
import com.synelor.ducduc.network.model.ArtworkModel
import com.synelor.ducduc.network.request.AlbumArtworksOldRequest
import com.synelor.ducduc.network.request.AlbumDetailRequest
import com.synelor.ducduc.network.request.AlbumListRequest

import javax.inject.Inject

import timber.log.Timber

class AlbumRepository @Inject constructor(
    private val albumApi: AlbumApi,
    private val appDatabase: AppDatabase,
    private val navigator: Navigator
) {
    suspend fun getAlbumList(request: AlbumListRequest): List<AlbumModel>? {
        try {
            val response = albumApi.getAlbumList(request)
            if (response.code == 200) {
                return response.data
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getAlbumById(request: AlbumDetailRequest): AlbumModel? {
        try {
            // Only request.id is passed to the API.
            val response = albumApi.getAlbumDetail(request.id)
            if (response.code == 200) {
                return response.data
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * Calls the same getAlbumList endpoint as getAlbumList, so its result holds AlbumModel items
     * rather than ArtworkModel items.
     */
    suspend fun getAlbumArtworks(request: AlbumListRequest): List<AlbumModel>? {
        try {
            val response = albumApi.getAlbumList(request)
            if (response.code == 200) {
                return response.data
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getAlbumOldArtworks(request: AlbumArtworksOldRequest): List<ArtworkModel>? {
        try {
            val response = albumApi.getOldArtworks(request)
            if (response.code == 200) {
                return response.data
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

}
