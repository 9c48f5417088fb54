package com.synelor.ducduc.ui.screens.magicpublish.dialog

import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.response.Template

/**
 * User try to generate a post.
 */
data class GenerateTask(
    val originPost: PostModel?,
    val tempalte: Template,
    val prompt: String,
    val references: List<String>,
)
