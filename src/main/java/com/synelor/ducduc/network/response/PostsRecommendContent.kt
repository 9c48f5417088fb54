package com.synelor.ducduc.network.response

/**
 * 推荐流条目 content 的公共类型：帖子、话题、横幅、圈子推荐、图集等都实现它，
 * PostsRecommendItem 按 type 取出具体内容。
 */
interface PostsRecommendContent
