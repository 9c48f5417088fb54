package com.synelor.ducduc.utils

/** 分数（如画布比例 3/4）：numerator 为分子，denominator 为分母 */
data class Fraction(val numerator: Int, val denominator: Int) {
    override fun toString(): String = "$numerator/$denominator"
}
