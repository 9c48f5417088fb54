package com.synelor.ducduc.network.model

/**
 * 作品的 like_detail 与帖子的同形。
 */
typealias LikeDetail = LikeDetailItem
