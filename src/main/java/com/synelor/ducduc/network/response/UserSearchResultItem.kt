/*
 * Represents one user hit in search results: the user's data comes from the JSON key "object", and
 * kind, id and highlights override the parent's.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.UserModel

@JsonClass(generateAdapter = true)
class UserSearchResultItem(
    override val kind: String,
    override val id: String,
    override val highlights: List<HighLightItem>? = null,
    @Json(name="object")val user: UserModel,
): SearchResultItem()
