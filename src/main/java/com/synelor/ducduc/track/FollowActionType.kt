/*
 * Follow-related action kinds, each paired with a lowercase string value.
 */
package com.synelor.ducduc.track

enum class FollowActionType(val value: String) {
    Follow("follow"),Join("join"), UnFollow("unfollow"), Leave("leave")
}
