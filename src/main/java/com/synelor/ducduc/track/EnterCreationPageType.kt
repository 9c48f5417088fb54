/*
 * Lists the two entry points into the creation page used in reports.
 */
package com.synelor.ducduc.track

/**
 * 进入创作页的入口；上报时发送常量名（enter_from）。
 */
enum class EnterCreationPageType {
    MAIN_BUTTON,
    BRAINSTORM_BUTTON,
}
