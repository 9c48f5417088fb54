package com.synelor.ducduc.network.response

/**
 * 收藏分页（旧接口）。现有代码没有读取它的任何字段，所以这里没有字段；Moshi 解析时跳过全部键。
 */
class PostsCollectListResponse
