package com.synelor.ducduc.network.response

/**
 * 模板生成模式的一个选项（只用到选项个数）。现有代码没有读取它的任何字段，所以这里没有字段；Moshi 解析时跳过全部键。
 */
class GenerateOption
