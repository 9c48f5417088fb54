package com.synelor.ducduc.ui.components.common

/** 组件尺寸档位 */
enum class SizeType {
    Xsmall,
    Small,
    Big,
}
