/*
 * Models one share outcome as either a success or a failure.
 */
package com.synelor.ducduc.network.model

/**
 * 一次分享的结果：Success 带分享渠道（如 wechat、qq_image），Failure 带可展示的原因。
 */
sealed class ShareResult {
    data class Success(val platform: String) : ShareResult()

    data class Failure(val message: String) : ShareResult()
}
