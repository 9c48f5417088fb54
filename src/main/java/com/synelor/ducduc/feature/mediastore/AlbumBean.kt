/*
 * One album of local media; the defaults make an empty AlbumBean mean all albums of all types.
 */
package com.synelor.ducduc.feature.mediastore

import android.net.Uri
import com.synelor.ducduc.MediaType

/**
 * 相册（本地媒体所在目录）。albumPath 为空表示"全部"，coverUri / coverType 为最新一个文件，
 * mediaType 为相册的媒体类型名（MediaType.typeName）。
 */
data class AlbumBean(
    val albumPath: String = "",
    val albumName: String = "",
    val count: Int = 0,
    val coverUri: Uri? = null,
    val coverType: String? = null,
    val mediaType: String = MediaType.ALL.typeName,
) {
    /**
     * Returns mediaType under a second name.
     */
    val typeName: String
        get() = mediaType
}
