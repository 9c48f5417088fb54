package com.synelor.ducduc.ui.screens.main

/**
 * 一次深链跳转的目标：type 为 home / user / template / post / topic / circle / rabbit_task 等，
 * id 为对象 id，contextId 为推送消息 id（有它时先取推送消息再跳转）。
 */
data class NavigateTarget(
    val type: String,
    val id: String?,
    val contextId: String? = null,
)
