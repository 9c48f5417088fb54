package com.synelor.ducduc.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * 全功能SharedPreferences工具类
 * 支持多SP实例、所有数据类型存储、根据Key判断存在性
 * 参数顺序：(prefFile, key, value/defaultValue)
 *
 * 使用前必须调用 init(context) 进行初始化
 */
object SharedPrefsUtil {

    /**
     * A null or empty file name always maps to this file.
     */
    private const val PREF_NAME_DEFAULT = "DEFAULT_PREFS"
    private var appContext: Context? = null
    private val prefsMap = mutableMapOf<String, SharedPreferences>()
    /**
     * One Editor is cached per file name and reused by every write. Each write calls apply(), so
     * the in-memory values change at once and the disk write happens asynchronously.
     */
    private val editorMap = mutableMapOf<String, SharedPreferences.Editor>()

    /**
     * 初始化工具类，必须在使用前调用
     * @param context 应用上下文
     */
    fun init(context: Context) {
        if (appContext == null) {
            // Only the application context is stored. The first call wins and later calls are
            // ignored.
            appContext = context.applicationContext
        }
    }

    /**
     * 获取或创建指定名称的SharedPreferences实例
     * @param prefName SP文件名
     */
    private fun getPrefs(prefName: String?): SharedPreferences {
        checkInitialized()
        val name = if (prefName.isNullOrEmpty()) {
            PREF_NAME_DEFAULT
        } else {
            prefName
        }
        return prefsMap.getOrPut(name) {
            val prefs = appContext!!.getSharedPreferences(name, Context.MODE_PRIVATE)
            // Seeding the editor here means getEditor reuses it instead of opening the file again.
            editorMap[name] = prefs.edit()
            prefs
        }
    }

    /**
     * 获取或创建指定名称的SharedPreferences.Editor
     * @param prefName SP文件名
     */
    private fun getEditor(prefName: String?): SharedPreferences.Editor {
        checkInitialized()
        val name = if (prefName.isNullOrEmpty()) {
            PREF_NAME_DEFAULT
        } else {
            prefName
        }
        // An editor seeded by getPrefs is kept. Otherwise one is created here without caching the
        // SharedPreferences itself.
        return editorMap.getOrPut(name) {
            appContext!!.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
        }
    }

    // ---------------------- 数据存储方法 ----------------------
    /**
     * 存储字符串
     * @param prefName SP文件名（null则用默认文件）
     * @param key 存储键
     * @param value 要存储的字符串值
     */
    fun putString(prefName: String?, key: String, value: String) {
        getEditor(prefName)
            .putString(key, value)
            .apply()
    }

    /**
     * 存储Set<String>集合（特殊String集合，适合存储多个字符串）
     * @param prefName SP文件名
     * @param key 存储键
     * @param value 要存储的Set<String>集合值
     */
    fun putStringSet(prefName: String?, key: String, value: Set<String>) {
        getEditor(prefName)
            .putStringSet(key, value)
            .apply()
    }

    /**
     * 存储整型数据
     * @param prefName SP文件名
     * @param key 存储键
     * @param value 要存储的整型值
     */
    fun putInt(prefName: String?, key: String, value: Int) {
        getEditor(prefName)
            .putInt(key, value)
            .apply()
    }

    /**
     * 存储布尔型数据
     * @param prefName SP文件名
     * @param key 存储键
     * @param value 要存储的布尔值
     */
    fun putBoolean(prefName: String?, key: String, value: Boolean) {
        getEditor(prefName)
            .putBoolean(key, value)
            .apply()
    }

    /**
     * 存储长整型数据
     * @param prefName SP文件名
     * @param key 存储键
     * @param value 要存储的长整型值
     */
    fun putLong(prefName: String?, key: String, value: Long) {
        getEditor(prefName)
            .putLong(key, value)
            .apply()
    }

    /**
     * 存储浮点型数据
     * @param prefName SP文件名
     * @param key 存储键
     * @param value 要存储的浮点型值
     */
    fun putFloat(prefName: String?, key: String, value: Float) {
        getEditor(prefName)
            .putFloat(key, value)
            .apply()
    }

    // ---------------------- 数据读取方法 ----------------------
    /**
     * 读取字符串
     * @param prefName SP文件名
     * @param key 存储键
     * @param defaultValue 键不存在时的默认值
     * @return 读取到的字符串或默认值
     */
    fun getString(prefName: String?, key: String, defaultValue: String): String {
        // The platform return type is nullable, so the elvis guarantees a non-null result.
        return getPrefs(prefName).getString(key, defaultValue) ?: defaultValue
    }

    /**
     * 读取Set<String>集合
     * @param prefName SP文件名
     * @param key 存储键
     * @param defaultValue 键不存在时的默认值
     * @return 读取到的Set<String>集合或默认值
     */
    fun getStringSet(prefName: String?, key: String, defaultValue: Set<String>): Set<String> {
        return getPrefs(prefName).getStringSet(key, defaultValue) ?: defaultValue
    }

    /**
     * 读取整型数据
     * @param prefName SP文件名
     * @param key 存储键
     * @param defaultValue 键不存在时的默认值
     * @return 读取到的整型值或默认值
     */
    fun getInt(prefName: String?, key: String, defaultValue: Int): Int {
        // If the key was stored with a different type, the platform getter throws
        // ClassCastException.
        return getPrefs(prefName).getInt(key, defaultValue)
    }

    /**
     * 读取布尔型数据
     * @param prefName SP文件名
     * @param key 存储键
     * @param defaultValue 键不存在时的默认值
     * @return 读取到的布尔值或默认值
     */
    fun getBoolean(prefName: String?, key: String, defaultValue: Boolean): Boolean {
        return getPrefs(prefName).getBoolean(key, defaultValue)
    }

    /**
     * 读取长整型数据
     * @param prefName SP文件名
     * @param key 存储键
     * @param defaultValue 键不存在时的默认值
     * @return 读取到的长整型值或默认值
     */
    fun getLong(prefName: String?, key: String, defaultValue: Long): Long {
        return getPrefs(prefName).getLong(key, defaultValue)
    }

    /**
     * 读取浮点型数据
     * @param prefName SP文件名
     * @param key 存储键
     * @param defaultValue 键不存在时的默认值
     * @return 读取到的浮点型值或默认值
     */
    fun getFloat(prefName: String?, key: String, defaultValue: Float): Float {
        return getPrefs(prefName).getFloat(key, defaultValue)
    }

    // ---------------------- 实用工具方法 ----------------------
    /**
     * 移除指定键的存储
     * @param prefName SP文件名
     * @param key 要移除的存储键
     */
    fun remove(prefName: String?, key: String) {
        getEditor(prefName).remove(key).apply()
    }

    /**
     * 清空指定SP文件的所有数据
     * @param prefName SP文件名
     */
    fun clear(prefName: String?) {
        // Removes every key in this one file only. Other files are untouched.
        getEditor(prefName).clear().apply()
    }

    /**
     * 判断指定SP文件中是否存在某个键
     * @param prefName SP文件名
     * @param key 要查询的键
     * @return 存在返回true，否则false
     */
    fun contains(prefName: String?, key: String): Boolean {
        return getPrefs(prefName).contains(key)
    }

    /**
     * 检查工具类是否已初始化
     */
    private fun checkInitialized() {
        // Every read and write passes through here, so use before init throws instead of returning
        // defaults.
        if (appContext == null) {
            throw IllegalStateException("SharedPrefsUtil must be initialized with a Context before use")
        }
    }
}
