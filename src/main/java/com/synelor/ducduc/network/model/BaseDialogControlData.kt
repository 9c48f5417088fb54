/*
 * Header fields shared by every dialog-control item, where code falls back to a value derived from
 * the subclass when nothing stored one.
 */
package com.synelor.ducduc.network.model

/**
 * 弹窗控制数据（AppApi.getDialogControlInfo）的基类，子类由 code 决定（见 DialogControlFactory）。
 * 已知子类的 code 由类型得出；其他 code（UnknownControl）由解析时写入。这几项不随子类的 JSON 读写。
 */
abstract class BaseDialogControlData {
    /**
     * Example: a parsed DailyCheckinControl has a null field, so code reads daily_checkin; for
     * UnknownControl it is whatever the fallback adapter set.
     */
    @Transient
    var code: String? = null
        get() = field ?: when (this) {
            is SystemMessageControl -> "system"
            is DailyCheckinControl -> "daily_checkin"
            is VersionUpdateControl -> "version_update"
            is ProfileEditControl -> "profile_edit"
            else -> null
        }

    @Transient
    var uid: String? = null

    @Transient
    var priority: Int? = null

    @Transient
    var period: String? = null
}
