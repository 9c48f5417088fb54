/*
 * Every property has a default, so an instance can be built with no arguments: empty strings,
 * zeros, false, a null sender, and a getUpdate that returns null.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UnknownMessageModel(
    override val id: String = "",
    override val catalogue: String = "",
    override val sender: UserModel? = null,
    override val timestamp: Long = 0,
    override val read: Boolean = false,
    override val cursor: Long = 0,
    override val type: String = "",
    override val getUpdate: () -> PostModel? = { null }
) : BasicMessageModel()
