/*
 * Fetches a remote JSON config with a blocking OkHttp call on the shared ExamineManager client. It
 * parses the body with the shared Gson into CommonResponse<ExameineData> and turns the trimmed
 * flag1 value into a boolean. Any other outcome gives false: a non-success status, a blank body, a
 * missing flag1 or a thrown exception.
 */
package com.synelor.ducduc.feature.examine

import android.util.Log

import com.google.gson.reflect.TypeToken
import com.synelor.ducduc.domain.CommonResponse

import okhttp3.Request

internal class CheckExamineStatusInnerCoroutine {
    suspend fun run(): Boolean {
        val request = Request.Builder()
            .url("https://config.example/rabbit/sys_cfg/mode.json")
            .get()
            .build()

        return try {
            // execute() blocks the calling thread, and use closes the response on every exit,
            // including the early return below.
            ExamineManager.client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val responseBody = response.body?.string()
                    if (!responseBody.isNullOrBlank()) {
                        val type = object : TypeToken<CommonResponse<ExameineData>>() {}.type
                        // Gson maps fields by name, so flag1 is filled from the JSON key of the
                        // same name.
                        val dataResponse = ExamineManager.gson.fromJson<CommonResponse<ExameineData>>(responseBody, type)
                        var exameineVersion = dataResponse.data?.flag1?.trim()
                        Log.e("ExamineManager", "exameineVersion: $exameineVersion")
                        if (!exameineVersion.isNullOrEmpty()) {
                            var result = ExamineManager.compareVersion("1.0.1", exameineVersion)
                            // use is inline, so this returns from run itself. It yields true when
                            // compareVersion("1.0.1", flag1) is zero or positive.
                            return result >= 0
                        }
                    }
                }
                false
            }
        } catch (e: Exception) {
            Log.e("ExamineManager", "exception: $e")
            e.printStackTrace()
            false
        }
    }
}
