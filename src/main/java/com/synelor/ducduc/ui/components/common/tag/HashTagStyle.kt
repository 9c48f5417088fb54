/*
 * These are the visual variants that HashTagList takes as its style.
 */
package com.synelor.ducduc.ui.components.common.tag

enum class HashTagStyle {
    Normal,
    White,
    Gray,
    TransparentWithBorder
}
