/*
 * Shared flows that carry login callback results to the login screen. One extra buffer slot lets
 * an emit go through without suspending while the collector is busy.
 */
package com.synelor.ducduc.ui.screens.login

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * 微信授权回调（WXEntryActivity）拿到的 code 发到这里，由登录页收集后换取登录态。
 */
object WxCodeEventChannel {
    val receivedCode = MutableSharedFlow<String>(extraBufferCapacity = 1)
}

/**
 * QQ 登录回调（IUiListener.onComplete）拿到的 openid 发到这里，由登录页收集后换取登录态。
 */
object QQOpenidEventChannel {
    val openid = MutableSharedFlow<String>(extraBufferCapacity = 1)
}
