package com.synelor.ducduc.network.model

/**
 * Sts 中的临时密钥。现有代码没有读取它的任何字段，所以这里没有字段；Moshi 解析时跳过全部键。
 */
class Credentials
