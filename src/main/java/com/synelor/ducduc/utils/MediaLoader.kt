/*
 * Turns media paths from the server into loadable addresses: blank input gives an empty string, a
 * scheme address or an absolute path is returned unchanged, and any other path is appended to
 * urlPrefix.
 */
package com.synelor.ducduc.utils

import com.synelor.ducduc.urlPrefix

/**
 * 媒体地址格式化：服务端返回的是相对资源路径（如 ducduc/resource/...），
 * 加上环境配置里的资源前缀后才能加载；已是完整地址或本地地址的原样返回。
 */
object MediaLoader {
    private val schemePattern = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://")

    /**
     * @param path 资源路径或完整地址；空串返回空串（加载器显示占位图）
     * @param mediaType image / gif / video。资源服务按同一前缀提供各类文件，地址与类型无关
     */
    @Suppress("UNUSED_PARAMETER")
    fun formatMediaUrl(path: String, mediaType: String): String {
        if (path.isBlank()) return ""
        if (isAbsolute(path)) return path
        return urlPrefix + path.trimStart('/')
    }

    fun formatImageUrl(path: String): String = formatMediaUrl(path, "image")

    /** 带 scheme 的地址（http、https、content、file、android.resource……）或本地绝对路径 */
    private fun isAbsolute(path: String): Boolean =
        path.startsWith("/") || schemePattern.containsMatchIn(path)
}
