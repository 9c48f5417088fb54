package com.synelor.ducduc.ui.screens.magicpublish

/**
 * 模板表单里一个组件的输入：[inputType] 为 image / video / text，
 * [inputValue] 为远程路径或文字（String）、本地文件（Uri），未填时为 null；
 * [relatedId] 为该输入关联的帖子 ID。
 */
data class InputValue(
    val inputType: String,
    val inputValue: Any?,
    val relatedId: String = ""
)
