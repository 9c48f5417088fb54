/*
 * Defines the fixed set of screen identifiers, one constant for each destination.
 */
package com.synelor.ducduc.ui

/**
 * Each constant's ordinal follows its place in the list, so reordering entries changes those
 * ordinal values.
 */
enum class Screen {
    DEVTOOL,
    HOME,
    LOGIN,
    UserInfo,
    DRAW,
    PHONE_LOGIN,
    Message,
    COMMUNITY,
    INSPIRATION,
    Profile,
    WebView,
    Follow,
    InteractMessages,
    ActivityLanding,
    Recommend,
    SEARCH,
    TASK,
    CURRENCY,
    POSTDETAIL,
    AIMagic,
    POST_PUBLISH,
    TEMPLATE,
    CIRCLEDETAIL,
    CIRCLEINTRODUCE,
    TOPICDETAIL,
    TOPICEDIT,
    CREATE_TOPIC,
    USER_GUIDE,
    UPDATE_USER_AVATAR,
    SYSTEM_MESSAGE
}
