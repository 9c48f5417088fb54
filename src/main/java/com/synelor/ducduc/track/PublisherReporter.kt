/*
 * Builds the JSON parameters for the publisher click and result events and passes them to
 * sendEvent. A JSONException raised inside either try is printed and not rethrown.
 */
package com.synelor.ducduc.track

import org.json.JSONException
import org.json.JSONObject

/**
 * 点击发布器（评论/发帖输入框的发送按钮）：scene 为发布场景，
 * hasElement / hasText 为是否带了图片元素与文字。
 */
fun reportPublisherClick(scene: String, hasElement: Boolean, hasText: Boolean) {
    try {
        val params = JSONObject().apply {
            put("scene", scene)
            put("has_element", hasElement)
            put("has_text", hasText)
        }
        sendEvent("click_publisher", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

/**
 * 发布器提交的结果（success / fail）。
 */
fun reportPublisherResult(result: String) {
    try {
        val params = JSONObject().apply {
            put("result", result)
        }
        sendEvent("publisher_result", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}
