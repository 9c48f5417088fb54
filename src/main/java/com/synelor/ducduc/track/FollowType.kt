/*
 * Kinds of follow target, each paired with a lowercase string value.
 */
package com.synelor.ducduc.track

enum class FollowType(val value: String) {
    User("user"), Circle("circle"),Topic("topic")
}
