/*
 * Lists the type strings that HashTag compares against, each with a Chinese label, and looks
 * entries up by string.
 */
package com.synelor.ducduc.network.response

enum class HashTagType(val value: String, val desc: String) {
    TEMPLATE("template", "模板"),
    CIRCLE("circle", "圈子"),
    TOPIC("topic", "话题"),
    MEME("meme", "梗话题");


    override fun toString(): String = value

    companion object {
        @JvmStatic
        fun fromString(value: String?): HashTagType? {
            // The match ignores case; null or unknown strings give null.
            return values().find { it.value.equals(value, ignoreCase = true) }
        }
    }
}
