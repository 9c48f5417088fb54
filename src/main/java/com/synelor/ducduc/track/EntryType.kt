/*
 * Entry-point kinds, each paired with a lowercase string value.
 */
package com.synelor.ducduc.track

enum class EntryType(val value: String) {
    BottomBar("bottom_bar"),
    InApp("in_app"),
    Push("push"),
    DeepLik("deep_link"),
    Other("other");
}
