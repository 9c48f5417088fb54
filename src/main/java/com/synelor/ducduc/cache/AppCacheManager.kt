/*
 * Reports a first launch once, by reading the launch flag before setting it.
 */
package com.synelor.ducduc.cache

/**
 * 应用级的启动标记
 */
object AppCacheManager {

    /**
     * 返回本次是否为首次启动（新用户），并记下已启动过，之后的启动都返回 false。
     */
    fun checkNewUserAndMarkAsOld(): Boolean {
        // Read before markAppLaunched; in the other order every launch would report an old user.
        val isNewUser = CacheStorageUtil.isFirstLaunch()
        CacheStorageUtil.markAppLaunched()
        return isNewUser
    }
}
