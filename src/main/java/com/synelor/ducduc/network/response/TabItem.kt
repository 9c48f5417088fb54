package com.synelor.ducduc.network.response

/**
 * 推荐、圈子广场与素材库的动态标签与模板标签同形：code、label、pull_type、default_tab。
 */
typealias TabItem = TemplateTab
