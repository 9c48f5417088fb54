/*
 * Builds Fraction values from integers, or from "n/d" or whole-number strings. Text that is not an
 * integer makes toInt throw NumberFormatException.
 */
package com.synelor.ducduc.utils

fun Int.toFraction(): Fraction {
    return Fraction(this, 1)
}

fun String.toFraction(): Fraction {
    return if (this.contains("/")) {
        val parts = this.split("/").map { it.trim() }
        val n = parts[0].toInt()
        val d = parts[1].toInt()
        Fraction(n, d)
    } else {
        val whole  = this.toInt()
        Fraction(whole,1)
    }
}
