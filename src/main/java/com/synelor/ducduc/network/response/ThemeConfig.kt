package com.synelor.ducduc.network.response

/**
 * 话题/标签的主题配置。现有代码没有读取它的任何字段，所以这里没有字段；Moshi 解析时跳过全部键。
 */
class ThemeConfig
