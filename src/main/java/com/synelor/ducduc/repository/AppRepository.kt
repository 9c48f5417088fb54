/*
 * Fetches app configuration and circle bubble data through the injected API. Both methods turn a
 * response code other than 200, or any thrown exception, into null, so callers see only a payload
 * or null.
 */
package com.synelor.ducduc.repository

import android.util.Log
import com.synelor.ducduc.network.AppApi
import com.synelor.ducduc.network.response.AppCircleBubbleResponse
import com.synelor.ducduc.network.response.AppConfigResponse
import javax.inject.Inject
import timber.log.Timber

class AppRepository @Inject constructor(private val appApi: AppApi) {
    suspend fun getAppConfig(): AppConfigResponse? {
        try {
            val response = appApi.getAppConfig()
            // Any code other than 200 yields null, even when the response carries data.
            if (response.code != 200) {
                return null
            }
            return response.data
        } catch (e: Exception) {
            Timber.w(e)
        }

        return null
    }

    suspend fun getAppCircleBubble(): AppCircleBubbleResponse? {
        try {
            Log.e("appConfigappConfig","getAppCircleBubble")
            val response = appApi.getAppCircleBubble()
            Log.e("appConfigappConfig","response: $response")
            // Same rule as getAppConfig: only code 200 returns the data, and a thrown exception is
            // logged by Timber and ends in null.
            if (response.code != 200) {
                return null
            }

            return response.data
        } catch (e: Exception) {
            Timber.w(e)
        }

        return null
    }
}
