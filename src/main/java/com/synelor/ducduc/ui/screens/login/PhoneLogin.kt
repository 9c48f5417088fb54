/*
 * Renders a phone-number login form with a digit-only phone field, a digit-only verification-code
 * field, a send-code button with a countdown, and a login button. Neither button talks to the
 * server directly: each one validates the input, puts a new JsBridge into the shared jsBridge
 * state and sets jsBridgeVisible to true. For sending a code, that bridge is a SendCodeBridge,
 * which gets a setter that starts the local countdown. For login, the bridge's setData turns the
 * captcha JSON into a LoginRequest and hands it to submitLogin on the view model's scope.
 * CaptchaWebView loads a web page and exposes a given bridge to it under the name "jb".
 */
package com.synelor.ducduc.ui.screens.login

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.applog.tracker.Tracker
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.synelor.ducduc.R
import com.synelor.ducduc.network.request.LoginRequest
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.fonts.sourceHanMedium
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.modifiers.noEffectClickable
import com.synelor.ducduc.ui.theme.commonButtonColor
import com.synelor.ducduc.ui.theme.textDefaultColor
import com.synelor.ducduc.ui.utils.creator.MoshiBuilder
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The jsBridge, jsBridgeVisible and agreement states come from the caller, so that state is shared
 * with other composables. The phone, code, countdown and in-progress flags are local to this
 * composable and are remembered across recompositions.
 */
@Composable
fun PhoneLogin(
    jsBridge: MutableState<JsBridgeHolder>,
    jsBridgeVisible: MutableState<Boolean>,
    agreement: MutableState<Boolean>,
    handleLoginRequest: suspend (LoginRequest, Int) -> Unit,
    loginViewModel: LoginViewModel,
    sharedViewModel: SharedViewModel = hiltViewModel(),
) {
    // Used to resolve toast strings and placeholders, and also passed into SendCodeBridge.
    val context = LocalContext.current

    // codeSendingSeconds is the remaining time shown on the send button. codeSendingSecondsTarget
    // is the starting value, written only through the callback given to SendCodeBridge, and it is
    // the key that restarts the countdown effect.
    var codeSendingSeconds by remember { mutableIntStateOf(0) }
    var codeSendingSecondsTarget by remember { mutableIntStateOf(0) }
    val phoneNumber = remember { mutableStateOf("") }
    val validationCode = remember { mutableStateOf("") }

    val scope = rememberCoroutineScope()
    val isLogin = remember { mutableStateOf(false) }

    // Countdown effect
    LaunchedEffect(codeSendingSecondsTarget) {
        // A target of zero or less starts nothing. For example, a target of 60 sets the counter to
        // 60, then ticks once per 1000 ms until it reaches 0. Resetting the target to 0 at the end
        // makes a later target of 60 a new key, so the countdown restarts. The relaunch caused by
        // the reset itself returns here at once.
        if (codeSendingSecondsTarget <= 0) return@LaunchedEffect
        codeSendingSeconds = codeSendingSecondsTarget
        while (codeSendingSeconds > 0) {
            delay(1000)
            codeSendingSeconds--
        }
        codeSendingSecondsTarget = 0
    }

    // Set to true before the captcha is shown and passed to SendCodeBridge. Nothing in this file
    // sets it back to false.
    val codeRequesting = remember { mutableStateOf(false) }

    val canSendCode by remember {
        derivedStateOf { codeSendingSeconds <= 0 && phoneNumber.value.length == 11 && !codeRequesting.value }
    }

    // The checks run in a fixed order: terms agreement first, then an exact length of 11, then the
    // running countdown. Only the first two failures show a toast.
    fun onSendCodeClick() {
        if (!agreement.value) {
            sharedViewModel.toast(context.getString(R.string.please_agree_terms_privacy))
            return
        }

        if (phoneNumber.value.length != 11) {
            sharedViewModel.toast(context.getString(R.string.phone_number_length_should_be_11))
            return
        }

        // While the countdown runs, a tap is ignored silently, with no toast.
        if (codeSendingSeconds > 0) return

        /**
         * Handle Captcha Logic
         */
        codeRequesting.value = true

        // Each tap creates a new holder. Because the MutableState value changes, readers of
        // jsBridge see a new bridge even if the phone number is the same.
        jsBridge.value = JsBridgeHolder(
            bridge = SendCodeBridge(
                jsBridgeVisible = jsBridgeVisible,
                loginViewModel = loginViewModel,
                context = context,
                phoneNumber = phoneNumber,
                codeRequesting = codeRequesting,
                codeSendingSeconds = { codeSendingSecondsTarget = it },
            ),
        )
        jsBridgeVisible.value = true
    }

    // Validates the agreement, an 11-digit phone and a 6-digit code, in that order, before
    // starting the captcha for login.
    fun onLoginClick() {
        if (!agreement.value) {
            sharedViewModel.toast(context.getString(R.string.please_agree_terms_privacy))
            return
        }

        if (phoneNumber.value.length != 11) {
            sharedViewModel.toast(context.getString(R.string.phone_number_length_should_be_11))
            return
        }

        if (validationCode.value.length != 6) {
            sharedViewModel.toast(context.getString(R.string.please_input_verification_code))
            return
        }

        // Set before the captcha opens, so the login button is disabled and reads the "logging in"
        // text from then on. This file only passes the flag to submitLogin and never clears it.
        isLogin.value = true

        jsBridge.value = JsBridgeHolder(
            bridge = object : JsBridge() {
                // Called from page JavaScript through the "jb" interface once the captcha is done.
                // The data is expected to be JSON that maps to Captcha.
                @JavascriptInterface
                @Throws(IOException::class)
                override fun setData(data: String?) {
                    // The bridge view is hidden before parsing, so it closes even if parsing then
                    // throws.
                    jsBridgeVisible.value = false

                    // A null data becomes the string "null". Moshi parses that to null, and the !!
                    // then throws a NullPointerException. JSON that does not match Captcha makes
                    // Moshi throw instead.
                    val captcha = MoshiBuilder.create()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                        .adapter(Captcha::class.java)
                        .fromJson(data.toString())!!

                    // The phone and code are read from state at the moment the callback runs, not
                    // at the moment of the click.
                    val request = LoginRequest(
                        phoneNumber.value,
                        1,
                        captcha.randstr,
                        captcha.ticket,
                        validationCode.value,
                    )

                    // Launched in the view model's scope rather than in a composition scope, so
                    // the request is not cancelled if this composable leaves the composition.
                    loginViewModel.viewModelScope.launch {
                        submitLogin(
                            handleLoginRequest = handleLoginRequest,
                            loginRequest = request,
                            isLogin = isLogin
                        )
                    }
                }
            },
        )
        jsBridgeVisible.value = true
    }


    // Used only as the login button's shape. The background shape is set separately with the same
    // 24 dp radius.
    val shape = RoundedCornerShape(24.dp)

    Column(
        modifier = Modifier.wrapContentSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // ==== Phone Number ====
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The inner row draws the bordered, rounded white pill. The outer row only centers it
            // within a fixed 48 dp height.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp)
                    .height(48.dp)
                    .border(1.dp, Color.Black.copy(alpha = 0.1f), RoundedCornerShape(24.dp))
                    .background(
                        color = Color(0xFFFFFFFF), RoundedCornerShape(24.dp)
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Non-digits are dropped and the result is cut to 11 characters. For example,
                // pasting "12a345678901234" stores "12345678901". This is why the later length
                // check of 11 is the only phone validation.
                BasicTextField(
                    value = phoneNumber.value,
                    onValueChange = {
                        phoneNumber.value = it.filter { char -> char.isDigit() }.take(11)
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(22.dp)
                        .padding(start = 16.dp)
                        .background(Color.Transparent),
                    textStyle = LocalTextStyle.current.copy(
                        color = Color(0xFF3F3C44),
                        fontSize = 14.sp,
                        fontFamily = sourceHanRegular,
                        lineHeight = 22.sp
                    ),
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = KeyboardType.Number
                    ),
                    decorationBox = { innerTextField ->
                        if (phoneNumber.value.isEmpty()) {

                            // The placeholder is drawn only while the field is empty.
                            // innerTextField is always drawn after it, so the cursor still shows.
                            Text(
                                text = context.getString(R.string.please_input_phone_number),
                                modifier = Modifier.width(150.dp),
                                color = Color(0x993F3C44),
                                fontSize = 14.sp,
                                fontFamily = sourceHanRegular,
                                lineHeight = 22.sp
                            )
                        }
                        innerTextField()
                    }
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // ==== Verification Code Input ====
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .height(48.dp)
                .border(1.dp, Color.Black.copy(alpha = 0.1f), RoundedCornerShape(24.dp))
                .background(
                    color = Color(0xFFFFFFFF), RoundedCornerShape(24.dp)
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Same filtering as the phone field, capped at 6 digits to match the length
            // onLoginClick requires.
            BasicTextField(
                value = validationCode.value,
                onValueChange = {
                    validationCode.value = it.filter { char -> char.isDigit() }.take(6)
                },
                modifier = Modifier
                    .weight(1f)
                    .height(22.dp)
                    .padding(start = 16.dp)
                    .background(Color.Transparent),
                textStyle = LocalTextStyle.current.copy(
                    color = Color(0xFF3F3C44),
                    fontSize = 14.sp,
                    fontFamily = sourceHanRegular,
                    lineHeight = 22.sp
                ),
                keyboardOptions = KeyboardOptions.Default.copy(
                    keyboardType = KeyboardType.Number
                ),
                decorationBox = { innerTextField ->
                    if (validationCode.value.isEmpty()) {

                        Text(
                            text = context.getString(R.string.please_input_verification_code),
                            modifier = Modifier.width(150.dp),
                            color = Color(0x993F3C44),
                            fontSize = 14.sp,
                            fontFamily = sourceHanRegular,
                            lineHeight = 22.sp
                        )
                    }
                    innerTextField()
                }
            )

            // ==== Get Verification Code Button ====
            Box(
                modifier = Modifier
                    .padding(end = 6.dp)
                    .noEffectClickable(onClick = { onSendCodeClick() })
                    .border(
                        1.dp, Color(0xFF000000).copy(alpha = 0.1f),
                        shape = RoundedCornerShape(18.dp)
                    )
                    .background(
                        color = commonButtonColor, RoundedCornerShape(18.dp)
                    )
                    .height(36.dp),
                contentAlignment = Alignment.Center

            ) {
                // For example, at 42 seconds left the label reads the resend text with "(42)". At
                // 0 it switches back to the plain send text. The strings are literals here, not
                // resources.
                val sendCode = if (codeSendingSeconds <= 0) {
                    "发送验证码"
                } else {
                    "重新发送验证码 ($codeSendingSeconds)"
                }
                Text(
                    text = sendCode, modifier = Modifier.padding(horizontal = 12.dp),
                    color = textDefaultColor,
                    fontSize = 12.sp,
                    fontFamily = sourceHanMedium
                )
            }
        }


        // The login button's background is dark only when the phone has 11 digits, the code has 6
        // digits, the agreement is checked and no login is running. Otherwise it is translucent.
        // Its enabled state depends only on isLogin, so incomplete input still reaches
        // onLoginClick, which answers with a toast.
        Spacer(modifier = Modifier.height(24.dp))

        // ==== Login Button ====
        Button(
            onClick = { onLoginClick() },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .height(48.dp)
                .background(
                    if (phoneNumber.value.length == 11 && validationCode.value.length == 6 && agreement.value && !isLogin.value) Color(
                        0xFF202020
                    ) else Color(0x66202020),
                    RoundedCornerShape(24.dp)
                ),
            shape = shape,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Transparent
            ),
            contentPadding = PaddingValues(12.dp, 6.dp, 12.dp, 6.dp),
            enabled = !isLogin.value,
        ) {
            // The text switches with the same isLogin flag that disables the button.
            Text(
                text = stringResource(if (isLogin.value) R.string.logining else R.string.login),
                color = Color(0xFFFFFFFF),
                fontSize = 14.sp,
                fontFamily = sourceHanMedium
            )
        }
    }
}

/**
 * Builds a full-size WebView for the captcha page and binds the given bridge to it. The lint
 * warning is suppressed because the page needs JavaScript to call back.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun CaptchaWebView(bridge: JsBridge) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The current time is added as a query string, so each composition asks for a distinct URL
        // and a cached copy of the page is not reused.
        val url = "https://captcha-assets.example/html/js.html?${System.currentTimeMillis()}"
        // AndroidView runs the factory once, and there is no update block. A different bridge
        // passed on recomposition is therefore not attached to an existing WebView.
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    // Software rendering plus a transparent background let the composables behind
                    // the WebView show through wherever the page itself is transparent.
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                    setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    background?.alpha = 0
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // A default WebViewClient keeps link navigation inside this WebView instead of
                    // handing it to an external browser.
                    webViewClient = WebViewClient()
                    settings.javaScriptEnabled = true
                    webChromeClient = WebChromeClient()
                    settings.domStorageEnabled = true
                    // Exposes the bridge to page scripts as the global object "jb". Only its
                    // @JavascriptInterface methods, such as setData, can be called from the page.
                    addJavascriptInterface(bridge, "jb")
                    // The page is loaded through Tracker.loadUrl with this WebView, not by calling
                    // WebView.loadUrl directly.
                    Tracker.loadUrl(this, url)
                }
            },
        )
    }
}
