/*
 * Sends the SMS login code once the captcha has passed, and exposes the users API that the login
 * request itself uses.
 */
package com.synelor.ducduc.ui.screens.login

import android.util.Log
import androidx.lifecycle.ViewModel
import com.synelor.ducduc.network.UsersApi
import com.synelor.ducduc.network.request.LoginRequest
import com.synelor.ducduc.repository.UsersRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 手机号登录：发送短信验证码；登录请求由 LoginScreen 直接通过 usersApi 发起。
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    private val usersRepository: UsersRepository
) : ViewModel() {

    /**
     * Read from the repository on every access rather than stored.
     */
    val usersApi: UsersApi
        get() = usersRepository.usersApi

    /** 通过人机验证后向手机号发送验证码，成功返回 true */
    suspend fun sendValidCode(phoneNumber: String, randstr: String, ticket: String): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                val response = usersApi.sendValidCode(LoginRequest(phoneNumber, 1, randstr, ticket, null))
                // Success needs code 200 and data that is not false, so a null data still counts
                // as sent.
                response.code == 200 && response.data != false
            } catch (e: Exception) {
                // Errors are logged and reported as false instead of being thrown to the bridge.
                Log.e("LoginViewModel", "发送验证码失败: ${e.message}")
                false
            }
        }
    }
}
