/*
 * Builds analytics events for the app and passes them to the AppLog SDK. InitReport configures and
 * starts AppLog. Every report function then fills a JSONObject with parameters and hands it, with
 * a fixed event name, to sendEvent, which logs it and forwards it to AppLog.onEventV3. Shared
 * helpers copy model fields into the caller's JSONObject, mostly skipping null fields. Because
 * JSONObject.put replaces an existing key, the order in which a function writes its own keys and
 * calls helpers decides which value is kept.
 */
package com.synelor.ducduc.track

import android.content.Context
import android.util.Log
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig
import com.bytedance.applog.encryptor.EncryptorUtil
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.UserModel
import com.synelor.ducduc.network.response.ActivityNotificationResponse
import com.synelor.ducduc.network.response.PlayContent
import com.synelor.ducduc.network.response.UserInfo
import com.synelor.ducduc.ui.screens.post.IPostModel
import org.json.JSONException
import org.json.JSONObject

/**
 * Sets up AppLog with an app id, the channel name "app-android", an encryptor, an upload domain,
 * A/B testing, auto start, a fixed version string and crash tracking, then calls AppLog.init with
 * the given context. Events sent later through sendEvent go to the AppLog instance set up here.
 */
fun InitReport(context: Context) {
    val config = InitConfig("YOUR_APPLOG_APP_ID", "app-android")
    // The encryptor callback receives a byte array and a length and returns whatever
    // EncryptorUtil.encrypt produces for them.
    config.setEncryptor { data, length -> EncryptorUtil.encrypt(data, length) }
    config.setUriConfig(UriConfig.createByDomain("https://gator.volces.com", null))
    config.setAbEnable(true)
    config.setAutoStart(true)
    // The version AppLog receives is this literal string; it is not read from the build here.
    config.setVersion("1.0.1")
    config.setTrackCrashType(1);
    AppLog.init(context, config)
}

/**
 * Every event in this file passes through here. The name and the full params JSON are written to
 * logcat at debug level under the tag "ReportManager" before AppLog.onEventV3 is called. Free text
 * such as titles, prompts and post text therefore appears in the debug log too.
 */
fun sendEvent(eventName: String, params: JSONObject) {
    Log.d("ReportManager", "sendEvent=${eventName}  ${params}")
    AppLog.onEventV3(eventName, params)
}

// 点赞更新
fun ReportLikeUpdate(update: PostModel?, index: Int, likeType: String) {
    // Feed variant of like_update: index goes to feed_depth. The remix-menu overload further down
    // sends the same event name with remix_menu_depth, comment_number and time_browsing instead,
    // so like_update arrives in two shapes. A JSONException from these puts skips sendEvent.
    // fillUpdateInfo catches its own exceptions, so a failure inside it never reaches this catch.
    try {
        val params = JSONObject().apply {
            put("feed_depth", index)
            put("like_type", likeType)
        }
        // 使用辅助函数填充更新信息
        fillUpdateInfo(params, update)
        sendEvent("like_update", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

/**
 * This function has no try/catch, and neither do the other lowercase builders down to
 * reportPostDetailPage. Any JSONException thrown by put here reaches the caller instead of being
 * printed.
 */
fun reportGenerateButton(page: String, action: String) {
    val params = JSONObject().apply {
        put("page", page)
        put("action", action)
    }
    sendEvent("click_generate_button", params)
}

// 进入元素详情页
fun reportElementDetailPage(elementId: String) {
    // The event carries only element_id.
    val params = JSONObject().apply {
        put("element_id", elementId)
    }
    sendEvent("enter_element_detail_page", params)
}

/**
 * template_id is added only when templateId is neither null nor empty. The default "" therefore
 * leaves it out, and so does an explicit null.
 */
fun reportShowIngredient(elementId: String, elementType: String, materialCount: Int, templateId: String? = "") {
    val params = JSONObject().apply {
        put("element_id", elementId)
        put("element_type", elementType)
        put("material_count", materialCount)
        if (!templateId.isNullOrEmpty()) {
            put("template_id", templateId)
        }
    }
    sendEvent("show_ingredient", params)
}

// 展示帖子
fun reportShowPost(page: String, postId: String, tab: String? = "") {
    // tab is considered only when page is exactly "feed_page"; for any other page it is dropped.
    // With "feed_page" and a null tab, JSONObject.put with a null value writes no tab key. With
    // the default "", tab is written as an empty string.
    val params = JSONObject().apply {
        put("page", page)
        if (page == "feed_page") {
            put("tab", tab)
        }
        put("post_id", postId)
    }
    sendEvent("show_post", params)
}

// 点击帖子
fun reportClickPost(page: String, postId: String, tab: String? = "") {
    // Builds the same page, tab and post_id keys as reportShowPost under the rule that tab appears
    // only for "feed_page", but sends the event as "click_post".
    val params = JSONObject().apply {
        put("page", page)
        if (page == "feed_page") {
            put("tab", tab)
        }
        put("post_id", postId)
    }
    sendEvent("click_post", params)
}

// 点赞帖子
fun reportLikePost(postId: String, delete: Boolean) {
    // Liking and undoing a like share this event name and differ only in the delete flag the
    // caller passes.
    val params = JSONObject().apply {
        put("delete", delete)
        put("post_id", postId)
    }
    sendEvent("like_post", params)
}

// 收藏帖子
fun  reportCollectPost(postId: String, delete: Boolean) {
    // Same two keys as like_post, sent as collect_post.
    val params = JSONObject().apply {
        put("delete", delete)
        put("post_id", postId)
    }
    sendEvent("collect_post", params)
}

// 点击评论按钮
fun reportCommentButton(commentPostId: String, elementCount: Int, aiElementCount: Int) {
    // The counts are passed through unchanged. comment_post below writes the same three keys and
    // adds is_success.
    val params = JSONObject().apply {
        put("comment_post_id", commentPostId)
        put("element_count", elementCount)
        put("ai_element_count", aiElementCount)
    }
    sendEvent("click_comment_button", params)
}

// 评论帖子
@Throws(JSONException::class)
fun reportCommentPost(commentPostId: String, elementCount: Int, aiElementCount: Int, isSuccess: Boolean) {
    // The @Throws annotation only declares JSONException for Java callers. Kotlin callers are not
    // made to catch it, and nothing in this function catches it.
    val params = JSONObject().apply {
        put("comment_post_id", commentPostId)
        put("element_count", elementCount)
        put("ai_element_count", aiElementCount)
        put("is_success", isSuccess)
    }
    sendEvent("comment_post", params)
}

// 分享帖子
fun reportSharePost(shareChannel: String, postId: String) {
    // share_channel and post_id are written as given.
    val params = JSONObject().apply {
        put("share_channel", shareChannel)
        put("post_id", postId)
    }
    sendEvent("share_post", params)
}

// 分享元素
fun reportShareElement(shareChannel: String, elementId: String, elementType: String) {
    val params = JSONObject().apply {
        put("share_channel", shareChannel)
        put("element_id", elementId)
        put("element_type", elementType)
    }
    sendEvent("share_element", params)
}

// 分享用户
fun reportShareUser(shareChannel: String, userId: String) {
    // share_user is also sent by ReportShareUser(user, channel) further down. That builder uses a
    // channel key and the user's profile fields instead of share_channel and user_id.
    val params = JSONObject().apply {
        put("share_channel", shareChannel)
        put("user_id", userId)
    }
    sendEvent("share_user", params)
}

// 分享话题
fun reportShareTopic(shareChannel: String, topicId: String) {
    val params = JSONObject().apply {
        put("share_channel", shareChannel)
        put("topic_id", topicId)
    }
    sendEvent("share_topic", params)
}

/**
 * Sends click_tab with a tab string. ReportClickTab sends the same event name with only
 * feed_depth, so receivers see two shapes.
 */
fun reportClickRecommendTab(tab: String) {
    val params = JSONObject().apply {
        put("tab", tab)
    }
    sendEvent("click_tab", params)
}

/**
 * The file type is stored under the "tab" key, and the event is always named "upload_image"
 * whatever fileType holds. page defaults to "creation_page" when the caller leaves it out.
 */
fun reportUploadFile(fileType: String, pageType: String = "creation_page") {
    val params = JSONObject().apply {
        put("page", pageType)
        put("tab", fileType)
    }
    sendEvent("upload_image", params)
}

/**
 * Sends click_main_button with an empty parameter object.
 */
fun reportMainButton() {
    val params = JSONObject()
    sendEvent("click_main_button", params)
}

/**
 * clickType is reported under the key "action".
 */
fun reportCreationButton(clickType: String) {
    val params = JSONObject().apply {
        put("action", clickType)
    }
    sendEvent("click_creation_button", params)
}

/**
 * As with reportCommentPost, the annotation only declares JSONException for Java callers.
 * ReportClickPublishButton sends the same event name built from tool fields instead of these two
 * counts.
 */
@Throws(JSONException::class)
fun reportPublishButton(elementCount: Int, aiElementCount: Int) {
    val params = JSONObject().apply {
        put("element_count", elementCount)
        put("ai_element_count", aiElementCount)
    }
    sendEvent("click_publish_button", params)
}

/**
 * Writes the same two counts as click_publish_button and adds is_success.
 */
fun reportPublishPost(elementCount: Int, aiElementCount: Int, isSuccess: Boolean) {
    val params = JSONObject().apply {
        put("element_count", elementCount)
        put("ai_element_count", aiElementCount)
        put("is_success", isSuccess)
    }
    sendEvent("publish_post", params)
}

/**
 * enter_from holds value.name.
 */
fun ReportEnterCreationPage(value: EnterCreationPageType) {
    val params = JSONObject().apply {
        put("enter_from", value.name)
    }
    sendEvent("enter_creation_page", params)
}

/**
 * Sends enter_publish_page with an empty parameter object.
 */
fun reportPushPage() {
    val params = JSONObject()
    sendEvent("enter_publish_page", params)
}

fun reportPostDetailPage(postId: String) {
    // post_id is the only key.
    val params = JSONObject().apply {
        put("post_id", postId)
    }
    sendEvent("enter_post_detail_page", params)
}

/**
 * Feed variant of click_update: feed position and click origin, followed by the post fields from
 * fillUpdateInfo.
 */
fun ReportClickUpdate(update: PostModel?, index: Int, clickFrom: String) {
    try {
        val params = JSONObject().apply {
            put("feed_depth", index)
            put("click_from", clickFrom)
        }
        // 使用辅助函数填充更新信息
        fillUpdateInfo(params, update)
        sendEvent("click_update", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

/**
 * Section variant of click_remix_button. section_depth is written only when sectionIndex is
 * non-null. For example, index 3 with sectionIndex 1 gives feed_depth 3 and section_depth 1; index
 * 3 with null gives only feed_depth 3 and click_from.
 */
fun ReportRecommendSectionClickRemixButton(
    update: PostModel?,
    index: Int,
    clickFrom: String,
    sectionIndex: Int?
) {
    try {
        val params = JSONObject().apply {
            put("feed_depth", index)
            sectionIndex?.let {
                put("section_depth", sectionIndex)
            }
            put("click_from", clickFrom)
        }
        // 使用辅助函数填充更新信息
        fillUpdateInfo(params, update)
        sendEvent("click_remix_button", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

/**
 * click_remix_button has three builders: this feed one, the section one above and the remix-menu
 * one below. Only the last uses remix_menu_depth, comment_number and time_browsing instead of
 * feed_depth.
 */
fun ReportClickRemixButton(update: PostModel?, index: Int, clickFrom: String) {
    try {
        val params = JSONObject().apply {
            put("feed_depth", index)
            put("click_from", clickFrom)
        }
        // 使用辅助函数填充更新信息
        fillUpdateInfo(params, update)
        sendEvent("click_remix_button", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

// remix button + comment section
fun ReportClickRemixButton(
    update: PostModel?, index: Int, clickFrom: String, commentNumber: Int, timeBrowsing: Float
) {
    // timeBrowsing is a Float, stored through put(String, Object). On Android, that put rejects
    // NaN and infinite numbers with JSONException. The catch then prints the trace, and no event
    // is sent.
    try {
        val params = JSONObject().apply {
            put("remix_menu_depth", index)
            put("click_from", clickFrom)
            put("comment_number", commentNumber)
            put("time_browsing", timeBrowsing)
        }
        // 使用辅助函数填充更新信息
        fillUpdateInfo(params, update)
        sendEvent("click_remix_button", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

/**
 * index goes to feed_depth, and no tab name is sent. reportClickRecommendTab uses the same event
 * name with a tab string.
 */
fun ReportClickTab(index: Int) {
    try {
        val params = JSONObject().apply {
            put("feed_depth", index)
        }
        sendEvent("click_tab", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportLikeUpdate(
    update: PostModel?, index: Int, commentNumber: Int, timeBrowsing: Float, likeType: String
) {
    try {
        // Remix-menu variant of like_update: remix_menu_depth, comment_number and time_browsing
        // replace feed_depth, and like_type is kept.
        val params = JSONObject().apply {
            put("remix_menu_depth", index)
            put("comment_number", commentNumber)
            put("time_browsing", timeBrowsing)
            put("like_type", likeType)
        }
        // 使用辅助函数填充更新信息
        fillUpdateInfo(params, update)
        sendEvent("like_update", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportCollectUpdate(
    update: PostModel?, index: Int, commentNumber: Int, timeBrowsing: Float, delete: Boolean
) {
    try {
        // Same remix-menu context keys as the like variant above, plus delete, sent as
        // collect_update.
        val params = JSONObject().apply {
            put("remix_menu_depth", index)
            put("comment_number", commentNumber)
            put("time_browsing", timeBrowsing)
            put("delete", delete)
        }
        // 使用辅助函数填充更新信息
        fillUpdateInfo(params, update)
        sendEvent("collect_update", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

// referCommentId, referCommentIndex: Optional
fun ReportComment(
    update: PostModel?,
    index: Int,
    commentNumber: Int,
    timeBrowsing: Float,
    referCommentId: String? = null,
    referCommentIndex: Int? = null
) {
    try {
        // refer_comment_id and refer_comment_depth are each written only when non-null. A call
        // that leaves both at their null defaults sends only the remix-menu context and the post
        // fields.
        val params = JSONObject().apply {
            put("remix_menu_depth", index)
            put("comment_number", commentNumber)
            put("time_browsing", timeBrowsing)
            referCommentId?.let {
                put("refer_comment_id", referCommentId)
            }
            referCommentIndex?.let {
                put("refer_comment_depth", referCommentIndex)
            }
        }
        // 使用辅助函数填充更新信息
        fillUpdateInfo(params, update)
        sendEvent("comment", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportConfirmNpcComment(update: PostModel?, magicInfo: MagicInfo) {
    try {
        // Magic fields are written before post fields. The two helpers write different keys, so
        // their order does not change the result here. Each helper catches its own JSONException,
        // so a failure inside one drops that helper's remaining keys while the event is still
        // sent.
        val params = JSONObject()
        fillMagicInfo(params, magicInfo)
        fillUpdateInfo(params, update)
        sendEvent("confirm_npc_comment", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportCancelNpcComment(postInfo: PostModel?, magicInfo: MagicInfo) {
    try {
        // Builds exactly the same keys as confirm_npc_comment; only the event name differs.
        val params = JSONObject()
        fillMagicInfo(params, magicInfo)
        fillUpdateInfo(params, postInfo)
        sendEvent("cancel_npc_comment", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

// comment is the n-th comment in the current remix menu
fun ReportLikeComment(
    update: PostModel?,
    index: Int,
    commentNumber: Int,
    timeBrowsing: Float,
    commentIndex: Int,
    delete: Boolean
) {
    try {
        // comment_depth holds commentIndex, the liked comment's position, while remix_menu_depth
        // holds index.
        val params = JSONObject().apply {
            put("remix_menu_depth", index)
            put("comment_number", commentNumber)
            put("time_browsing", timeBrowsing)
            put("comment_depth", commentIndex)
            put("delete", delete)
        }
        // 使用辅助函数填充更新信息
        fillUpdateInfo(params, update)
        sendEvent("like_comment", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

// click share icon
fun ReportShareUpdate(
    update: PostModel?, index: Int, commentNumber: Int, timeBrowsing: Float, channel: String
) {
    try {
        // The share target goes under "channel" here, while reportSharePost uses "share_channel".
        val params = JSONObject().apply {
            put("remix_menu_depth", index)
            put("comment_number", commentNumber)
            put("time_browsing", timeBrowsing)
            put("channel", channel)
        }
        // 使用辅助函数填充更新信息
        fillUpdateInfo(params, update)
        sendEvent("share_update", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportFollowUser(
    update: PostModel?, index: Int, delete: Boolean, source: String
) {
    try {
        // Post-based follow_user: follow_from holds source, and the post fields come from
        // fillUpdateInfo, including the author's user_id and user_name.
        val params = JSONObject().apply {
            put("remix_menu_depth", index)
            put("delete", delete)
            put("follow_from", source)
        }
        // 使用辅助函数填充更新信息
        fillUpdateInfo(params, update)
        sendEvent("follow_user", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportFollowUser(
    user: UserModel?, delete: Boolean, source: String
) {
    try {
        // User-based follow_user: fillUserInfo writes the name under "name", where the post-based
        // overload above gets "user_name" from fillUpdateInfo. The two shapes of this event
        // therefore name the user under different keys.
        val params = JSONObject().apply {
            put("delete", delete)
            put("follow_from", source)
        }
        fillUserInfo(params, user)
        sendEvent("follow_user", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportFoldRemixMenu(
    update: PostModel?, commentNumber: Int, commentDepth: Int, isFold: Boolean, timeBrowsing: Float
) {
    try {
        // No position in the menu is sent; comment_depth and is_fold describe the fold state the
        // caller reports.
        val params = JSONObject().apply {
            put("comment_number", commentNumber)
            put("comment_depth", commentDepth)
            put("is_fold", isFold)
            put("time_browsing", timeBrowsing)
        }
        // 使用辅助函数填充更新信息
        fillUpdateInfo(params, update)
        sendEvent("fold_remix_menu", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportExitUpdateBrowsing(update: PostModel?, index: Int, timeBrowsing: Float) {
    try {
        // remix_menu_depth and time_browsing come before the post fields.
        val params = JSONObject().apply {
            put("remix_menu_depth", index)
            put("time_browsing", timeBrowsing)
        }
        // 使用辅助函数填充更新信息
        fillUpdateInfo(params, update)
        sendEvent("exit_update_browsing", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportClickTopic(
    tab: String, topicType: String, topicId: String, title: String
) {
    try {
        // All four keys are written unconditionally, title included as the raw string.
        val params = JSONObject().apply {
            put("tab", tab)
            put("topic_type", topicType)
            put("topic_id", topicId)
            put("title", title)
        }
        sendEvent("click_topic", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportSelectKindInPreCanvas(timeConsumed: Float?, remix: Boolean, kind: String) {
    try {
        // time_consumed appears only when timeConsumed is non-null; remix and kind are always
        // written.
        val params = JSONObject().apply {
            timeConsumed?.let {
                put("time_consumed", it)
            }
            put("remix", remix)
            put("kind", kind)
        }
        sendEvent("select_kind_in_pre_canvas", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportSelectCanvasKind(timeConsumed: Float?, remix: Boolean) {
    try {
        // Same optional time_consumed as the pre-canvas kind event, without kind.
        val params = JSONObject().apply {
            timeConsumed?.let {
                put("time_consumed", it)
            }
            put("remix", remix)
        }
        sendEvent("select_canvas_kind", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportEnterPreCanvas() {
    try {
        val params = JSONObject()
        sendEvent("enter_pre_canvas", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportExitPreCanvas(timeConsumed: Float, remix: Boolean) {
    try {
        // Unlike the two builders above, timeConsumed is required here, so time_consumed is always
        // present.
        val params = JSONObject().apply {
            put("time_consumed", timeConsumed)
            put("remix", remix)
        }
        sendEvent("exit_pre_canvas", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}


// topicType, topicId: 点击 topic 进入时指定
// uid: 可选，有值时才上报
fun ReportEnterCanvas(
    source: String, kind: String, topicType: String, topicId: String, uid: String?
) {
    try {
        // topic_type and topic_id are written on every call; only uid depends on a non-null value.
        val params = JSONObject().apply {
            put("source", source)
            put("kind", kind)
            put("topic_type", topicType)
            put("topic_id", topicId)
            uid?.let { put("uid", uid) }
        }
        sendEvent("enter_canvas", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportRefineWork(tool: ToolProps, success: Boolean, timeConsumed: Float) {
    try {
        // The event's own keys are written first, and the tool fields from fillToolsInfo follow.
        val params = JSONObject().apply {
            put("success", success)
            put("time_consumed", timeConsumed)
        }
        fillToolsInfo(params, tool)
        sendEvent("refine_work", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportActivateCanvas(tool: ToolProps, behaviour: String, timeWaiting: Float) {
    try {
        // behaviour and time_waiting come before the tool fields.
        val params = JSONObject().apply {
            put("behaviour", behaviour)
            put("time_waiting", timeWaiting)
        }
        fillToolsInfo(params, tool)
        sendEvent("activate_canvas", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

/**
 * The add_sticker, add_text, add_bg_image, click_publish_button, clear_canvas, switch_seed,
 * apply_artwork_to_doodle and change_prompt builders send only what fillToolsInfo copies from
 * tool.
 */
fun ReportAddSticker(tool: ToolProps) {
    try {
        val params = JSONObject()
        fillToolsInfo(params, tool)
        sendEvent("add_sticker", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportAddText(tool: ToolProps) {
    try {
        val params = JSONObject()
        fillToolsInfo(params, tool)
        sendEvent("add_text", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportAddBgImage(tool: ToolProps) {
    try {
        val params = JSONObject()
        fillToolsInfo(params, tool)
        sendEvent("add_bg_image", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportSwitchBgColor(tool: ToolProps, color: String) {
    try {
        val params = JSONObject().apply {
            // The colour string goes under bg_color before the tool fields.
            put("bg_color", color)
        }
        fillToolsInfo(params, tool)
        sendEvent("switch_bg_color", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportSwitchCanvasRatio(tool: ToolProps, ratio: String) {
    try {
        val params = JSONObject().apply {
            put("ratio", ratio)
        }
        fillToolsInfo(params, tool)
        sendEvent("switch_canvas_ratio", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportExitCanvas(
    tool: ToolProps, graffitiEmpty: Boolean, draftSaved: Boolean, undoCount: Int
) {
    try {
        // graffitiEmpty is stored as is_graffiti_empty and draftSaved as save_draft; undoCount is
        // passed through.
        val params = JSONObject().apply {
            put("is_graffiti_empty", graffitiEmpty)
            put("save_draft", draftSaved)
            put("undo_count", undoCount)
        }
        fillToolsInfo(params, tool)
        sendEvent("exit_canvas", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportClickPublishButton(tool: ToolProps) {
    try {
        val params = JSONObject()
        fillToolsInfo(params, tool)
        sendEvent("click_publish_button", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportClearCanvas(tool: ToolProps) {
    try {
        val params = JSONObject()
        fillToolsInfo(params, tool)
        sendEvent("clear_canvas", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportSwitchSeed(tool: ToolProps) {
    try {
        val params = JSONObject()
        fillToolsInfo(params, tool)
        sendEvent("switch_seed", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportApplyArtworkToDoodle(tool: ToolProps) {
    try {
        val params = JSONObject()
        fillToolsInfo(params, tool)
        sendEvent("apply_artwork_to_doodle", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

/**
 * ratio defaults to -1f. A call that omits it still sends keep_area_ratio = -1.0; only an explicit
 * null leaves the key out.
 */
fun ReportUpdateKeepBrush(tool: ToolProps, ratio: Float? = -1f) {
    try {
        val params = JSONObject().apply {
            ratio?.let {
                put("keep_area_ratio", it)
            }
        }
        fillToolsInfo(params, tool)
        sendEvent("update_keep_brush", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportAddReference(tool: ToolProps, type: String) {
    try {
        // type is stored as reference_type.
        val params = JSONObject().apply {
            put("reference_type", type)
        }
        fillToolsInfo(params, tool)
        sendEvent("add_reference", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportChangePrompt(tool: ToolProps) {
    try {
        val params = JSONObject()
        fillToolsInfo(params, tool)
        sendEvent("change_prompt", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportSwitchGenerationStatus(tool: ToolProps, generationStatus: String) {
    try {
        val params = JSONObject().apply {
            put("generation_status", generationStatus)
        }
        fillToolsInfo(params, tool)
        sendEvent("switch_generation_status", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportGenerationImage(
    tool: ToolProps,
    processingTimeConsumed: Float,
    generationTimeConsumed: Float,
    success: Boolean,
    totalTimeConsumed: Float
) {
    try {
        // The three durations go into separate keys. Nothing here checks how they relate, so
        // total_time_consumed is sent as given even if it differs from the other two.
        val params = JSONObject().apply {
            put("processing_time_consumed", processingTimeConsumed)
            put("generation_time_consumed", generationTimeConsumed)
            put("success", success)
            put("total_time_consumed", totalTimeConsumed)
        }
        fillToolsInfo(params, tool)
        sendEvent("generation_image", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportConjureNpc(tool: ToolProps, npcId: String, conjured: Boolean) {
    try {
        // npc_id and conjured are written as given under the event name toggle_conjure_npc.
        val params = JSONObject().apply {
            put("npc_id", npcId)
            put("conjured", conjured)
        }
        fillToolsInfo(params, tool)
        sendEvent("toggle_conjure_npc", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportPublishWork(
    tool: ToolProps,
    title: String,
    text: String?,
    tags: List<String>,
    visibility: Boolean,
    remixable: Boolean,
    success: Boolean,
    npcId: String
) {
    try {
        // text is written only when non-null. tags is stored as the List object itself; nothing
        // here converts it to a JSONArray.
        val params = JSONObject().apply {
            put("npc_id", npcId)
            put("success", success)
            put("title", title)
            text?.let {put("text", it)}
            put("visibility", visibility)
            put("tags", tags)
            put("remixable", remixable)
        }
        fillToolsInfo(params, tool)
        sendEvent("publish_work", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportClickMessage(messageId: String, catalogue: String, read: Boolean, timestamp: Long) {
    try {
        // timestamp is a Long passed straight through, with no unit conversion here.
        val params = JSONObject().apply {
            put("message_id", messageId)
            put("catalogue", catalogue)
            put("read", read)
            put("timestamp", timestamp)
        }
        sendEvent("click_message", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportClickSystemMessage(messageId: String, read: Boolean, timestamp: Long) {
    try {
        // Same as click_message without the catalogue key.
        val params = JSONObject().apply {
            put("message_id", messageId)
            put("read", read)
            put("timestamp", timestamp)
        }
        sendEvent("click_system_message", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportShareUser(user: UserModel, channel: String) {
    try {
        // Second share_user builder: a channel key plus fillUserInfo's profile fields, where
        // reportShareUser writes share_channel and user_id only.
        val params = JSONObject().apply {
            put("channel", channel)
        }
        fillUserInfo(params, user)
        sendEvent("share_user", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportLogin(channel: Int, isNew: Boolean) {
    try {
        // The integer channel is reported under "source".
        val params = JSONObject().apply {
            put("source", channel)
            put("is_new", isNew)
        }
        sendEvent("login", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportGrantPermission() {
    try {
        // Sends grant_permission with no parameters.
        val params = JSONObject()
        sendEvent("grant_permission", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}


// index： 点击了第几天
fun ReportDailyCheckIn(index: Int?, timeConsumed: Float, user: UserModel?) {
    try {
        // index is written only when non-null. The user's profile fields are appended afterwards,
        // and a null user adds nothing.
        val params = JSONObject().apply {
            index?.let {
                put("index", index)
            }
            put("time_consumed", timeConsumed)
        }
        fillUserInfo(params, user)
        sendEvent("checkin", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

// index： 点击了第几天
// isCheckedIn: 是否点击了领取按钮
fun ReportExitCheckIn(index: Int?, isCheckedIn: Boolean?, timeConsumed: Float, user: UserModel?) {
    try {
        // isCheckedIn goes under "checkin" and is omitted when null, as is index.
        val params = JSONObject().apply {
            index?.let {
                put("index", index)
            }
            isCheckedIn?.let {
                put("checkin", isCheckedIn)
            }
            put("time_consumed", timeConsumed)
        }
        fillUserInfo(params, user)
        sendEvent("exit_checkin", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportSavePoster(invitationCode: String?, timeConsumed: Float, post: PostModel?) {
    try {
        // invitation_code is optional. The post fields from fillUpdateInfo follow time_consumed.
        val params = JSONObject().apply {
            invitationCode?.let {
                put("invitation_code", invitationCode)
            }
            put("time_consumed", timeConsumed)
        }
        fillUpdateInfo(params, post)
        sendEvent("save_poster", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportSaveArtwork(timeConsumed: Float, post: PostModel?) {
    try {
        val params = JSONObject().apply {
            put("save_picture", timeConsumed)
        }
        fillUpdateInfo(params, post)
        sendEvent("save_picture", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

// templateId: template.uid
// hasPrompt: True if prompt is not empty
// remix: True if conjure from an existing artwork
// parentKind: artwork.kind
// parentId: artwork.uid
// success: True if conjure success
// manual: If the user did not choose template
fun ReportConjureArtwork(
    templateId: String,
    numRef: Int,
    hasPrompt: Boolean,
    remix: Boolean,
    parentKind: String?,
    parentId: String?,
    success: Boolean,
    manual: Boolean,
    hasText: Boolean,
    fromTab: String? = null,
    ratio: String? = null,
    parentIsVideo: Boolean?,
) {
    try {
        // parentIsVideo comes after parameters with defaults but has none itself, so any call that
        // skips fromTab or ratio must pass parentIsVideo by name. parent_kind, parent_id, ratio,
        // from_tab and parent_is_video appear only when non-null; all other keys are always
        // written.
        val params = JSONObject().apply {
            put("template_id", templateId)
            put("num_references", numRef)
            put("has_prompt", hasPrompt)
            put("remix", remix)
            parentKind?.let {
                put("parent_kind", parentKind)
            }
            parentId?.let {
                put("parent_id", parentId)
            }
            put("success", success)
            put("manual", manual)
            ratio?.let {
                put("ratio", ratio)
            }
            fromTab?.let {
                put("from_tab", fromTab)
            }
            parentIsVideo?.let {
                put("parent_is_video", parentIsVideo)
            }
            put("has_text", hasText)
        }
        sendEvent("conjure", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

// ------------------------------------------------
// Helper function to separate data field filling logic
// ------------------------------------------------
fun fillMagicInfo(paramsObj: JSONObject, magicInfo: MagicInfo) {
    // used, limit, user_title, user_prompt, caller_id, caller_name and num_references are written
    // without null checks. If any of them holds null, put removes that key instead of writing a
    // JSON null.
    try {
        paramsObj.put("used", magicInfo.used)
        paramsObj.put("limit", magicInfo.limit)
        paramsObj.put("user_title", magicInfo.userTitle)
        paramsObj.put("user_prompt", magicInfo.userPrompt)
        paramsObj.put("caller_id", magicInfo.callerId)
        paramsObj.put("caller_name", magicInfo.callerName)
        paramsObj.put("num_references", magicInfo.numReferences)
        magicInfo.hasRef?.let { paramsObj.put("has_ref", it) }
        magicInfo.parentKind?.let {
            paramsObj.put("parent_kind", it)
        }
        magicInfo.parentIsVideo?.let {
            paramsObj.put("parent_is_video", it)
        }
    } catch (e: JSONException) {
        // Catching here means a failing put stops the remaining magic keys but never reaches the
        // caller, which still sends its event.
        e.printStackTrace()
    }
}

/**
 * A null user adds nothing, and each field is copied only when non-null. The description text
 * itself is not sent, only its length: a description "hello world" gives description_length 11.
 */
fun fillUserInfo(paramsObj: JSONObject, user: UserModel?) {
    try {
        user?.let {
            it.userId?.let { paramsObj.put("user_id", it) }
            it.userName?.let { paramsObj.put("name", it) }
            it.description?.let { paramsObj.put("description_length", it.length) }
            it.fansNumber?.let { paramsObj.put("fans_number", it) }
            it.followNumber?.let { paramsObj.put("follow_number", it) }
            it.likeNumber?.let { paramsObj.put("like_number", it) }
            it.dislike?.let { paramsObj.put("dislike", it) }
            it.follow?.let { paramsObj.put("follow", it) }
            it.currency?.let { paramsObj.put("currency", it) }
            it.invitationCode?.let { paramsObj.put("invitation_code", it) }
            it.inviteeNumber?.let { paramsObj.put("invitee_number", it) }
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

/**
 * UserInfo overload with the same keys as the UserModel one except currency. fans_number,
 * follow_number and like_number are written without a null check.
 */
fun fillUserInfo(paramsObj: JSONObject, user: UserInfo?) {
    try {
        user?.let {
            it.userId?.let { paramsObj.put("user_id", it) }
            it.userName?.let { paramsObj.put("name", it) }
            it.description?.let { paramsObj.put("description_length", it.length) }
            paramsObj.put("fans_number", it.fansNumber)
            paramsObj.put("follow_number", it.followNumber)
            paramsObj.put("like_number", it.likeNumber)
            it.dislike?.let { paramsObj.put("dislike", it) }
            it.follow?.let { paramsObj.put("follow", it) }
            it.invitationCode?.let { paramsObj.put("invitation_code", it) }
            it.inviteeNumber?.let { paramsObj.put("invitee_number", it) }
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun fillToolsInfo(paramsObj: JSONObject, tool: ToolProps) {
    try {
        // source, ratio, time_consumed and kind are written on every call; every other key only
        // when its value is non-null. Any of these keys replaces a same-named key the caller
        // already put.
        tool.uid?.let { paramsObj.put("uid", it) }
        paramsObj.put("source", tool.source)
        tool.topicType?.let { paramsObj.put("topic_type", it) }
        tool.topicId?.let { paramsObj.put("topic_id", it) }
        paramsObj.put("ratio", tool.ratio)
        tool.numStroke?.let { paramsObj.put("num_stroke", it) }
        paramsObj.put("time_consumed", tool.timeConsumed)
        paramsObj.put("kind", tool.kind)
        tool.parentKind?.let { paramsObj.put("parent_kind", it) }
        tool.parentId?.let { paramsObj.put("parent_id", it) }
        tool.hasBackground?.let { paramsObj.put("has_bg", it) }
        tool.hasStyleRef?.let { paramsObj.put("has_style_ref", it) }
        tool.hasCharacterRef?.let { paramsObj.put("has_character_ref", it) }
        tool.hasText?.let { paramsObj.put("has_text", it) }
        tool.hasSticker?.let { paramsObj.put("has_sticker", it) }
        // generation_status holds the name of the status value, not the value object.
        tool.generationStatus?.let { paramsObj.put("generation_status", it.name) }
        tool.seed?.let { paramsObj.put("seed", it) }
        tool.width?.let { paramsObj.put("width", it) }
        tool.height?.let { paramsObj.put("height", it) }
        tool.parentIsVideo?.let { paramsObj.put("parent_is_video", it) }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

/**
 * The parameter type is IPostModel?, so callers can pass a PostModel here. A null update writes
 * nothing.
 */
fun fillUpdateInfo(paramsObj: JSONObject, update: IPostModel?) {
    try {
        update?.let {
            // Use direct put calls for top-level fields.
            it.uid?.let { paramsObj.put("uid", it) }
            it.text?.let { paramsObj.put("text", it) }
            // Handle nested userInfo if available
            it.userInfo?.let { userInfo ->
                userInfo.userId?.let { paramsObj.put("user_id", it) }
                // The author's name goes under user_name and the follow state under followed.
                // fillUserInfo uses name and follow instead.
                userInfo.userName?.let { paramsObj.put("user_name", it) }
                userInfo.follow?.let { paramsObj.put("followed", it) }
            }
            // Handle content fields if available
            it.content?.let { content ->
                content.prompt?.let { paramsObj.put("prompt", it) }
            }
            // Whenever update is non-null, these two flags are always written. has_type_ref is
            // true when content.stylePath is non-null and has_character_ref when
            // content.referencePath is non-null. Both are false when content itself is null.
            paramsObj.put("has_type_ref", update.content?.stylePath != null)
            paramsObj.put("has_character_ref", update.content?.referencePath != null)
            update.content?.let { content ->
                content.numStroke?.let{ paramsObj.put("num_stroke", it) }
            }
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportClickActivity(activity: DucActivity) {
    try {
        // DucActivity overload of click_activity. The PlayContent overload further down writes the
        // same activity_* keys, so both produce the same key layout.
        val paramsObj = JSONObject()
        fillActivityInfo(paramsObj, activity)
        sendEvent("click_activity", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportInviteUserToPlayActivity(activity: DucActivity, user: UserModel?, channel: String) {
    try {
        // Activity keys, user keys and channel do not overlap, so the order of these calls does
        // not change the result.
        val params = JSONObject();
        fillActivityInfo(params, activity);
        fillUserInfo(params, user);
        params.put("channel", channel)
        sendEvent("invite_user_to_play_activity", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportDeleteUpdate(update: PostModel, timeSurvived: Long?) {
    try {
        val paramsObj = JSONObject()
        // update is non-null here. time_survived is added after the post fields, only when
        // non-null.
        fillUpdateInfo(paramsObj, update)
        timeSurvived?.let { paramsObj.put("time_survived", it) }
        sendEvent("delete_update", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportEnterConjurePage(parentKind: String?, parentId: String?, parentIsVideo: Boolean?) {
    try {
        // All three keys are optional, so the event may be sent with an empty parameter object.
        val paramsObj = JSONObject()
        parentKind?.let {
            paramsObj.put("parent_kind", it)
        }
        parentId?.let {
            paramsObj.put("parent_id", it)
        }
        parentIsVideo?.let {
            paramsObj.put("parent_is_video", it)
        }
        sendEvent("enter_conjure_page", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportEnterInviteLandingPage(script: DucActivity) {
    try {
        // Only the four activity keys are sent.
        val paramsObj = JSONObject()
        fillActivityInfo(paramsObj, script)
        sendEvent("enter_invite_landing_page", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportSavePicture(update: PostModel?) {
    try {
        // One of three save_picture builders. This one sends post fields;
        // ReportSavePicture(payload) sends popup fields; ReportSaveArtwork sends post fields plus
        // its own key.
        val paramsObj = JSONObject()
        fillUpdateInfo(paramsObj, update)
        sendEvent("save_picture", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportExitInviteLandingPage(activity: DucActivity, timeConsumed: Long) {
    try {
        val paramsObj = JSONObject()
        fillActivityInfo(paramsObj, activity)
        // timeConsumed is a Long here, where the tutorial and tab builders use Float.
        paramsObj.put("time_consumed", timeConsumed)
        sendEvent("exit_invite_landing_page", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportTakeGroupPhoto(activity: DucActivity, createCostTime: Long, success: Boolean) {
    try {
        val paramsObj = JSONObject()
        fillActivityInfo(paramsObj, activity)
        paramsObj.put("success", success)
        // createCostTime is reported under time_consumed.
        paramsObj.put("time_consumed", createCostTime)
        sendEvent("take_group_photo", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportUploadImageInInviteLandingPage(activity: DucActivity, source: String, isInvitor: Boolean) {
    try {
        val paramsObj = JSONObject()
        // source and is_invitor are written before the activity keys, and none of them overlap.
        paramsObj.put("source", source)
        paramsObj.put("is_invitor", isInvitor)
        fillActivityInfo(paramsObj, activity)
        sendEvent("upload_image_in_invite_landing_page", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportRedeemInviteCode(sceneId: String?, activity: DucActivity?, skip: Boolean, success: Boolean) {
    try {
        val paramsObj = JSONObject()
        // A null activity leaves out all activity_* keys. skip and success are always written, and
        // scene_id only when non-null.
        activity?.let {
            fillActivityInfo(paramsObj, it)
        }
        paramsObj.put("skip", skip)
        paramsObj.put("success", success)
        sceneId?.let {
            paramsObj.put("scene_id", it)
        }
        sendEvent("redeem_invite_code", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportSwitchTab(from: String, to: String, page: String, timeConsumed: Float) {
    try {
        val paramsObj = JSONObject()
        // Both tab names, the page and the duration are always written.
        paramsObj.put("from_tab", from)
        paramsObj.put("to_tab", to)
        paramsObj.put("page", page)
        paramsObj.put("time_consumed", timeConsumed)
        sendEvent("switch_tab", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

// 完成教程
fun ReportFinishTutorial(timeConsumed: Float) {
    try {
        // The only key is the duration.
        val paramsObj = JSONObject()
        paramsObj.put("time_consumed", timeConsumed)
        sendEvent("finish_tutorial", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

// 进入教程
fun ReportEnterTutorial() {
    try {
        // Sends enter_tutorial with no parameters.
        val paramsObj = JSONObject()
        sendEvent("enter_tutorial", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

// 退出教程
fun ReportExitTutorial(manual: Boolean, timeConsumed: Float) {
    try {
        // manual and time_consumed are both always written.
        val paramsObj = JSONObject()
        paramsObj.put("manual", manual)
        paramsObj.put("time_consumed", timeConsumed)
        sendEvent("exit_tutorial", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportSelectTemplate(
    templateId: String,
    numRef: Int,
    hasPrompt: Boolean,
    remix: Boolean,
    parentKind: String?,
    parentId: String?,
    depth: Number,
    fromTab: String? = null,
    parentIsVideo: Boolean?
) {
    try {
        // depth is typed Number, so any numeric type can be passed, and it is stored through
        // put(String, Object). As in ReportConjureArtwork, parentIsVideo has no default after
        // defaulted parameters, and the optional keys appear only when non-null.
        val params = JSONObject().apply {
            put("template_id", templateId)
            put("num_references", numRef)
            put("has_prompt", hasPrompt)
            put("remix", remix)
            put("depth", depth)
            parentKind?.let {
                put("parent_kind", parentKind)
            }
            parentId?.let {
                put("parent_id", parentId)
            }
            fromTab?.let {
                put("from_tab", fromTab)
            }
            parentIsVideo?.let {
                put("parent_is_video", parentIsVideo)
            }
        }
        sendEvent("select_template", params)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun fillActivityInfo(paramsObj: JSONObject, activity: DucActivity) {
    try {
        // activity info
        paramsObj.put("activity_id", activity.id)
        paramsObj.put("activity_name", activity.name)
        paramsObj.put("activity_type", activity.type)
        paramsObj.put("activity_degree", activity.degree)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}


// ------------------------------------------------
// Helper function to separate data field filling for ducply activity
// ------------------------------------------------
fun fillPlayContentInfo(paramsObj: JSONObject, content: PlayContent? = null) {
    try {
        // content defaults to null, and a null content returns before any key is written. For a
        // non-null content, activity_degree is always written and the other three only when
        // non-null. The activity_* key names match fillActivityInfo.
        if (content == null) {
            return
        }
        content.uid?.let { paramsObj.put("activity_id", it) }
        content.name?.let { paramsObj.put("activity_name", it) }
        content.type?.let { paramsObj.put("activity_type", it) }
        paramsObj.put("activity_degree", content.degree)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun fillToastInfo(paramsObj: JSONObject, toast: ActivityNotificationResponse) {
    try {
        toast.uid?.let { paramsObj.put("toast_id", it) }
        // toast_status falls back to "process" when playground or its status is null; for example,
        // a toast whose playground is null reports "process". toast_number is always written.
        paramsObj.put("toast_status", toast.content.playground?.status ?: "process")
        paramsObj.put("toast_number", toast.content.number)
        // stage_id and the stage user's profile fields are added only when a stage exists.
        // fillUserInfo adds nothing for a null stage or user.
        toast.content.stage?.stageId?.let { paramsObj.put("stage_id", it) }
        fillUserInfo(paramsObj, toast.content.stage?.user)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun fillTaskPopupInfo(paramsObj: JSONObject, popupInfo: PopupPayload) {
    try {
        // Each of the four popup keys is written only when its value is non-null.
        popupInfo.kind?.let {paramsObj.put("popup_kind", it)}
        popupInfo.stageId?.let {paramsObj.put("stage_id", it)}
        popupInfo.userId?.let {paramsObj.put("user_id", it)}
        popupInfo.userName?.let {paramsObj.put("user_name", it)}
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportClickActivity(content: PlayContent) {
    try {
        // PlayContent overload of click_activity, with the same key layout as the DucActivity one.
        val paramsObj = JSONObject()
        fillPlayContentInfo(paramsObj, content)
        sendEvent("click_activity", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

// Indicates whether the user has switched the background scroll to a different stage.
fun ReportSwipeActivity(content: PlayContent) {
    try {
        // The only keys are the activity fields from fillPlayContentInfo.
        val paramsObj = JSONObject()
        fillPlayContentInfo(paramsObj, content)
        sendEvent("swipe_activity", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportInvitorUploadImage(source: String, success: Boolean, content: PlayContent? = null) {
    try {
        // content defaults to null, in which case only source and success are sent.
        val paramsObj = JSONObject()
        paramsObj.put("source", source)
        paramsObj.put("success", success)
        fillPlayContentInfo(paramsObj, content)
        sendEvent("invitor_upload_image", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportInviteeUploadImage(source: String, success: Boolean, content: PlayContent?) {
    try {
        // Same keys as invitor_upload_image, sent as invitee_upload_image; content has no default
        // here.
        val paramsObj = JSONObject()
        paramsObj.put("source", source)
        paramsObj.put("success", success)
        fillPlayContentInfo(paramsObj, content)
        sendEvent("invitee_upload_image", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportPlayActivity(success: Boolean, timeConsumed: Float?, content: PlayContent?) {
    try {
        val paramsObj = JSONObject()
        paramsObj.put("success", success)
        // timeConsumed is nullable and written with a plain put. A null value leaves time_consumed
        // out instead of writing JSON null.
        paramsObj.put("time_consumed", timeConsumed)
        fillPlayContentInfo(paramsObj, content)
        sendEvent("play_activity", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportEnterAdtivityDetailPage(content: PlayContent?) {
    try {
        // A null content sends the event with no parameters.
        val paramsObj = JSONObject()
        fillPlayContentInfo(paramsObj, content)
        sendEvent("enter_activity_detail_page", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportInvitorShare(pageName: String, shareChannel: String, me: UserModel?, script: PlayContent?) {
    try {
        val paramsObj = JSONObject()
        // The page and channel come first, then the sharer's profile fields, then the activity
        // fields; these key sets do not overlap.
        paramsObj.put("page", pageName)
        paramsObj.put("channel", shareChannel)
        fillUserInfo(paramsObj, me)
        fillPlayContentInfo(paramsObj, script)
        sendEvent("invitor_share", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportClickActivityUpdate(status: String, post: PostModel?) {
    try {
        val paramsObj = JSONObject()
        // activity_update_status is written before the post fields; the delete builder below uses
        // the same layout.
        paramsObj.put("activity_update_status", status)
        fillUpdateInfo(paramsObj, post)
        sendEvent("click_activity_update", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportDeleteActivityUpdate(status: String, post: PostModel?) {
    try {
        val paramsObj = JSONObject()
        paramsObj.put("activity_update_status", status)
        fillUpdateInfo(paramsObj, post)
        sendEvent("delete_activity_update", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportDeleteDraft(uid: String) {
    try {
        val paramsObj = JSONObject()
        // The draft uid is the only key, as in click_draft below.
        paramsObj.put("uid", uid)
        sendEvent("delete_draft", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportClickDraft(uid: String) {
    try {
        val paramsObj = JSONObject()
        paramsObj.put("uid", uid)
        sendEvent("click_draft", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportShowPopup(payload: PopupPayload) {
    try {
        val paramsObj = JSONObject()
        // Only popup keys are sent; close_popup below adds time_survived.
        fillTaskPopupInfo(paramsObj, payload)
        sendEvent("show_popup", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportClosePopup(timeSurvived: Float, payload: PopupPayload) {
    try {
        val paramsObj = JSONObject()
        paramsObj.put("time_survived", timeSurvived)
        fillTaskPopupInfo(paramsObj, payload)
        sendEvent("close_popup", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportPublishMagicWork(title: String?, text: String?, timeConsumed: Float, post: PostModel?, payload: PopupPayload) {
    try {
        val paramsObj = JSONObject()
        // title and text are optional. The keys are written in order: own keys, then post fields,
        // then popup fields. When the payload has userId or userName, its user_id and user_name
        // replace those fillUpdateInfo wrote for the post's author.
        title?.let { paramsObj.put("title", it) }
        text?.let { paramsObj.put("text", it) }
        paramsObj.put("time_consumed", timeConsumed)
        fillUpdateInfo(paramsObj, post)
        fillTaskPopupInfo(paramsObj, payload)
        sendEvent("publish_magic_work", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportSavePicture(payload: PopupPayload) {
    try {
        val paramsObj = JSONObject()
        // Third save_picture shape: popup keys only.
        fillTaskPopupInfo(paramsObj, payload)
        sendEvent("save_picture", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportShowToast(toast: ActivityNotificationResponse) {
    try {
        val paramsObj = JSONObject()
        // Show and click toast events share fillToastInfo and differ only in the event name.
        fillToastInfo(paramsObj, toast)
        sendEvent("show_toast", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportClickToast(toast: ActivityNotificationResponse) {
    try {
        val paramsObj = JSONObject()
        fillToastInfo(paramsObj, toast)
        sendEvent("click_toast", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportSwitchFocus(post: PostModel?, index: Int?) {
    try {
        val paramsObj = JSONObject()
        // rows_depth is written only when index is non-null, and it comes before the post fields.
        index?.let {
            paramsObj.put("rows_depth", it)
        }
        fillUpdateInfo(paramsObj, post)
        sendEvent("switch_focus", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportEnterTaskPage(user: UserModel?) {
    try {
        val paramsObj = JSONObject()
        // Only the user's profile fields are sent; a null user sends none.
        fillUserInfo(paramsObj, user)
        sendEvent("enter_task_page", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportDoTask(taskType: String, taskId: String, user: UserModel?) {
    try {
        val paramsObj = JSONObject()
        // task_type and task_id are always written, then the user's profile fields.
        paramsObj.put("task_type", taskType)
        paramsObj.put("task_id", taskId)
        fillUserInfo(paramsObj, user)
        sendEvent("do_task", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportRedeemTask(taskType: String, taskId: String, user: UserModel?, timeConsumed: Float) {
    try {
        val paramsObj = JSONObject()
        // Same as do_task plus time_consumed, sent as redeem_task.
        paramsObj.put("task_type", taskType)
        paramsObj.put("task_id", taskId)
        paramsObj.put("time_consumed", timeConsumed)
        fillUserInfo(paramsObj, user)
        sendEvent("redeem_task", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportPlayUpdate(post: IPostModel, type: String, depth: Int) {
    try {
        // Feed variant of play_update: post is a non-null IPostModel, and depth goes to
        // feed_depth.
        val paramsObj = JSONObject()
        paramsObj.put("play_type", type)
        paramsObj.put("feed_depth", depth)
        fillUpdateInfo(paramsObj, post)
        sendEvent("play_update", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun ReportPlayUpdate(post: PostModel, remixMenuDepth: Int, commentNumber: Int, timeBrowsing: Float, playType: String) {
    try {
        // Remix-menu variant of play_update: remix_menu_depth, comment_number and time_browsing
        // replace feed_depth, so play_update arrives in two shapes.
        val paramsObj = JSONObject()
        paramsObj.put("play_type", playType)
        paramsObj.put("remix_menu_depth", remixMenuDepth)
        paramsObj.put("comment_number", commentNumber)
        paramsObj.put("time_browsing", timeBrowsing)
        fillUpdateInfo(paramsObj, post)
        sendEvent("play_update", paramsObj)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}
