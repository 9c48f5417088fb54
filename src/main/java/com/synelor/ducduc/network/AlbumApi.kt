/*
 * Retrofit suspend calls for albums: a list whose criteria travel in an AlbumListRequest body, one
 * album by id query, and artworks via an AlbumArtworksOldRequest body, all wrapped in
 * CommonResponse.
 */
package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.network.model.AlbumModel
import com.synelor.ducduc.network.model.ArtworkModel
import com.synelor.ducduc.network.request.AlbumArtworksOldRequest
import com.synelor.ducduc.network.request.AlbumListRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AlbumApi {
    @POST("ducduc/api/v1/album/list")
    suspend fun getAlbumList(@Body request: AlbumListRequest): CommonResponse<List<AlbumModel>>

    @GET("ducduc/api/v1/album")
    suspend fun getAlbumDetail(@Query("id") id: String): CommonResponse<AlbumModel>

    @POST("ducduc/api/v1/album/artworks/old")
    suspend fun getOldArtworks(@Body request: AlbumArtworksOldRequest): CommonResponse<List<ArtworkModel>>
}
