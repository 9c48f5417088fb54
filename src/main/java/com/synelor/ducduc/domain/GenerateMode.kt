package com.synelor.ducduc.domain

/**
 * 画板生图质量：FAST 快速，UPSCALE 精细。value 为接口里的 mode。
 */
enum class GenerateMode(val value: String) {
    FAST("fast"),
    UPSCALE("upscale"),
}
