/*
 * Compares Build manufacturer and brand in lowercase against three names; a null field becomes
 * empty and never matches.
 */
package com.synelor.ducduc.utils

import android.os.Build

/** 手机厂商判断 */
object ManufactureUtils {

    /** OPPO 及同一系统（ColorOS）的 realme、OnePlus 机型 */
    fun isOppo(): Boolean {
        val names = listOf(Build.MANUFACTURER, Build.BRAND).map { it.orEmpty().lowercase() }
        return names.any { it == "oppo" || it == "realme" || it == "oneplus" }
    }
}
