package com.synelor.ducduc.ui.components.common

/** 素材树上哪一类素材显示锁标：模板素材、输入素材，或都不锁 */
enum class LockType {
    Template,
    Input,
    Unlock,
}
