package com.synelor.ducduc.domain

/**
 * 画板的生成方式：GLOBAL 整图生成，LOCAL 局部重绘，FREE 自由涂鸦。value 为接口里的 generation_status。
 */
enum class GenerateStatus(val value: Int) {
    GLOBAL(0),
    LOCAL(1),
    FREE(2);

    companion object {
        fun fromValue(value: Int): GenerateStatus? = entries.firstOrNull { it.value == value }
    }
}
