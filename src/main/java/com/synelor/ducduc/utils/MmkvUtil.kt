/*
 * Keeps string values in private SharedPreferences files, one per name, opened on each call
 * through prefs with the context saved by init. Writes go through apply, so they reach disk
 * asynchronously; a missing key reads back as the given default.
 */
package com.synelor.ducduc.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * 按名称分文件的键值存储（MMKV 的用法），底层用 SharedPreferences：每个 name 一个文件，
 * 文件名加 "mmkv_" 前缀，与 SharedPrefsUtil 中同名的文件互不相干。
 *
 * 使用前必须调用 init(context)
 */
object MmkvUtil {

    private const val FILE_PREFIX = "mmkv_"
    private var appContext: Context? = null

    fun init(context: Context) {
        // Only the first call keeps a context; later calls change nothing.
        if (appContext == null) {
            appContext = context.applicationContext
        }
    }

    private fun prefs(name: String): SharedPreferences {
        // Every read or write before init throws here.
        val context = appContext
            ?: throw IllegalStateException("MmkvUtil must be initialized with a Context before use")
        return context.getSharedPreferences(FILE_PREFIX + name, Context.MODE_PRIVATE)
    }

    fun putString(name: String, key: String, value: String) {
        prefs(name).edit().putString(key, value).apply()
    }

    fun getString(name: String, key: String, defaultValue: String): String {
        return prefs(name).getString(key, defaultValue) ?: defaultValue
    }

    fun remove(name: String, key: String) {
        prefs(name).edit().remove(key).apply()
    }
}
