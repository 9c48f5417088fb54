/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the intent to the shared wxApi and
 * close at once when wxApi is null or does not handle it. Requests are ignored; a successful
 * SendAuth response with a non-empty code is emitted to WxCodeEventChannel, and every response
 * closes the activity.
 */
package com.synelor.hajimiai.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.synelor.ducduc.config.wxApi
import com.synelor.ducduc.ui.screens.login.WxCodeEventChannel
import com.synelor.ducduc.utils.XMaxLog
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信回调入口（微信按 应用包名.wxapi.WXEntryActivity 启动）：授权成功的 code 发给登录页换取登录态。
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (wxApi?.handleIntent(intent, this) != true) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of it see this newest callback.
        setIntent(intent)
        if (wxApi?.handleIntent(intent, this) != true) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        XMaxLog.d("WXEntryActivity", "onResp: type=${resp?.type} errCode=${resp?.errCode}")
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && !resp.code.isNullOrEmpty()) {
            WxCodeEventChannel.receivedCode.tryEmit(resp.code)
        }
        finish()
    }
}
