package com.synelor.ducduc.network.model

import com.synelor.ducduc.domain.Album

/**
 * 专辑接口返回的就是 domain.Album（album_id、tags 等）。
 */
typealias AlbumModel = Album
