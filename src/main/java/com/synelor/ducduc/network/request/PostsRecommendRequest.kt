package com.synelor.ducduc.network.request

/**
 * 旧推荐接口与 v2 使用同一请求体。
 */
typealias PostsRecommendRequest = PostsRecommendRequestV2
