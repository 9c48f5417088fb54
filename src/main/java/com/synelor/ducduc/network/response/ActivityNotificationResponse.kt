/*
 * Models a play-activity notification for Moshi. The uid, type and content fields must be present,
 * while the nested types carry the playground's progress, its stage and its script.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.synelor.ducduc.network.model.UserModel

/**
 * 活动（玩法）进度通知。type 为 play 时 content.playground.status 为 success、process 或 error；
 * process 时显示 participant 与双方图片，stage 为所属的活动邀请。
 */
data class ActivityNotificationResponse(
    @Json(name = "uid") val uid: String,
    @Json(name = "type") val type: String,
    @Json(name = "content") val content: Content,
) {
    data class Content(
        @Json(name = "number") val number: Int = 0,
        @Json(name = "playground") val playground: PlayProgress? = null,
        @Json(name = "stage") val stage: PlayActivityInvitation? = null,
        @Json(name = "script") val script: PlayContent? = null,
    )

    /**
     * None of these fields has a default, so a playground object that lacks status, participant or
     * content fails to parse.
     */
    data class PlayProgress(
        @Json(name = "status") val status: String,
        @Json(name = "participant") val participant: UserModel,
        @Json(name = "content") val content: Playground,
    )
}
