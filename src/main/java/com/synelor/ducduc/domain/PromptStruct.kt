package com.synelor.ducduc.domain

import com.synelor.ducduc.network.model.PromptStructModel

/**
 * 帖子内容里的 prompt_struct 与画板的 PromptStructModel 同形（prompts 列表）。
 */
typealias PromptStruct = PromptStructModel
