package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.HashTag
import com.synelor.ducduc.network.response.HighLightItem
import com.synelor.ducduc.network.response.Playground
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.PostsRecommendContent
import com.synelor.ducduc.network.response.RichTag
import com.synelor.ducduc.ui.screens.post.IPostModel
import com.synelor.ducduc.utils.getUUID

@JsonClass(generateAdapter = true)
data class PostModel(
    val cover: String? = null,
    @Json(name = "like_detail") val likeDetail: Map<String,LikeDetailItem>? = null,
    val timestamp: Long = 0L,
    @Json(name = "cover_width") val coverWidth: Int? = null,
    @Json(name = "cover_height") val coverHeight: Int? = null,
    @Json(name = "origin_cover") val originCover: String? = null,
    @Json(name = "origin_cover_width") val originCoverWidth: Int? = null,
    @Json(name = "origin_cover_height") val originCoverHeight: Int? = null,
    val status: String? = null,
    @Json(name = "playground_id") val playgroundId: String? = null,
    @Json(name = "playground") val playground:Playground? = null,
    val title: String? = null,
    val tags: List<String> = emptyList(),
    val kind: String? = null,
    @Json(name = "topic_type") val topicType: String? = null,
    @Json(name = "parent_id") val parentId: String? = null,
    @Json(name = "topic_id") val topicId: String? = null,
    val remixable: Boolean? = null,
    @Json(name = "public_visible") val publicVisible: Boolean? = true,
    @Json(name = "community_visible") val communityVisible: Boolean? = true,
    @Json(name = "family_id") val familyId: String? = null,
    @Json(name = "conjure_npc") val conjureNpc: Npc? = null,
    @Json(name = "author_npc") val authorNpc: Npc? = null,
    @Json(name = "has_text") val hasText: Boolean? = null,
    @Json(name = "has_sticker") val hasSticker: Boolean? = null,
    @Json(name = "has_background") val hasBackground: Boolean? = null,
    @Json(name = "template_id") val templateId: String? = null,
    @Json(name = "time_consumed") val timeConsumed: Int? = null,
    @Json(name = "score") val score: Int? = null,
    @Json(name = "rich_tags") val richTags: List<RichTag>? = null,
    @Json(name = "comment_count") val commentCount: Long? = null,
    val videos: Map<String, String>? = null,
    @Json(name = "video_cover") val videoCover: String? = null,
    @Json(name = "modify_timestamp") val modifyTimestamp: Long? = null,
    @Json(name = "like_types") val likeTypes: List<String>? = null,
    @Json(name = "like_icons") val likeIcons: List<String>? = null,

    val draft: Boolean? = false,

    val tutorial: Boolean? = false,

    val mock:Boolean? = false,

    override val fakeId : String   = getUUID(),

    @Json(name = "uid") override val uid: String,
    @Json(name = "user") override val userInfo: UserModel=UserModel("0", "0", "0", "0", "0", "0", false, false, 0, 0, 0),
    @Json(name = "content") override val content: PostContent? = null,
    @Json(name = "like_number") override val likeNumber: Int = 0,
    @Json(name = "share_number") override val shareNumber: Int = 0,
    @Json(name = "comment_number") override val commentNumber : Int = 0,
    @Json(name = "text") override val text: String? = null,
    @Json(name = "elements") override val elements: List<PostElement>? = null,
    @Json(name = "create_time") override val createTime: Long = 0L,
    @Json(name = "publish_time") override val publishTime: Long = 0L,
    @Json(name = "update_time") override val updateTime: Long = 0L,
    // forRemix {
    @Json(name = "god") override val god: Boolean? = null,
    @Json(name = "god_remix") override val godRemix: GodRemix? = null,
    @Json(name = "same_style_remixes")
    override val sameStyleRemixes: SameStyleRemixes? = null,

    // forRemix }
    @Json(name = "hash_tags") override val hashTags: List<HashTag>? = null,
    @Json(name = "circle_featured") val circleFeatured: Boolean? = null,
    @Json(name = "circle") val circle: CircleModel? = null,
    @Json(name = "refer_user") val referUserInfo: UserModel? = null,
    @Json(name = "state") override val state: PostState? = null,
    @Json(name = "children_number") val childrenNumber: Int? = 0,
    val parent: PostModel? = null,
    @Json(name = "entry_point_post") val entryPointPost: PostModel? = null,
    @Json(name = "carriage_post") val carriagePost : PostModel? = null,

    var isLocal: Boolean = false,
    override var entryPostId : String? = null,
    @Transient val highlights: List<HighLightItem>? = null,
) : PostsRecommendContent , IPostModel{
    // Either the nested parent object or just parent_id is enough to mark a post as a comment,
    // because responses may carry only one of them.
    fun isComment(): Boolean {
        return parent != null || parentId != null
    }
    // The match is exact and case-sensitive, so a null or differently cased status counts as not
    // online.
    fun isOnline() : Boolean{
        return status=="online";

    }
}
