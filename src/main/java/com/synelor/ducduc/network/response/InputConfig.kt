package com.synelor.ducduc.network.response

/**
 * 表单组件的输入配置与 TemplateFormComponent.input 同形（可接受的输入类型列表）。
 */
typealias InputConfig = TemplateInputConfig
