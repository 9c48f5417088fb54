/*
 * A three-value enum; every check-in cell takes exactly one of them.
 */
package com.synelor.ducduc.ui.components.checkin

/**
 * 签到格子的状态：已领取、今天（待签到）、以后的日子。
 */
enum class CheckDayType {
    Received,
    Today,
    Normal
}
