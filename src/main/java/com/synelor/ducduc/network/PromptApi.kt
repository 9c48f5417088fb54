package com.synelor.ducduc.network

import com.synelor.ducduc.domain.CommonResponse
import com.synelor.ducduc.domain.PromptItem
import retrofit2.http.GET

interface PromptApi {
    /**
     * Prompt groups; each group's children are the selectable prompts.
     */
    @GET("ducduc/api/v1/prompt/list")
    suspend fun getPrompts(): CommonResponse<List<PromptItem>>
}
