package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.model.UserModel

/**
 * 邀请信息。JSON 名与构造形状由 GetInviteInfoResponseJsonAdapter 决定。
 */
@JsonClass(generateAdapter = true)
data class GetInviteInfoResponse(
    @Json(name = "invitation_code") val invitationCode: String,
    @Json(name = "invitee_number") val inviteeNumber: Int,
    @Json(name = "invite_add_conjure_number") val inviteAddConjureNumber: Int,
    @Json(name = "conjure_refresh_time") val conjureRefreshTime: String,
    @Json(name = "currency_refresh_time") val currencyRefreshTime: String?,
    @Json(name = "invite_add_currency_number") val inviteAddCurrencyNumber: Int?,
    @Json(name = "npc") val npc: NpcResponse,
    @Json(name = "inviter") val inviter: UserModel?,
)
