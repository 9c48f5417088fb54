@file:JvmName("CircleDetailViewModelKt")

package com.synelor.ducduc.ui.screens.community.detail

/**
 * Top-level value, exposed to Java through the CircleDetailViewModelKt class named above.
 */
val ids: List<String> = listOf(
    "profile_original",
    "collect",
    "profile_draft",
    "activity_draft"
)
