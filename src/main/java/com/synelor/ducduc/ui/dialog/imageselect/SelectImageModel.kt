package com.synelor.ducduc.ui.dialog.imageselect

import android.net.Uri
import com.synelor.ducduc.network.response.PostElement

/**
 * 图片列表项：[id] 数据 ID；
 * [type] 类型，[localUri] 本地内容 URI，[path] 图像路径，
 * [postElement] 关联的 PostElement，
 * [isAi] 是否 AI 生图，[isLocalImage] 是否本地图像，[UDID] 唯一标识。
 */
data class SelectImageModel(
    val id: String,
    var type: String? = null,
    var localUri: Uri? = null, // 本地图像 URI / Local image URI
    var path: String? = null, // 图像路径 / Image path
    var postElement: PostElement? = null,
    var isAi: Boolean = false,
    var isLocalImage: Boolean = true, // 是否为本地图像 / Whether this is a local image
    var UDID: Long = System.nanoTime(),
)
