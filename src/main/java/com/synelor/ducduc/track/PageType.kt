/*
 * Page kinds, each paired with a snake_case string value, for example circle_detail for
 * CircleDetail.
 */
package com.synelor.ducduc.track

enum class PageType(val value: String) {
    Discover("discover"),
    CircleDetail("circle_detail"),
    TopicDetail("topic_detail"),
    Profile("profile"),
    MessageList("message_list"),
    PostDetail("post_detail"), MediaDetail("media_detail"),
    Publisher("publisher"),
    Other("other");
}
