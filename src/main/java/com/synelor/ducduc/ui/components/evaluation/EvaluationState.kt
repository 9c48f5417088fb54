/*
 * Holds one labelled, coloured evaluation entry, and valueOrZero reads a missing value as 0.
 */
package com.synelor.ducduc.ui.components.evaluation

import androidx.compose.ui.graphics.Color

data class EvaluationState(
    val label: String,
    val key: String,
    val value: Int?,
    val color: Color,
    val drawableRes: Int
) {
    val valueOrZero: Int get() = value ?: 0
}
