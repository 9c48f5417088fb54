package com.synelor.ducduc.ui.components.common

/** 素材图是铺满格子（FULL）还是留白缩小显示（NOFULL） */
enum class FillType {
    FULL,
    NOFULL,
}
