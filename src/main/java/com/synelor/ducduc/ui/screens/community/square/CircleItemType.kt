/*
 * Display modes passed to the circle cell, info bar and post grid.
 */
package com.synelor.ducduc.ui.screens.community.square

enum class CircleItemType {
    Default,
    CircleDetail,
    CircleSelect,
    CircleSearch
}
