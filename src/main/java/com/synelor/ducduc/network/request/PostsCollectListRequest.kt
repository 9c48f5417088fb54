package com.synelor.ducduc.network.request

/**
 * 收藏分页请求（旧接口）。现有代码只把它作为类型传给接口，没有构造或读取任何字段，所以这里没有字段。
 */
class PostsCollectListRequest
