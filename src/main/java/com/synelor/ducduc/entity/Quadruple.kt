package com.synelor.ducduc.entity

/** 四元组，同 Pair / Triple，可解构为 (first, second, third, fourth) */
data class Quadruple<out A, out B, out C, out D>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
) {
    override fun toString(): String = "($first, $second, $third, $fourth)"
}
