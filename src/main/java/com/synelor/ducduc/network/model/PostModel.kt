/*
 * Describes a feed post as Moshi decodes it, with @Json mapping snake_case server keys onto
 * properties, and adds top-level helpers that derive display values from it. The cover, ratio and
 * ratio-label helpers share one rule: when originCover is set, its own width and height are used;
 * otherwise cover with coverWidth and coverHeight. The video helpers read likeTypes, falling back
 * to defaultTypes, and skip the "Like" entry. The property and parameter forms at the end only
 * forward to the extension functions.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.synelor.ducduc.getUrlPrefix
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
    // Either signal is enough: an embedded parent object or just a parentId string.
    fun isComment(): Boolean {
        return parent != null || parentId != null
    }
    // Only the exact string "online" counts; a null or differently cased status gives false.
    fun isOnline() : Boolean{
        return status=="online";

    }
}

/**
 * Whether a post is a video is judged by videoCover alone; videos and likeTypes are not consulted.
 */
fun PostModel.isVideo(): Boolean = videoCover != null

/**
 * Takes relatedId from each v2 reference image, dropping entries without one, and returns an empty
 * list when content or the list is null.
 */
fun PostModel.getRefIds() = content?.userReferenceImagesV2?.mapNotNull { it.relatedId } ?: emptyList()
/**
 * Counts every v2 entry, including those without relatedId, so this can exceed getRefIds().size.
 */
fun PostModel.getRefNums() = content?.userReferenceImagesV2?.size ?: 0

val PostModel.titleOrText: String get() {
    return when {
        // `!= false` treats a null title like a blank one. Example: title "  " trims to empty, so
        // up to 20 characters of text are used. A non-blank title is cut untrimmed, so its leading
        // spaces stay.
        title?.trim()?.isEmpty() != false -> (text ?: "").take(20)
        else -> (title ?: "").take(20)
    }
}

fun PostModel.getCover(): String? {
    return originCover ?: cover
}

/**
 * Used whenever likeTypes is null, by previewVideos and getVideoPlayNum.
 */
val defaultTypes = listOf(
    "Like", "Flower", "What", "Bomb", "Boxing", "Ghost", "Giraffe", "Golden", "FerrisWheel"
)

fun PostModel.getDetailKind(): String {
    // Returns an empty string for every post.
    return ""
}

val PostModel.previewVideos: List<String> get() {
    val types = likeTypes ?: defaultTypes
    // Example: types ["Like","Flower","Bomb"] with videos {"Flower":"f.mp4"} give [getUrlPrefix()
    // + "f.mp4"]. "Like" is skipped, and Bomb has no video, so it is dropped. Output order follows
    // the types list.
    return types.filter { it != "Like" }.mapNotNull { type -> videos?.get(type)?.let { getUrlPrefix() + it } }
}

/**
 * Returns width/height of whichever cover is chosen, or 1f when a dimension is null or, on the
 * plain-cover branch, when cover itself is null.
 */
fun PostModel.getRatio(): Float {
    val w: Int?
    val h: Int?
    if (originCover != null) {
        w = originCoverWidth
        h = originCoverHeight
    } else {
        w = coverWidth
        h = coverHeight
        if (cover == null) {
            return 1f
        }
    }
    if (w == null || h == null) return 1f
    return w.toFloat() / h
}

fun PostModel.getVideoPlayNum(): Long {
    // Sums likeDetail counts over the same non-"Like" types as previewVideos; a type with no entry
    // adds 0.
    val types = (likeTypes ?: defaultTypes).filter { it != "Like" }
    var num = 0L
    types.forEach { type ->
        num += likeDetail?.get(type)?.count ?: 0L
    }
    return num
}

/**
 * Needs both the "ImageText" kind and a non-null authorNpc; conjureNpc is not checked.
 */
fun PostModel.isConjureNPC() = this.kind == "ImageText" && this.authorNpc != null

fun getRelatedRatio(data: Float): String {
    // Example: 600/800 = 0.75 falls in [0.7, 0.8) and gives "3:4"; 0.69 gives "2:3", and 0.8 or
    // above gives "1:1".
    return if (data < 0.7f) "2:3" else if (data < 0.8f) "3:4" else "1:1"
}

fun getRelatedRatioExclude34(data: Float): String {
    // Same cut at 0.8 but with no 3:4 band, so 0.75 gives "2:3".
    return if (data < 0.8f) "2:3" else "1:1"
}

/**
 * Same source choice as getRatio, but missing data yields null instead of falling back to 1, so
 * callers can tell "unknown" from square.
 */
fun PostModel.getRatioText(): String? {
    val w: Int?
    val h: Int?
    if (originCover != null) {
        w = originCoverWidth
        h = originCoverHeight
        if (w == null || h == null) return null
    } else {
        w = coverWidth
        h = coverHeight
        if (cover == null || w == null || h == null) return null
    }
    return getRelatedRatio(w.toFloat() / h)
}

/**
 * Same null rules as getRatioText, mapped through the two-band labels.
 */
fun PostModel.getRatioTextExclude34(): String? {
    val w: Int?
    val h: Int?
    if (originCover != null) {
        w = originCoverWidth
        h = originCoverHeight
        if (w == null || h == null) return null
    } else {
        w = coverWidth
        h = coverHeight
        if (cover == null || w == null || h == null) return null
    }
    return getRelatedRatioExclude34(w.toFloat() / h)
}

// Property forms used by callers next to the function forms above. The JVM names keep them apart
// from getCover() and the others. The member PostModel.cover still wins over the extension
// `cover` where both apply.
@get:JvmName("coverOrOrigin")
val PostModel.cover: String? get() = getCover()
@get:JvmName("ratioOfCover")
val PostModel.ratio: Float get() = getRatio()
@get:JvmName("refNumsOf")
val PostModel.refNums: Int get() = getRefNums()
@get:JvmName("detailKindOf")
val PostModel.detailKind: String get() = getDetailKind()
/**
 * Parameter-taking forms for callers that pass the post explicitly; each returns exactly what the
 * matching extension returns.
 */
@JvmName("previewVideosOf")
fun getPreviewVideos(post: PostModel): List<String> = post.previewVideos
@JvmName("coverOf")
fun getCover(post: PostModel): String? = post.getCover()
@JvmName("ratioOf")
fun getRatio(post: PostModel): Float = post.getRatio()
