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

    // The routes below are registered in AppNavHost as written here, query arguments included.
    object Template : NavigationItem("TEMPLATE?tid={tid}")                        // 模板详情
    object ActivityYO : NavigationItem("activity?code={code}&stageId={stageId}")  // 活动分享
    object EditProfile : NavigationItem("edit_profile")                           // 编辑资料
    object ImageCrop : NavigationItem("image_crop?uri={uri}&type={type}")         // 头像/背景裁剪
    object Settings : NavigationItem("settings")                                  // 设置
    object TeenMode : NavigationItem("teen_mode")                                 // 青少年模式
    object AccountSecurity : NavigationItem("account_security")                   // 账号与安全
    object LanguageSetting : NavigationItem("language_setting")                   // 语言设置
    object NotificationSettings : NavigationItem("notification_settings")         // 通知设置
    object ContactUs : NavigationItem("contact_us")                               // 联系我们
    object AboutWIL : NavigationItem("about")                                     // 关于
    object BackgroundPreview : NavigationItem("background_preview")               // 背景图预览
    object BackgroundCrop : NavigationItem("background_crop?uri={uri}")           // 背景图裁剪
    object Freestyle : NavigationItem("freestyle?ratio={ratio}&draft={draft}")    // 画板 - 自由画
    /**
     * AlbumArt, LineArt, Doodle and InPaint each have two routes in AppNavHost (with draft or with
     * uri), so the route here is only the shared path before the "?".
     */
    object AlbumArt : NavigationItem("album_art")                                 // 画板 - 相册画
    object LineArt : NavigationItem("line_art")                                   // 画板 - 线稿
    object Doodle : NavigationItem("doodle")                                      // 画板 - 涂鸦
    object InPaint : NavigationItem("inpaint")                                    // 画板 - 局部重绘
    object Publish : NavigationItem("publish?magic={magic}")                      // 发布作品
    object PublishCrop : NavigationItem("publish_crop?uri={uri}")                 // 发布 - 图片裁剪
    object ImagePreview : NavigationItem("general_image_preview?user={user}&url={url}&cap={cap}") // 图片预览
    object DrawImageCrop : NavigationItem("draw_image_crop?uri={uri}")            // 画板 - 图片裁剪
    object Sticker : NavigationItem("sticker")                                    // 画板 - 贴纸
    object TextEditor : NavigationItem("text_editor")                             // 画板 - 文字
    object ModeSelection : NavigationItem("mode_select")                          // 创作模式选择
    object BlackAccountList : NavigationItem("black_account_list")                // 黑名单

    // Callers build routes as "${NavigationItem.TEMPLATE}?tid=..." and NavigationItem.TEMPLATE.toString().
    override fun toString(): String = route
}
