/*
 * Defines the template screen's two tabs, each pairing a title string resource with a string
 * value.
 */
package com.synelor.ducduc.ui.screens.template

import androidx.annotation.StringRes
import com.synelor.ducduc.R

sealed class TemplateTabItem(@StringRes val title: Int, val value: String) {
    object Hotest : TemplateTabItem(R.string.template_aggregate_hotest, "hotest")
    object Latest : TemplateTabItem(R.string.template_aggregate_latest, "latest")
}
