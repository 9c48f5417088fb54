/*
 * Request source channel; value holds its string form.
 */
package com.synelor.ducduc.domain

/**
 * 请求来源渠道。
 */
enum class Channel(val value: String) {
    APP_ANDROID("app-android"),
}
