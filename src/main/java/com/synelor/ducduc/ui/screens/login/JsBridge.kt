/*
 * Connects the captcha web page to the phone login screen. The page calls setData on a JsBridge
 * exposed to JavaScript. SendCodeBridge parses the JSON into Captcha and then, inside the
 * LoginViewModel's scope, requests an SMS code and starts the resend countdown if that succeeds.
 * JsBridgeHolder only carries the bridge currently in use. submitLogin runs a login request and
 * resets the login button state however the request ends.
 */
package com.synelor.ducduc.ui.screens.login

import android.content.Context
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import com.synelor.ducduc.network.request.LoginRequest
import com.synelor.ducduc.ui.utils.creator.MoshiBuilder
import kotlinx.coroutines.launch
import timber.log.Timber

/** 验证码成功后重新发送前的倒计时（秒） */
private const val CODE_RESEND_SECONDS = 60

/**
 * 验证码页面通过全局对象 "jb" 调用 setData，把验证结果（JSON）交给 App。
 */
abstract class JsBridge {
    @JavascriptInterface
    abstract fun setData(data: String?)
}

/** 当前生效的 bridge：每次发验证码/登录都会换一个新的 holder */
class JsBridgeHolder(bridge: JsBridge? = null) {
    val jsBridge: JsBridge? = bridge
}

/**
 * 腾讯验证码回传的结果，只用到票据与随机串。
 */
data class Captcha(
    val ticket: String = "",
    val randstr: String = "",
)

/**
 * 发送短信验证码：验证码通过后用票据请求发送短信，成功则开始倒计时。
 */
class SendCodeBridge(
    private val jsBridgeVisible: MutableState<Boolean>,
    private val loginViewModel: LoginViewModel,
    private val context: Context,
    private val phoneNumber: MutableState<String>,
    private val codeRequesting: MutableState<Boolean>,
    private val codeSendingSeconds: (Int) -> Unit,
) : JsBridge() {

    @JavascriptInterface
    override fun setData(data: String?) {
        // The captcha view is hidden first, whatever the result turns out to be.
        jsBridgeVisible.value = false
        val captcha = try {
            // Parse errors are logged and then treated like a missing captcha. A null data becomes
            // the text "null", which also parses to null.
            MoshiBuilder.create().build().adapter(Captcha::class.java).fromJson(data.toString())
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
        // setData is called on a WebView background thread, so the work is launched in
        // viewModelScope. That scope runs on the main thread, which the toasts need, and is
        // cancelled when the view model is cleared.
        loginViewModel.viewModelScope.launch {
            try {
                // 用户关闭验证码或验证失败时没有票据，不发送
                if (captcha == null || captcha.ticket.isEmpty()) {
                    Toast.makeText(context, "验证失败，请重试", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // The randstr and ticket from the captcha are sent together with the phone number
                // currently entered.
                val sent = loginViewModel.sendValidCode(phoneNumber.value, captcha.randstr, captcha.ticket)
                if (sent) {
                    codeSendingSeconds(CODE_RESEND_SECONDS)
                    Toast.makeText(context, "验证码已发送", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show()
                }
            } finally {
                // Re-enables code requests on every path, including the early return when there is
                // no ticket.
                codeRequesting.value = false
            }
        }
    }
}

/**
 * 提交手机号登录，结束后恢复登录按钮。
 */
suspend fun submitLogin(
    handleLoginRequest: suspend (LoginRequest, Int) -> Unit,
    loginRequest: LoginRequest,
    isLogin: MutableState<Boolean>,
) {
    try {
        // The source is read from the request itself and passed alongside it.
        handleLoginRequest(loginRequest, loginRequest.source)
    } finally {
        // Runs even if the handler throws, so the button never stays in the logging-in state.
        isLogin.value = false
    }
}
