/*
 * Holds a dialog control's content as an untyped value, which defaults to null.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UnknownControl(
    @Json(name = "content")
    val content: Any? = null
) : BaseDialogControlData()
