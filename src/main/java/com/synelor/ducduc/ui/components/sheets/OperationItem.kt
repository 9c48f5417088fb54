/*
 * Value holder for one operation: id, icon and string resources, extra data.
 */
package com.synelor.ducduc.ui.components.sheets

data class OperationItem(
    val id: String?,
    val iconRes: Int,
    val stringRes: Int,
    val optString: String,
    val optType: String,
    val extData: Any? = null
)
