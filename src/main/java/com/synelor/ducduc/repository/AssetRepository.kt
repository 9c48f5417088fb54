/*
 * Loads the user's asset pages and material library data from AssetApi, returning response data on
 * code 200 and null otherwise, with exceptions logged through Timber. getMyCreation builds on
 * getAssetList by turning a media type into a type filter and fetching one page by cursor. A 401
 * from the asset list calls navigator.navigate("PHONE_LOGIN"), but the material library calls do
 * not.
 */
package com.synelor.ducduc.repository

import com.synelor.ducduc.MediaType
import com.synelor.ducduc.network.AssetApi
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.request.AssetPageRequest
import com.synelor.ducduc.network.request.MaterialLibRequest
import com.synelor.ducduc.network.response.AssetListResponse
import com.synelor.ducduc.network.response.MaterialLibResponse
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.TabItem

import javax.inject.Inject

import timber.log.Timber

class AssetRepository @Inject constructor(
    private val assetApi: AssetApi,
private val navigator: Navigator) {
    suspend fun getAssetList(request: AssetPageRequest): AssetListResponse?{
        try {
            val response = assetApi.getAssetList(request)
            if (response.code == 200) {
                return response.data
            }else if (response.code == 401){
                navigator.navigate("PHONE_LOGIN")
            }
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * 选图弹窗“我的创作”：按媒体类型（MediaType.typeName，"all" 表示不筛选）取一页自己的生成。
     * 请求失败时返回空页，nextCursor 为 null，选图面板据此停止加载更多。
     */
    suspend fun getMyCreation(cursor: Long?, number: Int, mediaType: String): MyCreationPage {
        // An empty list means no type filter: "all" sends types = [], while any other value X
        // sends [X].
        val types = if (mediaType == MediaType.ALL.typeName) emptyList() else listOf(mediaType)
        val response = getAssetList(AssetPageRequest(null, number, cursor, types = types))
            ?: return MyCreationPage(emptyList(), null)
        // The type check is repeated on the client, so a page can hold fewer than number posts.
        val posts = response.list.filter { types.isEmpty() || it.type in types }
        // Paging ends only when the server list is empty. A page emptied by the filter alone still
        // returns the server cursor.
        return MyCreationPage(posts, if (response.list.isEmpty()) null else response.cursor)
    }

    suspend fun getMaterialLibTabs(): List<TabItem>? {
        try {
            val response = assetApi.getMaterialLibTabs()
            if (response.code == 200) return response.data
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    suspend fun getMaterialLibItems(request: MaterialLibRequest): MaterialLibResponse? {
        try {
            val response = assetApi.getMaterialLibItems(request)
            if (response.code == 200) return response.data
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }
}

/** 一页“我的创作”：元素列表与下一页游标（null 表示没有更多） */
data class MyCreationPage(val posts: List<PostElement>, val nextCursor: Long?)
