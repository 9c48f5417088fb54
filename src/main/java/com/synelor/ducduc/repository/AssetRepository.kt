package com.synelor.ducduc.repository

import com.synelor.ducduc.network.AssetApi
import com.synelor.ducduc.network.Navigator
import com.synelor.ducduc.network.request.AssetPageRequest
import com.synelor.ducduc.network.request.MaterialLibRequest
import com.synelor.ducduc.network.response.AssetListResponse
import com.synelor.ducduc.network.response.MaterialLibResponse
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
     * Unlike getAssetList, a 401 here does not navigate to login; it just returns null.
     */
    suspend fun getMaterialLibTabs(): List<TabItem>? {
        try {
            val response = assetApi.getMaterialLibTabs()
            if (response.code == 200) return response.data
        } catch (e: Exception) {
            Timber.w(e)
        }
        return null
    }

    /**
     * A 401 is not handled here either; thrown exceptions are logged as warnings and yield null.
     */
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
