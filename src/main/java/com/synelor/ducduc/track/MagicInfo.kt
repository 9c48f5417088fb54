/*
 * Holds the values taken from the comment box when a comment goes to the NPC, under reporting
 * names. It only renames them and does no conversion or checking.
 */
package com.synelor.ducduc.track

/**
 * NPC（魔法兔）评论上报信息。构造参数是评论框里的取值，属性是上报字段：
 * used ← roomId，limit ← currency，user_title ← 帖子标题，user_prompt ← 评论内容，
 * caller_id / caller_name ← 发送者，has_ref ← 是否带图，num_references ← 参考图数，
 * parent_kind / parent_is_video ← 帖子类型与是否视频。
 */
class MagicInfo(
    roomId: Int,
    currency: Int,
    title: String,
    comment: String,
    senderId: String,
    senderUsername: String,
    hasImage: Boolean,
    refNums: Int,
    detailKind: String,
    isVideo: Boolean?,
) {
    val used: Int = roomId
    val limit: Int = currency
    val userTitle: String = title
    val userPrompt: String = comment
    val callerId: String = senderId
    val callerName: String = senderUsername
    val hasRef: Boolean = hasImage
    val numReferences: Int = refNums
    val parentKind: String = detailKind
    /**
     * Keeps null as given when the caller passes no video flag.
     */
    val parentIsVideo: Boolean? = isVideo
}
