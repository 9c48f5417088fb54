/*
 * Builds the login page and runs the login that follows it. The page shows a header image sized
 * from its aspect ratio, the phone login form, an agreement checkbox with policy links, and WeChat
 * and QQ buttons. Phone login reaches handleLoginRequest through the PhoneLogin callback. WeChat
 * codes and QQ openids arrive on WxCodeEventChannel and QQOpenidEventChannel, and the two
 * collector classes turn them into LoginRequest calls to that same function. On success it stores
 * the tokens, reloads message and user data, and checks dialog control info before calling
 * completeLogin. The agreement state is shared by the checkbox, PhoneLogin and OtherLoginOption,
 * so every login path sees the same consent.
 */
package com.synelor.ducduc.ui.screens.login

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.Tencent
import com.synelor.ducduc.R
import com.synelor.ducduc.config.qqConfig
import com.synelor.ducduc.config.qqInstance
import com.synelor.ducduc.config.wxApi
import com.synelor.ducduc.domain.LoginState
import com.synelor.ducduc.network.request.LoginRequest
import com.synelor.ducduc.repository.StateRepository
import com.synelor.ducduc.track.ReportLogin
import com.synelor.ducduc.ui.DialogViewModel
import com.synelor.ducduc.ui.LocalNavigationBarHeight
import com.synelor.ducduc.ui.LocalStatusBarHeight
import com.synelor.ducduc.ui.SharedViewModel
import com.synelor.ducduc.ui.components.atoms.CustomCheckbox
import com.synelor.ducduc.ui.dialog.PlainText
import com.synelor.ducduc.ui.dialog.UrlText
import com.synelor.ducduc.ui.fonts.sourceHanRegular
import com.synelor.ducduc.ui.screens.message.MessageViewModel
import com.synelor.ducduc.ui.theme.commonGrayColor
import com.synelor.ducduc.ui.tutorial.TutorialViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import timber.log.Timber

@Composable
fun LoginScreen(
    controller: NavController?,
    bottomPadding: Dp = 0.dp,
    messageViewModel: MessageViewModel = hiltViewModel(),
    sharedViewModel: SharedViewModel = hiltViewModel(),
    tutorialViewModel: TutorialViewModel = hiltViewModel(),
    dialogViewModel: DialogViewModel = hiltViewModel(),
    loginViewModel: LoginViewModel = hiltViewModel()
) {
    // Called only from handleLoginRequest after a successful login. New accounts go to "Recommend"
    // with the back stack cleared. Returning users go back to the screen that opened login. When
    // controller is null, as in the preview, both branches do nothing.
    val completeLogin: (Boolean) -> Unit = { isNew: Boolean ->
        if (isNew) {
            // 首先导航到主界面
            controller?.navigate("Recommend") {
                launchSingleTop = true
                restoreState = false
                // popUpTo with inclusive false keeps the start destination but removes login and
                // every entry above it. saveState false drops their state, so pressing back cannot
                // return to the login page.
                popUpTo(controller.graph.findStartDestination().id) {
                    saveState = false
                    inclusive = false
                }
            }
        } else {
            controller?.navigateUp()
        }
    }

    // Suspend lambda that fetches tutorial materials only when none are cached, so repeated calls
    // do not fetch them again.
    val checkAndGotoTutorial = suspend {
        if (tutorialViewModel.materials == null) {
            tutorialViewModel.getTutorialMaterials()
        }
    }

    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    // Passed to PhoneLogin as jsBridgeVisible. It decides whether the captcha overlay at the end
    // of this function is composed.
    val showCaptchaDialog = remember { mutableStateOf(false) }
    // Holder shared with PhoneLogin. The captcha overlay reads its jsBridge, so the overlay needs
    // both this bridge and the visibility flag.
    var jsBridgeHolder = remember { mutableStateOf(JsBridgeHolder()) }

    // 添加加载状态
    var isLoading by remember { mutableStateOf(false) }

    // Keyed on Unit, so collection starts once when the screen enters composition and is cancelled
    // when it leaves. Collection calls emit one value at a time, so a second WeChat code waits
    // until the previous login request has finished.
    LaunchedEffect(key1 = Unit) {
        WxCodeEventChannel.receivedCode.collect(
            ReceivedCodeCollector(
                loginViewModel,
                context,
                sharedViewModel,
                completeLogin,
                messageViewModel
            )
        )
    }
    // Same pattern for QQ openids. Each value is processed fully before the next one is taken.
    LaunchedEffect(key1 = Unit) {
        QQOpenidEventChannel.openid.collect(
            OpenIdCollector(
                loginViewModel,
                context,
                sharedViewModel,
                completeLogin,
                messageViewModel
            )
        )
    }
    // 限制返回键
    BackHandler {
        // 阻止返回操作
    }

    // 状态栏使用浅色图标
    val view = LocalView.current
    // SideEffect runs after every successful composition, so the status bar icon setting is
    // applied again each time this screen recomposes. It needs view.context to be an Activity to
    // reach the window.
    SideEffect {
        val window = (view.context as Activity).window
        WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
    }

    // Starts unchecked. Both third-party buttons refuse to start a login until it is true.
    val agreement = remember { mutableStateOf(false) }

    // 登录界面背景
    Box(
        modifier = Modifier
            .background(commonGrayColor)
    )

    // Screen width in dp, used with the image ratio so the header fills the full width without
    // distortion.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp

    // 顶部图片
    val image = painterResource(id = R.drawable.bg_login)

    // 按图片宽高比计算顶部区域高度
    val imageAspectRatio = image.intrinsicSize.width / image.intrinsicSize.height
    // Example: an image of intrinsic size 1080x720 gives a ratio of 1.5, so a 360dp-wide screen
    // gets a 240dp header.
    val targetHeight = screenWidth / imageAspectRatio
    val headerHeight = targetHeight
    // Height of the empty box at the top of the upper column. The spacer below subtracts it so the
    // content still starts at the header's bottom edge.
    val bgHeight = 50.dp
    // 获取状态栏高度
    val statusBarHeight = LocalStatusBarHeight.current

    // 获取导航底栏高度
    val navigationBarHeight = LocalNavigationBarHeight.current
    // 顶部图片区域
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(headerHeight),
        contentAlignment = Alignment.Center
    ) {
        // Crop fills the box while keeping the aspect ratio. Because the height is already width
        // divided by ratio, little or nothing is cropped.
        Image(
            painter = image,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(headerHeight),
            contentScale = ContentScale.Crop // 确保图片填充整个区域
        )
    }
    // 主容器，负责整体布局
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                top = statusBarHeight,
                bottom = navigationBarHeight
            ),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // 上方区域
        Column(
            modifier = Modifier
                .weight(1f), // 让上方区域占满剩余空间
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Empty fixed-height box. It only contributes its 50dp to the vertical offset.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(bgHeight),
                contentAlignment = Alignment.TopStart
            ) {
            }

            // The Column is already padded by the status bar height and holds the 50dp box, so
            // this spacer lines PhoneLogin up with the header's bottom edge. Example: header 240dp
            // and status bar 24dp give 240 - 50 - 24 = 166dp, and 24 + 50 + 166 = 240dp.
            Spacer(modifier = Modifier.height(headerHeight - bgHeight - statusBarHeight))
            // Fixed gap between the bottom of the header and the phone login form.
            Spacer(modifier = Modifier.height(20.dp))
            // 手机登录部分
            PhoneLogin(
                agreement = agreement,
                jsBridge = jsBridgeHolder,
                jsBridgeVisible = showCaptchaDialog,
                handleLoginRequest = { request: LoginRequest, method: Int ->
                    handleLoginRequest(
                        loginViewModel,
                        context,
                        sharedViewModel,
                        completeLogin,
                        messageViewModel,
                        request,
                        method
                    )
                },
                loginViewModel = loginViewModel
            )


            // Gap between the phone login form and the agreement row.
            Spacer(Modifier.height(16.dp))

            // Agreement row. The checkbox, plain text and links are centred on one 22dp line, with
            // 32dp of padding below.
            Row(modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 32.dp)
                .height(22.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {
                // Controlled checkbox: it shows agreement.value and writes each toggle straight
                // back, so every reader of agreement recomposes.
                CustomCheckbox(
                    agreement.value,
                    { thisIt -> agreement.value = thisIt },
                    modifier = Modifier.padding(end = 4.dp),
                    isCircle = true,
                    circleSize = 16.dp,
                    borderColor = Color(0xFF202020),
                    checkedGradientStart = Color.Transparent,
                    checkedGradientEnd = Color.White,
                    boxColor = Color(0x101010).copy(alpha = 0.5f)
                )
                // Text and links are separate composables so that only the policy names are
                // tappable.
                PlainText(text = stringResource(R.string.agree_terms_privacy))
                // Opens the terms page through the nav controller in the link colour.
                UrlText(url = "https://assets.app.example/legal/agreement.html",
                    text= stringResource(R.string.terms_of_uses),
                    navController = controller,
                    color = Color(0xFF09B4FE)
                )
                // Connecting word between the two links.
                PlainText(text = stringResource(R.string.and))
                // Opens the privacy policy page, styled the same way as the terms link.
                UrlText(url = "https://assets.app.example/legal/privacy.html", text = stringResource(R.string.privacy_policy), navController = controller, color = Color(0xFF09B4FE))
            }
        }
        // 下方区域：微信 / QQ 登录
        OtherLoginOption(agreement = agreement, sharedViewModel = sharedViewModel)
    }

    // 显示验证码对话框
    if (showCaptchaDialog.value) {
        // If the flag is true but the holder has no bridge yet, nothing is shown until a later
        // recomposition provides one.
        jsBridgeHolder.value.jsBridge?.let {
            CaptchaWebView(
                bridge = it
            )
        }
    }
}

/**
 * Sends the request through viewModel.usersApi.ducducLogin. A response counts as success only when
 * the code is 200 and data is present. On success it reports the channel, saves the tokens,
 * reloads data, and either stops for the new-player guide or calls completeLogin. Any other
 * response, or any non-cancellation exception, ends in a short toast. Phone, WeChat and QQ logins
 * all share this path.
 */
private suspend fun handleLoginRequest(
    viewModel: LoginViewModel,
    context: Context,
    sharedViewModel: SharedViewModel,
    completeLogin: (Boolean) -> Unit,
    messageViewModel: MessageViewModel,
    request: LoginRequest,
    method: Int,
) {
    try {
        val loginResponse = viewModel.usersApi.ducducLogin(request)
        // Example: code 200 with null data is treated as a failure and shows the server message or
        // the unknown-error text.
        if (loginResponse.code == 200 && loginResponse.data != null) {
            val data = loginResponse.data

            // method is the source number (see the constants below), so analytics can tell the
            // channels apart.
            ReportLogin(channel = method, isNew = data.is_new)

            // instance is nullable. If it is null, the tokens are not saved but the rest of the
            // login still runs.
            StateRepository.instance?.saveLoginSate(
                loginState =
                    LoginState(
                        data.access_token,
                        data.refresh_token,
                        data.access_exp,
                        data.refresh_exp,
                        data.is_new
                    )
            )

            // The registration time is recorded only for newly created accounts.
            if (data.is_new) {
                StateRepository.instance?.saveRegisterTimestamp(System.currentTimeMillis())
            }
            // 设置头像loading
            if (sharedViewModel.setGroupPhotoImmediate) {
                // Consumes the pending flag once, turning it into groupPhotoImmediate so a later
                // login does not set it again.
                sharedViewModel.apply {
                    this.groupPhotoImmediate = true
                    this.setGroupPhotoImmediate = false
                }
            }
            println("@@  start get basic")
            // coroutineScope waits for all four launches before continuing. If any child throws,
            // the others are cancelled and the exception reaches the generic catch below, which
            // shows the error toast even though the tokens were already saved.
            coroutineScope {
                launch {
                    messageViewModel.switchToNormalStage()
                    messageViewModel.navigateToFirstPage()
                    // The message list is refreshed only when it exists and is empty. A null list
                    // is skipped.
                    messageViewModel.messageList?.let {
                        if (it.isEmpty())
                            messageViewModel.messageList?.refresh()
                    }
                }
                // Clears stored message history.
                launch {
                    messageViewModel.clearAllHistoryMessage()
                }
                // Requests basic user data with the invited flag set.
                launch {
                    // 获取用户基本信息
                    sharedViewModel.requestBasicUserData(withInvited =  true)
                }
                // Requests basic user data again without the invited flag.
                launch {
                    sharedViewModel.requestBasicUserData()
                }
            }
            println("@@  complete basic")

            // Runs only after the data loads above have finished. isInLoginScreen tells the shared
            // view model the request comes from login.
            val controlData = sharedViewModel.requestDialogControlInfo(isInLoginScreen = true)

            Log.e("LoginScreen", "controlData : $controlData")
            // 需要新手引导时不在此处完成登录跳转
            val guide = "new_player_guide"
            // A null controlData counts as "no guide", so login completes normally.
            if (controlData?.contains(guide) == true) {
                return
            }

            Log.e("LoginScreen", "completeLogin ")
            // Passes is_new so completeLogin can choose between the main screen and navigating
            // back.
            completeLogin.invoke(data.is_new)
        } else {
            // Shows the server's message, or a generic error when the message is null.
            Toast.makeText(
                context,
                loginResponse.message ?: context.getString(R.string.unknown_error),
                Toast.LENGTH_SHORT
            ).show()
        }
    } catch (e: CancellationException) {
        // Must come before the generic catch, because CancellationException is itself an
        // Exception. Rethrowing lets cancellation propagate instead of showing an error toast.
        throw e
    } catch (e: Exception) {
        // 错误处理
        Timber.w(e)
        // Covers network and parsing errors. They are logged, and the user sees only the generic
        // message.
        Toast.makeText(
            context,
            context.getString(R.string.unknown_error),
            Toast.LENGTH_SHORT
        ).show()
    }
}

/**
 * Shows the 96dp logo centred horizontally within a full-width column.
 */
@Composable
fun LoginLogo2() {
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            painter = painterResource(R.drawable.login_main_logo2),
            contentDescription = null,
            modifier = Modifier
                .height(96.dp)
                .width(96.dp)
                .align(Alignment.CenterHorizontally)
        )
    }
}

/**
 * Draws an "other login methods" divider and two 48dp round buttons for WeChat and QQ. Each button
 * checks agreement first and toasts instead of starting a login when it is false. The buttons only
 * start the SDK flow; the login itself finishes when LoginScreen's collectors receive a result.
 */
@Composable
fun OtherLoginOption(
    agreement: MutableState<Boolean>,
    sharedViewModel: SharedViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(22.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each divider takes an equal share of the remaining width, which keeps the label
            // centred. The 104dp outer padding shortens the lines from the screen edges.
            HorizontalDivider(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 104.dp, end = 8.dp) // 增加左右填充
                    .height(1.dp),
                color = Color(0x10101033).copy(alpha = 0.1f),
                thickness = 0.5.dp
            )
            // Small, faint label placed between the two divider lines.
            Text(
                text = stringResource(R.string.other_login_methods),
                color = Color(0x10101033).copy(alpha = 0.2f),
                fontSize = 10.sp,
                fontFamily = sourceHanRegular,
            )
            // Mirror of the first divider, with the 104dp padding on the right.
            HorizontalDivider(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp, end = 104.dp) // 增加左右填充
                    .height(1.dp),
                color = Color(0x10101033).copy(alpha = 0.1f),
                thickness = 0.5.dp
            )
        }
        // Gap between the divider row and the login buttons.
        Spacer(Modifier.height(16.dp))
        // Centres the two buttons horizontally, with a 36dp gap between them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // The 24dp rounded border on a 48dp box is a circle, matching the CircleShape clip.
            Row(
                modifier = Modifier
                    .width(48.dp)
                    .height(48.dp)
                    .clip(CircleShape)
                    .border(
                        0.4.dp,
                        Color.Black.copy(alpha = 0.1f),
                        RoundedCornerShape(24.dp)
                    )
                    .clickable {
                        // Nothing is sent to the SDK until the user has agreed; a toast is shown
                        // instead.
                        if (!agreement.value) {
                            Toast
                                .makeText(
                                    context,
                                    context.getString(R.string.please_agree_terms_privacy),
                                    Toast.LENGTH_SHORT
                                )
                                .show()
                            return@clickable
                        }

                        // This only sends the authorization request with the userinfo scope. This
                        // screen completes the login when WxCodeEventChannel emits a code.
                        if (wxApi != null && wxApi?.isWXAppInstalled == true) {
                            val req = SendAuth.Req()
                            req.scope = "snsapi_userinfo"
                            req.state = "wechat_sdk_demo_test"
                            wxApi?.sendReq(req)
                        } else {
                            Toast
                                .makeText(
                                    context,
                                    context.getString(R.string.wechat_not_installed),
                                    Toast.LENGTH_SHORT
                                )
                                .show()
                        }

                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // WeChat icon centred inside the round button.
                Image(
                    painterResource(R.drawable.wx),
                    contentDescription = "wechat",
                    modifier = Modifier
                        .height(28.57.dp)
                        .width(28.57.dp)
                )
            }

            // Horizontal gap between the WeChat and QQ buttons.
            Spacer(Modifier.width(36.dp))
            // Same round button style as WeChat, with the QQ flow.
            Row(
                modifier = Modifier
                    .width(48.dp)
                    .height(48.dp)
                    .clip(CircleShape)
                    .border(
                        0.4.dp,
                        Color.Black.copy(alpha = 0.1f),
                        RoundedCornerShape(24.dp)
                    )
                    .clickable {
                        // Same agreement check as the WeChat button.
                        if (!agreement.value) {
                            Toast
                                .makeText(
                                    context,
                                    context.getString(R.string.please_agree_terms_privacy),
                                    Toast.LENGTH_SHORT
                                )
                                .show()
                            return@clickable
                        }

                        // Tells the Tencent SDK that permission is granted, with the device model,
                        // and resets its target app cache before the install check runs.
                        Tencent.setIsPermissionGranted(true, Build.MODEL);
                        Tencent.resetTargetAppInfoCache();

                        // Checking for null and false together means a missing qqInstance is
                        // treated as QQ not installed.
                        if (qqInstance?.isQQInstalled(context) == true) {
                            // The instance uses the app id and authorities from qqConfig and the
                            // application context of the shared activity.
                            val mTencent = Tencent.createInstance(qqConfig.appId, sharedViewModel.componentActivity?.applicationContext, qqConfig.authorities)

                            // Scope "all" with the shared listener. The result is not read here;
                            // the screen continues when QQOpenidEventChannel emits an openid.
                            val code = mTencent.login(
                                sharedViewModel.componentActivity,
                                "all",
                                sharedViewModel.baseUiListener
                            )
                            // The returned code is only printed; no decision depends on it.
                            println("QQ Login Code: $code")
                        } else {
                            Toast
                                .makeText(
                                    context,
                                    context.getString(R.string.qq_not_installed),
                                    Toast.LENGTH_SHORT
                                )
                                .show()
                        }

                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // QQ icon centred inside the round button.
                Image(
                    painterResource(R.drawable.qq),
                    contentDescription = "QQ",
                    modifier = Modifier
                        .height(28.57.dp)
                        .width(28.57.dp)
                )
            }
        }
        // Bottom gap below the button row.
        Spacer(Modifier.height(20.dp))
    }
}

/**
 * Uses a null controller, so any completed login navigates nowhere. The view models come from the
 * hiltViewModel defaults.
 */
@Preview(showBackground = true, heightDp = 1200)
@Composable
fun preViewLogin() {
    LoginScreen(
        null,
        20.dp
    )
}

/** 第三方登录的来源：1 为手机号，2 为微信，3 为 QQ */
private const val LOGIN_SOURCE_WECHAT = 2
/**
 * 1 is used by phone login. These values go into both LoginRequest.source and ReportLogin's
 * channel.
 */
private const val LOGIN_SOURCE_QQ = 3

/**
 * 收集微信授权 code，用 code 登录。
 */
private class ReceivedCodeCollector(
    private val viewModel: LoginViewModel,
    private val context: Context,
    private val sharedViewModel: SharedViewModel,
    private val completeLogin: (Boolean) -> Unit,
    private val messageViewModel: MessageViewModel,
) : FlowCollector<String> {
    /**
     * The same WeChat code is sent as both identity_token and valid_code.
     */
    override suspend fun emit(value: String) {
        handleLoginRequest(
            viewModel,
            context,
            sharedViewModel,
            completeLogin,
            messageViewModel,
            LoginRequest(identity_token = value, source = LOGIN_SOURCE_WECHAT, valid_code = value),
            LOGIN_SOURCE_WECHAT
        )
    }
}

/**
 * 收集 QQ openid，用 openid 登录。
 */
private class OpenIdCollector(
    private val viewModel: LoginViewModel,
    private val context: Context,
    private val sharedViewModel: SharedViewModel,
    private val completeLogin: (Boolean) -> Unit,
    private val messageViewModel: MessageViewModel,
) : FlowCollector<String> {
    /**
     * The openid is sent as both identity_token and openid.
     */
    override suspend fun emit(value: String) {
        handleLoginRequest(
            viewModel,
            context,
            sharedViewModel,
            completeLogin,
            messageViewModel,
            LoginRequest(identity_token = value, source = LOGIN_SOURCE_QQ, openid = value),
            LOGIN_SOURCE_QQ
        )
    }
}
