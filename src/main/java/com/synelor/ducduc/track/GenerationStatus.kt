/*
 * Lists the three board generation modes, reported by constant name.
 */
package com.synelor.ducduc.track

/**
 * 画板的生成模式；上报时发送常量名（generation_status）。
 */
enum class GenerationStatus {
    Drawing,
    Inpainting,
    FreeHand,
}
