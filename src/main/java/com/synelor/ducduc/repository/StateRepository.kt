/*
 * Stores the login state, the OAID and a set of per-user and device-wide flags in the
 * SharedPrefsUtil file PREF_STATE, each under a fixed key. The login state is saved as Gson JSON
 * and kept in memory after the first read. saveLoginSate and clearState update both the file and
 * that in-memory copy. Per-user flags get the user id appended to their key by userKey. Callers
 * share one instance through the companion, and initInstance also initializes SharedPrefsUtil.
 */
package com.synelor.ducduc.repository

import android.content.Context
import com.google.gson.Gson
import com.synelor.ducduc.domain.LoginState
import com.synelor.ducduc.utils.SharedPrefsUtil
import timber.log.Timber

/**
 * 应用级的本地状态：登录态（网络层从 token 取访问令牌）、OAID，以及按用户记录的各种一次性标记。
 * 全部存于 SharedPrefsUtil 的 PREF_STATE 文件，重启后仍在。SharedPrefsUtil 在 Application.onCreate
 * 中初始化，之后即可通过 instance / getInstance() 使用。
 */
class StateRepository private constructor() {

    /**
     * Holds the last login state that was read or saved. It is meaningful only once
     * loginStateLoaded is true, because null also means logged out.
     */
    @Volatile
    private var cachedLoginState: LoginState? = null

    /**
     * Tells apart "not read yet" and "read and logged out", which a null cachedLoginState alone
     * cannot do.
     */
    @Volatile
    private var loginStateLoaded = false

    /**
     * 当前登录态，未登录为 null
     */
    val loginState: LoginState?
        get() {
            // The first access reads and parses the stored JSON. A missing or unreadable value is
            // cached as null and is not read again until saveLoginSate or clearState runs.
            if (!loginStateLoaded) {
                cachedLoginState = readLoginState()
                loginStateLoaded = true
            }
            return cachedLoginState
        }

    /**
     * 访问令牌（请求头用），未登录为 null
     */
    val token: String?
        get() = loginState?.access_token

    /**
     * An empty stored value is returned as null, so a missing OAID and an empty one look the same.
     */
    val oaid: String?
        get() = SharedPrefsUtil.getString(PREF_NAME, KEY_OAID, "").ifEmpty { null }

    fun saveLoginSate(loginState: LoginState) {
        SharedPrefsUtil.putString(PREF_NAME, KEY_LOGIN_STATE, gson.toJson(loginState))
        cachedLoginState = loginState
        loginStateLoaded = true
    }

    /**
     * 退出登录：清除登录态和注册时间；按用户记录的标记与设备信息保留
     */
    fun clearState() {
        SharedPrefsUtil.remove(PREF_NAME, KEY_LOGIN_STATE)
        SharedPrefsUtil.remove(PREF_NAME, KEY_REGISTER_TIMESTAMP)
        cachedLoginState = null
        // Marked as loaded so the getter returns the null cache instead of reading the file again.
        loginStateLoaded = true
    }

    fun saveRegisterTimestamp(timestamp: Long) {
        SharedPrefsUtil.putLong(PREF_NAME, KEY_REGISTER_TIMESTAMP, timestamp)
    }

    fun hasOaidSaved(): Boolean = !oaid.isNullOrBlank()

    fun saveOaid(oaid: String?) {
        // Null or blank input is ignored, so this method never clears or blanks an OAID that is
        // already saved.
        if (!oaid.isNullOrBlank()) {
            SharedPrefsUtil.putString(PREF_NAME, KEY_OAID, oaid)
        }
    }

    // 新手引导是否已完成（按用户）
    fun getTutorialFlag(userId: String): Boolean {
        return SharedPrefsUtil.getBoolean(PREF_NAME, userKey(KEY_TUTORIAL, userId), false)
    }

    fun setTutorialFlag(userId: String) {
        SharedPrefsUtil.putBoolean(PREF_NAME, userKey(KEY_TUTORIAL, userId), true)
    }

    // 记录签到弹窗最后一次展示的时间（按用户）
    fun setCheckInDialogShown(timestamp: Long, userId: String?) {
        SharedPrefsUtil.putLong(PREF_NAME, userKey(KEY_CHECKIN_DIALOG_SHOWN, userId), timestamp)
    }

    // 媒体隐私弹窗在该入口位置是否已同意过（按用户）
    fun getVidoMediaFlag(userId: String?, position: Int): Boolean {
        // The position is part of the key: user 42 at position 3 uses KEY_MEDIA_FLAG_3_42,
        // independent of every other position.
        return SharedPrefsUtil.getBoolean(PREF_NAME, userKey("${KEY_MEDIA_FLAG}_$position", userId), false)
    }

    fun setVivoMediaFlag(userId: String?, position: Int) {
        SharedPrefsUtil.putBoolean(PREF_NAME, userKey("${KEY_MEDIA_FLAG}_$position", userId), true)
    }

    // 生成中提示不再显示（按用户）
    fun setNoGeneratingTip(userId: String?) {
        SharedPrefsUtil.putBoolean(PREF_NAME, userKey(KEY_NO_GENERATING_TIP, userId), true)
    }

    // 记录已提示过更新的版本号
    fun setVersionUpdateFlag(version: String) {
        SharedPrefsUtil.putString(PREF_NAME, KEY_VERSION_UPDATE, version)
    }

    // 相册/相机权限被选了“不再询问”（按用户、按权限记录）；权限再次授予时清除
    fun recordPermissionPermanentlyDenied(permission: String, userId: String?) {
        SharedPrefsUtil.putBoolean(PREF_NAME, userKey("${KEY_PERMISSION_DENIED}_$permission", userId), true)
    }

    fun clearPermissionDeniedRecord(permission: String, userId: String?) {
        SharedPrefsUtil.remove(PREF_NAME, userKey("${KEY_PERMISSION_DENIED}_$permission", userId))
    }

    // 是否第一次进入画板（设备级）
    fun isFirstLogin(): Boolean {
        // The result is inverted, so it stays true until setFirstLoginCompleted runs. The key has
        // no user suffix and is shared by every account on the device.
        return !SharedPrefsUtil.getBoolean(PREF_NAME, KEY_FIRST_LOGIN_COMPLETED, false)
    }

    fun setFirstLoginCompleted() {
        SharedPrefsUtil.putBoolean(PREF_NAME, KEY_FIRST_LOGIN_COMPLETED, true)
    }

    private fun readLoginState(): LoginState? {
        val json = SharedPrefsUtil.getString(PREF_NAME, KEY_LOGIN_STATE, "")
        if (json.isEmpty()) return null
        return try {
            gson.fromJson(json, LoginState::class.java)
        } catch (e: Exception) {
            Timber.w(e)
            null
        }
    }

    /**
     * Appends the user id after an underscore, so KEY_TUTORIAL with 42 gives KEY_TUTORIAL_42. A
     * null id gives KEY_TUTORIAL_, one key shared by every call made without a user.
     */
    private fun userKey(key: String, userId: String?): String = "${key}_${userId ?: ""}"

    companion object {
        private const val PREF_NAME = "PREF_STATE"
        private const val KEY_LOGIN_STATE = "KEY_LOGIN_STATE"
        private const val KEY_REGISTER_TIMESTAMP = "KEY_REGISTER_TIMESTAMP"
        private const val KEY_OAID = "KEY_OAID"
        private const val KEY_TUTORIAL = "KEY_TUTORIAL"
        private const val KEY_CHECKIN_DIALOG_SHOWN = "KEY_CHECKIN_DIALOG_SHOWN"
        private const val KEY_MEDIA_FLAG = "KEY_MEDIA_FLAG"
        private const val KEY_NO_GENERATING_TIP = "KEY_NO_GENERATING_TIP"
        private const val KEY_VERSION_UPDATE = "KEY_VERSION_UPDATE"
        private const val KEY_FIRST_LOGIN_COMPLETED = "KEY_FIRST_LOGIN_COMPLETED"
        private const val KEY_PERMISSION_DENIED = "KEY_PERMISSION_DENIED"

        private val gson = Gson()

        @Volatile
        private var sInstance: StateRepository? = null

        /**
         * This is the only entry point that initializes SharedPrefsUtil; instance and getInstance
         * create the object without doing so.
         */
        fun initInstance(context: Context): StateRepository {
            SharedPrefsUtil.init(context)
            return obtain()
        }

        /**
         * Kotlin 调用方写 instance 或 getInstance()，两者是同一个对象；
         * getter 换了 JVM 名，避免与 getInstance() 签名冲突。
         */
        @get:JvmName("instanceOrNull")
        val instance: StateRepository?
            get() = obtain()

        fun getInstance(): StateRepository? = obtain()

        /**
         * Uses double-checked locking on the companion. The volatile read skips the lock once the
         * object exists, and the second check inside the lock stops two threads from each creating
         * one. It always returns an instance, so instance and getInstance are never null.
         */
        private fun obtain(): StateRepository {
            return sInstance ?: synchronized(this) {
                sInstance ?: StateRepository().also { sInstance = it }
            }
        }
    }
}
