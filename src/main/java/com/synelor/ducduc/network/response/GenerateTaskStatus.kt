package com.synelor.ducduc.network.response

import com.squareup.moshi.Json
import com.synelor.ducduc.network.model.PostContent
import com.synelor.ducduc.network.model.PostModel

/**
 * 最近完成的生成任务，驱动生成结果弹窗：update 为生成出的帖子，content 为生成所用的提示词与参考图，
 * playground 为合照类任务的三张图。successMsg/failureMsg 只在本地编辑帖子时使用，不来自 JSON。
 */
class GenerateTaskStatus(
    @Json(name = "uid") val uid: String = "",
    @Json(name = "success") val success: Boolean? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "update") val update: PostModel? = null,
    @Json(name = "playground") val playground: Playground? = null,
    @Json(name = "content") val content: PostContent? = null,
    @Json(name = "stage_id") val stageId: String? = null,
    @Transient val successMsg: String? = null,
    @Transient val failureMsg: String? = null,
) {
    /** ShareImageContent's form: the edited post is shown as the update. */
    constructor(
        success: Boolean?,
        uid: String,
        post: PostModel?,
        content: PostContent?,
        titleText: String?,
        successText: String?,
        failureText: String?,
    ) : this(
        uid = uid, success = success, title = titleText, update = post, content = content,
        successMsg = successText, failureMsg = failureText
    )

    /** ShareContent's form: isVisible marks the result as one to show, like success = true. */
    constructor(
        isVisible: Boolean,
        postUid: String,
        title: String?,
        successMsg: String?,
        failureMsg: String?,
        post: PostModel?,
        content: PostContent?,
    ) : this(
        uid = postUid, success = isVisible, title = title, update = post, content = content,
        successMsg = successMsg, failureMsg = failureMsg
    )
}
