/*
 * Moshi-decoded dialog control data carrying an untyped content value, null when absent.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProfileEditControl(
    @Json(name = "content") val content: Any? = null
) : BaseDialogControlData()
