package com.synelor.ducduc.network.response

/**
 * Extension function to check if the given template ID matches the current TemplateInfo
 * Returns true if the ID matches the main uid or any alternative
 *
 * @param tid The template ID to check
 * @return true if the ID matches this TemplateInfo
 */
fun TemplateInfo.isSameTemplate(tid: String?): Boolean {
    // A null id never matches. A null alternatives list counts as no match.
    if (tid == null) return false
    return tid == uid || alternatives?.contains(tid) == true
}
