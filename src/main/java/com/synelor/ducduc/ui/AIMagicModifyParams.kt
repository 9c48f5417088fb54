/*
 * Declares the three ways of reopening AI magic from an existing work, and the parameters carried
 * when it opens.
 */
package com.synelor.ducduc.ui

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.PostElement

/** 从已有作品进入 AI 魔法页的方式 */
enum class AIMagicModifyType {
    /** 修改生成结果：只保留结果图作为素材 */
    Modify_Result,

    /** 生成失败后重新制作 */
    Error_Remake,

    /** 做同款 */
    Do_TheSame,
}

/**
 * 打开 AI 魔法页时携带的修改参数。
 */
data class AIMagicModifyParams(
    val templateId: String,
    val modifyType: AIMagicModifyType,
    val postElement: PostElement?,
    val postModel: PostModel?,
) {
    /**
     * type and post are read-only aliases that return modifyType and postModel unchanged.
     */
    val type: AIMagicModifyType
        get() = modifyType

    val post: PostModel?
        get() = postModel
}
