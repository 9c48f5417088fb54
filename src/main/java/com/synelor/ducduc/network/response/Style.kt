package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 玩法脚本的展示样式。JSON 名与构造形状由本包的 StyleJsonAdapter 决定（与 network.model.Style 无关）。
 */
@JsonClass(generateAdapter = true)
data class Style(
    @Json(name = "title_tag") val titleTag: String,
    @Json(name = "card_cover") val cardCover: CardCover,
    @Json(name = "share_text") val shareText: String? = null,
    @Json(name = "demo_players") val demoPlayers: List<DemoPlayer>? = null,
    @Json(name = "ratio") val ratio: String? = null,
    @Json(name = "v2") val v2: V2Style? = null,
)
