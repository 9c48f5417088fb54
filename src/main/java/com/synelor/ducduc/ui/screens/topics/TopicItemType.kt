/*
 * Lists four kinds a topic item can take.
 */
package com.synelor.ducduc.ui.screens.topics

enum class TopicItemType {
    Default,
    TopicDetail,
    HotSearch,
    Recommend
}
