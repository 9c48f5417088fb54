/*
 * Message categories, each paired with a lowercase string value.
 */
package com.synelor.ducduc.track

enum class MessageType(val value: String) {
    Like("like"),
    Comment("comment"),
    Follow("follow"),
    System("system");
}
