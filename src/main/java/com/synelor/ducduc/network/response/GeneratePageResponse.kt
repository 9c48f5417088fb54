/*
 * Holds one page of generated task results with paging fields and a cursor; list is required while
 * every count may be absent.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.TaskGenerateModel

@JsonClass(generateAdapter = true)
data class GeneratePageResponse(
    @Json(name = "page_number") val pageNumber: Int?,
    @Json(name = "page_size") val pageSize: Int?,
    @Json(name = "total") val total: Int?,
    @Json(name = "sum") val sum: Int?,
    @Json(name = "cursor") val cursor: Long?,

    @Json(name = "list") val list: List<TaskGenerateModel>
) {
    /**
     * A null total reads as 0.
     */
    val totalCount: Int
        get() {
            return total ?: 0
        }
}
