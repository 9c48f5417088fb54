package com.synelor.ducduc.utils

import android.net.Uri

/**
 * 相册里的一个媒体文件（MediaStore 查询结果）：fileUri 为 content Uri，thumbPath 为文件路径
 * （同时作为选图列表的 id），type 为 image / gif / video，albumPath 为所在目录，dateAdded 为加入时间（秒）。
 */
data class LocalFileBean(
    val fileUri: Uri,
    val thumbPath: String,
    val type: String,
    val albumPath: String,
    val albumName: String,
    val dateAdded: Long,
)
