package com.synelor.ducduc.utils

import androidx.compose.ui.graphics.Color
import com.synelor.ducduc.config.EnvironmentConfig
import java.util.UUID
import kotlin.random.Random

private const val WAN = 10_000L
private const val YI = 100_000_000L
private const val THOUSAND = 1_000L
private const val MILLION = 1_000_000L
private const val BILLION = 1_000_000_000L

/**
 * 数量缩写：国内版满一万显示"1.2万"、满一亿显示"1.2亿"；海外版满一千显示"1.2K"，
 * 依次为 M、B。保留一位小数并向下取整（19999 → 1.9万），小数为 0 时省略（20000 → 2万）。
 * null 按 0 处理，阈值以下原样显示。
 */
fun formatNumberWithUnit(number: Number?, isOversea: Boolean = EnvironmentConfig.isOversea()): String {
    val value = number?.toLong() ?: 0L
    val abs = kotlin.math.abs(value)
    val sign = if (value < 0) "-" else ""
    val (unitValue, unit) = if (isOversea) {
        when {
            abs >= BILLION -> BILLION to "B"
            abs >= MILLION -> MILLION to "M"
            abs >= THOUSAND -> THOUSAND to "K"
            else -> return value.toString()
        }
    } else {
        when {
            abs >= YI -> YI to "亿"
            abs >= WAN -> WAN to "万"
            else -> return value.toString()
        }
    }
    // One decimal place, truncated: tenths = floor(abs * 10 / unit).
    val tenths = abs * 10 / unitValue
    val whole = tenths / 10
    val fraction = tenths % 10
    return if (fraction == 0L) "$sign$whole$unit" else "$sign$whole.$fraction$unit"
}

/** 扩展写法，同 formatNumberWithUnit(number, isOversea) */
@JvmName("formatNumberWithUnitExt")
fun Number?.formatNumberWithUnit(isOversea: Boolean = EnvironmentConfig.isOversea()): String =
    formatNumberWithUnit(this, isOversea)

/** 按当前版本（国内 / 海外）的单位缩写数量 */
fun formatNumber(number: Number): String = formatNumberWithUnit(number, EnvironmentConfig.isOversea())

fun getUUID(): String = UUID.randomUUID().toString()

/** 随机的非负整数，用作生图种子 */
val randomInt: Int
    get() = Random.nextInt(0, Int.MAX_VALUE)

private val VIDEO_EXTENSIONS = setOf("mp4", "mov", "m4v", "3gp", "webm", "mkv", "avi", "m3u8", "ts")

/** 按地址的扩展名（忽略查询参数）判断是否为视频 */
fun isVideo(url: String?): Boolean {
    if (url.isNullOrBlank()) return false
    val path = url.substringBefore('?').substringBefore('#')
    val extension = path.substringAfterLast('/').substringAfterLast('.', "").lowercase()
    return extension in VIDEO_EXTENSIONS
}

/**
 * 解析 "#RRGGBB" / "#AARRGGBB"（可省略 #）等颜色字符串，返回 0xAARRGGBB 形式的 Long，
 * 可直接传给 Compose 的 Color(Long)；无法解析时返回 null。
 */
fun String.toColorIntOrNull(): Long? {
    val text = trim()
    if (text.isEmpty()) return null
    val normalized = if (text.startsWith("#")) text else "#$text"
    return try {
        android.graphics.Color.parseColor(normalized).toLong() and 0xFFFFFFFFL
    } catch (e: IllegalArgumentException) {
        null
    }
}

/** 颜色字符串转 Compose 颜色，无法解析时返回 null */
@JvmName("toComposeColorExt")
fun String.toComposeColor(): Color? = toColorIntOrNull()?.let { Color(it) }

/** 同 String.toComposeColor()，函数调用写法 */
fun toComposeColor(colorString: String): Color? = colorString.toComposeColor()
