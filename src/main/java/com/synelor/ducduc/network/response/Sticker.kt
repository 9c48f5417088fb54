package com.synelor.ducduc.network.response

/**
 * 贴纸就是它的资源路径：同一字符串用作图片地址并在点击时作为路径传出。
 */
typealias Sticker = String
