package com.synelor.ducduc.network.request

/**
 * 模板发布时 form_input 的一项，与生成请求的表单项同形：input_type 与 input_value。
 */
typealias ConjureFormInputValueItem = FusionReference
