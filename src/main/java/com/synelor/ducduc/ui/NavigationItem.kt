package com.synelor.ducduc.ui

/**
 * Each route string is a destination key, so every object needs a distinct string; casing is
 * mixed, so copy each string exactly.
 */
sealed class NavigationItem(val route: String) {
    // Home主页面
    object Home : NavigationItem("HOME")
    object Recommend : NavigationItem("Recommend") // 推荐
    object UpdateUserAvatar : NavigationItem("UPDATE_USER_AVATAR")
    object Login : NavigationItem("LOGIN")
    object PhoneLogin : NavigationItem("PHONE_LOGIN")
    object UserInfo : NavigationItem("UserInfo")         // 个人信息

    object Community : NavigationItem("COMMUNITY") // 社区
    object TopicDetail : NavigationItem("TOPICDETAIL")    // 社区 - 某话题详情
    object TEMPLATE : NavigationItem("TEMPLATE")          // 社区 - 模板
    object DevTool : NavigationItem("DEVTOOL")            // 社区 - 工具
    object ActivityLanding : NavigationItem("ActivityLanding") // 社区 - 某活动详情
    object AIMagic : NavigationItem("AIMagic")            // 社区 - AI魔法
    object Draw : NavigationItem("DRAW")                  // 社区 - 绘画

    object PostDetail : NavigationItem("POSTDETAIL")      // 社区 - 某帖子详情
    // Circle 简介
    object CircleIntroduce : NavigationItem("CIRCLEINTRODUCE")      // 圈子 - 简介
    // Circle detail
    object CircleDetail : NavigationItem("CIRCLEDETAIL")    // 圈子 - 某圈子详情
    object CreateTopic : NavigationItem("CREATE_TOPIC")            //社区 - 创建话题
    object TopicEdit : NavigationItem("TOPICEDIT")                 //社区 - 话题编辑
    object Inspiration : NavigationItem("INSPIRATION")              //社区 - 灵感
    /**
     * Holds an {albumId} placeholder, so navigate to a filled-in path such as ALBUM_DETAIL/42
     * rather than this string as is.
     */
    object AlbumDetail : NavigationItem("ALBUM_DETAIL/{albumId}") // 社区 - 专辑详情
    object Search : NavigationItem("SEARCH")                              // 社区 - 搜索
    object Task : NavigationItem("TASK")                  // 社区 - 任务
    object Currency : NavigationItem("CURRENCY")          // 社区 - 货币相关
    object PostPublish : NavigationItem("POST_PUBLISH")   // 发布帖子
    /**
     * Community, Message, Profile and Recommend are also the targets of the bottom tabs in
     * NavItem.
     */
    object Message : NavigationItem("Message")            // 消息
    object Follow : NavigationItem("Follow")
    object InteractMessages : NavigationItem("InteractMessages") // 互动消息
    object SystemMessage : NavigationItem("SYSTEM_MESSAGE")    // 系统消息
    object UserGuide: NavigationItem("USER_GUIDE")     // 用户指南
    object Profile : NavigationItem("Profile")            // 我的
    object WebView: NavigationItem("WebView")          // 网页
}
