/*
 * Converts PostModel objects to and from JSON objects with Moshi, mapping 65 JSON keys (mostly
 * snake_case, a few camelCase) onto PostModel's properties. The constructor asks the Moshi
 * instance once for one nested adapter per value type, and fromJson and toJson both delegate every
 * field to these. fromJson matches each key against one Options table and stores its value in a
 * local. For each key it sees, it clears a bit in one of three int masks. At the end it either
 * calls PostModel's constructor directly or reflectively invokes Kotlin's defaults-filling
 * constructor with those masks, so absent keys take their declared defaults. The reflective
 * constructor is looked up on first need and cached in a volatile field that later calls share.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.response.CircleModel
import com.synelor.ducduc.network.response.HashTag
import com.synelor.ducduc.network.response.Playground
import com.synelor.ducduc.network.response.PostElement
import com.synelor.ducduc.network.response.RichTag
import java.lang.reflect.Constructor

/**
 * One instance serves any number of reads and writes, and its only mutable state is the cached
 * constructor. The parent, entry_point_post and carriage_post keys hold whole posts, so reading or
 * writing a post recurses through a PostModel adapter once for each nesting level present in the
 * JSON.
 */
class PostModelJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PostModel>() {
    /**
     * The position of each name here is the index that selectName returns, and fromJson's when
     * branches and mask bits are keyed on that index. Indices 0 to 31 map to bits of mask0, 32 to
     * 63 map to bits of mask1 at index minus 32, and 64 maps to bit 0 of mask2. For example,
     * "video_cover" is index 32 and clears 0x1 in mask1. Inserting or reordering a name shifts
     * every later branch and bit, so the when cases, the masks and the fast-path test must change
     * with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cover", "like_detail", "timestamp",
        "cover_width", "cover_height", "origin_cover", "origin_cover_width", "origin_cover_height", "status",
        "playground_id", "playground", "title", "tags", "kind", "topic_type", "parent_id", "topic_id", "remixable",
        "public_visible", "community_visible", "family_id", "conjure_npc", "author_npc", "has_text", "has_sticker",
        "has_background", "template_id", "time_consumed", "score", "rich_tags", "comment_count", "videos",
        "video_cover", "modify_timestamp", "like_types", "like_icons", "draft", "tutorial", "mock", "fakeId", "uid",
        "user", "content", "like_number", "share_number", "comment_number", "text", "elements", "create_time",
        "publish_time", "update_time", "god", "god_remix", "same_style_remixes", "hash_tags", "circle_featured",
        "circle", "refer_user", "state", "children_number", "parent", "entry_point_post", "carriage_post", "isLocal",
        "entryPostId")

    /**
     * Shared by every nullable String property, not just cover. The third argument is only the
     * field name Moshi reports if it cannot find an adapter, so the first property that uses the
     * adapter labels it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "cover")

    /**
     * Reads like_detail as an object whose keys become map keys and whose values are each read as
     * a LikeDetailItem.
     */
    private val nullableMapOfStringNullableLikeDetailItemAdapter: JsonAdapter<Map<String, LikeDetailItem>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, LikeDetailItem::class.java), emptySet(), "likeDetail")

    /**
     * Backed by the primitive long type and used for timestamp, create_time, publish_time and
     * update_time, whose PostModel parameters are primitive longs in the constructor lookup below.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "timestamp")

    /**
     * Boxed Integer, so a JSON null can come back as null for the width, height, time_consumed,
     * score and children_number fields.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "coverWidth")

    private val nullablePlaygroundAdapter: JsonAdapter<Playground?> = moshi.adapter(Playground::class.java, emptySet(), "playground")

    /**
     * Same List<String> type as nullableListOfStringAdapter, but typed non-null because tags is a
     * non-null property; fromJson enforces that with its own null check.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "tags")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "remixable")

    private val nullableNpcAdapter: JsonAdapter<Npc?> = moshi.adapter(Npc::class.java, emptySet(), "conjureNpc")

    private val nullableListOfRichTagAdapter: JsonAdapter<List<RichTag>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, RichTag::class.java), emptySet(), "richTags")

    /**
     * Boxed Long, used for comment_count and modify_timestamp, which PostModel accepts as null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "commentCount")

    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, String::class.java), emptySet(), "videos")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "likeTypes")

    /**
     * Non-null String adapter shared by fakeId and uid; the null checks in fromJson turn a JSON
     * null for either key into an exception.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "fakeId")

    /**
     * Reads the "user" key into userInfo; referUserInfo reads "refer_user" with the nullable twin
     * below over the same UserModel type.
     */
    private val userModelAdapter: JsonAdapter<UserModel> = moshi.adapter(UserModel::class.java, emptySet(), "userInfo")

    private val nullablePostContentAdapter: JsonAdapter<PostContent?> = moshi.adapter(PostContent::class.java, emptySet(), "content")

    /**
     * Primitive int adapter for like_number, share_number and comment_number, matching the
     * primitive int slots in the reflective constructor signature.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "likeNumber")

    private val nullableListOfPostElementAdapter: JsonAdapter<List<PostElement>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, PostElement::class.java), emptySet(), "elements")

    private val nullableGodRemixAdapter: JsonAdapter<GodRemix?> = moshi.adapter(GodRemix::class.java, emptySet(), "godRemix")

    private val nullableSameStyleRemixesAdapter: JsonAdapter<com.synelor.ducduc.network.model.SameStyleRemixes?>
            = moshi.adapter(com.synelor.ducduc.network.model.SameStyleRemixes::class.java, emptySet(), "sameStyleRemixes")

    private val nullableListOfHashTagAdapter: JsonAdapter<List<HashTag>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, HashTag::class.java), emptySet(), "hashTags")

    private val nullableCircleModelAdapter: JsonAdapter<CircleModel?> =
        moshi.adapter(CircleModel::class.java, emptySet(), "circle")

    private val nullableUserModelAdapter: JsonAdapter<UserModel?> =
        moshi.adapter(UserModel::class.java, emptySet(), "referUserInfo")

    private val nullablePostStateAdapter: JsonAdapter<PostState?> = moshi.adapter(PostState::class.java, emptySet(), "state")

    /**
     * Requests an adapter for PostModel itself, used for the three nested post keys; each nested
     * post is read and written by the same kind of adapter as its container.
     */
    private val nullablePostModelAdapter: JsonAdapter<PostModel?> =
        moshi.adapter(PostModel::class.java, emptySet(), "parent")

    /**
     * Primitive boolean adapter used only for isLocal, whose constructor slot is a primitive
     * boolean.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isLocal")

    @Volatile
    private var constructorRef: Constructor<PostModel>? = null

    /**
     * The initial capacity of 31 equals the length of the result: 20 characters for the prefix
     * word, plus 1 for "(", 9 for "PostModel" and 1 for ")".
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("PostModel").append(')') }

    /**
     * Expects the reader to be positioned at a JSON object, and consumes that object completely.
     * Keys may come in any order. An unknown key is skipped. A repeated key overwrites the earlier
     * value, and clearing its mask bit again changes nothing. Only uid must be present. Other
     * required non-null fields may be absent and then take their defaults, but an explicit JSON
     * null for them throws.
     */
    override fun fromJson(reader: JsonReader): PostModel {
        var cover: String? = null
        var likeDetail: Map<String, LikeDetailItem>? = null
        // Primitive-typed parameters start at 0L, 0 or false rather than null, because reflection
        // cannot pass null into a primitive slot. If the key never appears, this placeholder
        // travels to the defaults constructor with its mask bit still set, so the default replaces
        // it.
        var timestamp: Long? = 0L
        var coverWidth: Int? = null
        var coverHeight: Int? = null
        var originCover: String? = null
        var originCoverWidth: Int? = null
        var originCoverHeight: Int? = null
        var status: String? = null
        var playgroundId: String? = null
        var playground: Playground? = null
        var title: String? = null
        var tags: List<String>? = null
        var kind: String? = null
        var topicType: String? = null
        var parentId: String? = null
        var topicId: String? = null
        var remixable: Boolean? = null
        var publicVisible: Boolean? = null
        var communityVisible: Boolean? = null
        var familyId: String? = null
        var conjureNpc: Npc? = null
        var authorNpc: Npc? = null
        var hasText: Boolean? = null
        var hasSticker: Boolean? = null
        var hasBackground: Boolean? = null
        var templateId: String? = null
        var timeConsumed: Int? = null
        var score: Int? = null
        var richTags: List<RichTag>? = null
        var commentCount: Long? = null
        var videos: Map<String, String>? = null
        var videoCover: String? = null
        var modifyTimestamp: Long? = null
        var likeTypes: List<String>? = null
        var likeIcons: List<String>? = null
        var draft: Boolean? = null
        var tutorial: Boolean? = null
        var mock: Boolean? = null
        var fakeId: String? = null
        var uid: String? = null
        var userInfo: UserModel? = null
        var content: PostContent? = null
        // Same placeholder rule as timestamp: the three counters map to primitive int parameters,
        // so they start at 0 instead of null.
        var likeNumber: Int? = 0
        var shareNumber: Int? = 0
        var commentNumber: Int? = 0
        var text: String? = null
        var elements: List<PostElement>? = null
        var createTime: Long? = 0L
        var publishTime: Long? = 0L
        var updateTime: Long? = 0L
        var god: Boolean? = null
        var godRemix: GodRemix? = null
        var sameStyleRemixes: SameStyleRemixes? = null
        var hashTags: List<HashTag>? = null
        var circleFeatured: Boolean? = null
        var circle: CircleModel? = null
        var referUserInfo: UserModel? = null
        var state: PostState? = null
        var childrenNumber: Int? = null
        var parent: PostModel? = null
        var entryPointPost: PostModel? = null
        var carriagePost: PostModel? = null
        // Placeholder false for the primitive boolean isLocal parameter; it is only kept if
        // "isLocal" is present.
        var isLocal: Boolean? = false
        var entryPostId: String? = null
        // Each mask starts at -1 (all 32 bits set), meaning "use the default" for every parameter;
        // reading a key clears its bit. Example: after only "cover" is read, mask0 is 0xFFFFFFFE,
        // so every other first-32 parameter still takes its default.
        var mask0 = -1
        var mask1 = -1
        var mask2 = -1

        // Throws if the next token is not the start of an object, so a JSON array or scalar is
        // rejected before any field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matching index from options, or -1 when the next key is not
            // in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including any nested objects or arrays,
                    // so the loop resumes at the next key; Moshi throws here instead when the
                    // reader has failOnUnknown enabled.
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null still clears the bit, so "cover": null passes null to
                    // the constructor instead of letting the default apply; only a missing key
                    // keeps the default.
                    cover = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    likeDetail = nullableMapOfStringNullableLikeDetailItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    // The timestamp key cannot carry null; a null result throws an exception
                    // naming both the Kotlin property and the JSON key, with the reader's path.
                    timestamp = longAdapter.fromJson(reader)
                    if (timestamp == null) {
                        throw Util.unexpectedNull("timestamp", "timestamp", reader)
                    }
                    mask0 = mask0 and 0x4.inv()
                }

                3 -> {
                    coverWidth = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }

                4 -> {
                    coverHeight = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }

                5 -> {
                    originCover = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }

                6 -> {
                    originCoverWidth = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }

                7 -> {
                    originCoverHeight = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }

                8 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }

                9 -> {
                    playgroundId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }

                10 -> {
                    playground = nullablePlaygroundAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }

                11 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }

                12 -> {
                    // tags may be absent, which defaults it, but a JSON null is rejected here
                    // because the property type is a non-null list.
                    tags = listOfStringAdapter.fromJson(reader)
                    if (tags == null) {
                        throw Util.unexpectedNull("tags", "tags", reader)
                    }
                    mask0 = mask0 and 0x1000.inv()
                }

                13 -> {
                    kind = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }

                14 -> {
                    topicType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }

                15 -> {
                    parentId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }

                16 -> {
                    topicId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000.inv()
                }

                17 -> {
                    remixable = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000.inv()
                }

                18 -> {
                    publicVisible = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000.inv()
                }

                19 -> {
                    communityVisible = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80000.inv()
                }

                20 -> {
                    familyId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100000.inv()
                }

                21 -> {
                    conjureNpc = nullableNpcAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200000.inv()
                }

                22 -> {
                    authorNpc = nullableNpcAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400000.inv()
                }

                23 -> {
                    hasText = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800000.inv()
                }

                24 -> {
                    hasSticker = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000000.inv()
                }

                25 -> {
                    hasBackground = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000000.inv()
                }

                26 -> {
                    templateId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000000.inv()
                }

                27 -> {
                    timeConsumed = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000000.inv()
                }

                28 -> {
                    score = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000000.inv()
                }

                29 -> {
                    richTags = nullableListOfRichTagAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000000.inv()
                }

                30 -> {
                    commentCount = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40000000.inv()
                }

                31 -> {
                    videos = nullableMapOfStringStringAdapter.fromJson(reader)
                    // 0x80000000 exceeds Int.MAX_VALUE, so Kotlin types the literal as Long.
                    // toInt() turns it into the sign bit (Int.MIN_VALUE), and inv() gives
                    // 0x7FFFFFFF, which clears bit 31 of mask0 for videos.
                    mask0 = mask0 and 0x80000000.toInt().inv()
                }

                32 -> {
                    videoCover = nullableStringAdapter.fromJson(reader)
                    // From index 32 onward the bits restart at 0x1 in mask1, one bit per index.
                    mask1 = mask1 and 0x1.inv()
                }

                33 -> {
                    modifyTimestamp = nullableLongAdapter.fromJson(reader)
                    mask1 = mask1 and 0x2.inv()
                }

                34 -> {
                    likeTypes = nullableListOfStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x4.inv()
                }

                35 -> {
                    likeIcons = nullableListOfStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x8.inv()
                }

                36 -> {
                    draft = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x10.inv()
                }

                37 -> {
                    tutorial = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x20.inv()
                }

                38 -> {
                    mock = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x40.inv()
                }

                39 -> {
                    // fakeId is non-null, so a JSON null is an error, but a missing key leaves its
                    // bit set and lets the constructor default apply.
                    fakeId = stringAdapter.fromJson(reader)
                    if (fakeId == null) {
                        throw Util.unexpectedNull("fakeId", "fakeId", reader)
                    }
                    mask1 = mask1 and 0x80.inv()
                }

                40 -> {
                    // This branch only stores the value and never clears bit 0x100 of mask1.
                    // Whether uid was present is decided later by testing uid for null, and that
                    // test throws missingProperty before any PostModel is built.
                    uid = stringAdapter.fromJson(reader)
                    if (uid == null) {
                        throw Util.unexpectedNull("uid", "uid", reader)
                    }
                }

                41 -> {
                    userInfo = userModelAdapter.fromJson(reader)
                    if (userInfo == null) {
                        // The error names userInfo as the property and "user" as the JSON key,
                        // because the property and the key differ.
                        throw Util.unexpectedNull("userInfo", "user", reader)
                    }
                    mask1 = mask1 and 0x200.inv()
                }

                42 -> {
                    content = nullablePostContentAdapter.fromJson(reader)
                    mask1 = mask1 and 0x400.inv()
                }

                43 -> {
                    // A JSON null for a primitive counter is rejected here instead of being turned
                    // into 0.
                    likeNumber = intAdapter.fromJson(reader)
                    if (likeNumber == null) {
                        throw Util.unexpectedNull("likeNumber", "like_number", reader)
                    }
                    mask1 = mask1 and 0x800.inv()
                }

                44 -> {
                    shareNumber = intAdapter.fromJson(reader)
                    if (shareNumber == null) {
                        throw Util.unexpectedNull("shareNumber", "share_number", reader)
                    }
                    mask1 = mask1 and 0x1000.inv()
                }

                45 -> {
                    commentNumber = intAdapter.fromJson(reader)
                    if (commentNumber == null) {
                        throw Util.unexpectedNull("commentNumber", "comment_number", reader)
                    }
                    mask1 = mask1 and 0x2000.inv()
                }

                46 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0x4000.inv()
                }

                47 -> {
                    elements = nullableListOfPostElementAdapter.fromJson(reader)
                    mask1 = mask1 and 0x8000.inv()
                }

                48 -> {
                    // The three time fields behave like timestamp: they are required non-null when
                    // present and defaulted when absent, and their 0L placeholders only matter on
                    // the reflective path.
                    createTime = longAdapter.fromJson(reader)
                    if (createTime == null) {
                        throw Util.unexpectedNull("createTime", "create_time", reader)
                    }
                    mask1 = mask1 and 0x10000.inv()
                }

                49 -> {
                    publishTime = longAdapter.fromJson(reader)
                    if (publishTime == null) {
                        throw Util.unexpectedNull("publishTime", "publish_time", reader)
                    }
                    mask1 = mask1 and 0x20000.inv()
                }

                50 -> {
                    updateTime = longAdapter.fromJson(reader)
                    if (updateTime == null) {
                        throw Util.unexpectedNull("updateTime", "update_time", reader)
                    }
                    mask1 = mask1 and 0x40000.inv()
                }

                51 -> {
                    god = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x80000.inv()
                }

                52 -> {
                    godRemix = nullableGodRemixAdapter.fromJson(reader)
                    mask1 = mask1 and 0x100000.inv()
                }

                53 -> {
                    sameStyleRemixes = nullableSameStyleRemixesAdapter.fromJson(reader)
                    mask1 = mask1 and 0x200000.inv()
                }

                54 -> {
                    hashTags = nullableListOfHashTagAdapter.fromJson(reader)
                    mask1 = mask1 and 0x400000.inv()
                }

                55 -> {
                    circleFeatured = nullableBooleanAdapter.fromJson(reader)
                    mask1 = mask1 and 0x800000.inv()
                }

                56 -> {
                    circle = nullableCircleModelAdapter.fromJson(reader)
                    mask1 = mask1 and 0x1000000.inv()
                }

                57 -> {
                    referUserInfo = nullableUserModelAdapter.fromJson(reader)
                    mask1 = mask1 and 0x2000000.inv()
                }

                58 -> {
                    state = nullablePostStateAdapter.fromJson(reader)
                    mask1 = mask1 and 0x4000000.inv()
                }

                59 -> {
                    childrenNumber = nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0x8000000.inv()
                }

                60 -> {
                    // Recurses into a full PostModel read, so a nested parent is checked by the
                    // same rules, including its own uid requirement, and its failure aborts this
                    // outer read.
                    parent = nullablePostModelAdapter.fromJson(reader)
                    mask1 = mask1 and 0x10000000.inv()
                }

                61 -> {
                    entryPointPost = nullablePostModelAdapter.fromJson(reader)
                    mask1 = mask1 and 0x20000000.inv()
                }

                62 -> {
                    carriagePost = nullablePostModelAdapter.fromJson(reader)
                    mask1 = mask1 and 0x40000000.inv()
                }

                63 -> {
                    isLocal = booleanAdapter.fromJson(reader)
                    // isLocal is a primitive boolean, so a JSON null is an error; when the key is
                    // absent, the false placeholder goes through with its bit still set.
                    if (isLocal == null) {
                        throw Util.unexpectedNull("isLocal", "isLocal", reader)
                    }
                    // Same sign-bit conversion as index 31, clearing bit 31 of mask1 for isLocal.
                    mask1 = mask1 and 0x80000000.toInt().inv()
                }

                64 -> {
                    entryPostId = nullableStringAdapter.fromJson(reader)
                    // entryPostId is the only key that uses mask2, so bit 0 is the only mask2 bit
                    // fromJson ever clears.
                    mask2 = mask2 and 0x1.inv()
                }
            }
        }
        // Consumes the closing brace; anything unconsumed inside the object would make this throw.
        reader.endObject()
        // uid has no default, so its bit (0x100) stays set in mask1
        if (mask0 == 0 && mask1 == 0x100 && mask2 == 0x1.inv()) {
            // This branch is taken only when all 64 defaultable keys were seen and only uid's bit
            // remains in mask1. Every required field's branch has then run its null check, which
            // is why the !! assertions below hold. The direct call lets the trailing list
            // parameter take its default and avoids reflection. If uid is still null, the elvis
            // throws missingProperty.
            return PostModel(
                cover = cover,
                likeDetail = likeDetail,
                timestamp = timestamp!!,
                coverWidth = coverWidth,
                coverHeight = coverHeight,
                originCover = originCover,
                originCoverWidth = originCoverWidth,
                originCoverHeight = originCoverHeight,
                status = status,
                playgroundId = playgroundId,
                playground = playground,
                title = title,
                tags = tags!!,
                kind = kind,
                topicType = topicType,
                parentId = parentId,
                topicId = topicId,
                remixable = remixable,
                publicVisible = publicVisible,
                communityVisible = communityVisible,
                familyId = familyId,
                conjureNpc = conjureNpc,
                authorNpc = authorNpc,
                hasText = hasText,
                hasSticker = hasSticker,
                hasBackground = hasBackground,
                templateId = templateId,
                timeConsumed = timeConsumed,
                score = score,
                richTags = richTags,
                commentCount = commentCount,
                videos = videos,
                videoCover = videoCover,
                modifyTimestamp = modifyTimestamp,
                likeTypes = likeTypes,
                likeIcons = likeIcons,
                draft = draft,
                tutorial = tutorial,
                mock = mock,
                fakeId = fakeId!!,
                uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
                userInfo = userInfo!!,
                content = content,
                likeNumber = likeNumber!!,
                shareNumber = shareNumber!!,
                commentNumber = commentNumber!!,
                text = text,
                elements = elements,
                createTime = createTime!!,
                publishTime = publishTime!!,
                updateTime = updateTime!!,
                god = god,
                godRemix = godRemix,
                sameStyleRemixes = sameStyleRemixes,
                hashTags = hashTags,
                circleFeatured = circleFeatured,
                circle = circle,
                referUserInfo = referUserInfo,
                state = state,
                childrenNumber = childrenNumber,
                parent = parent,
                entryPointPost = entryPointPost,
                carriagePost = carriagePost,
                isLocal = isLocal!!,
                entryPostId = entryPostId,
            )
        } else {
            // Reached whenever at least one key was missing. The type list must match PostModel's
            // defaults constructor exactly: its 65 properties in declaration order with the same
            // primitive-or-boxed choice, then the trailing List, three int masks and the marker.
            // Any mismatch makes getDeclaredConstructor throw NoSuchMethodException on the first
            // read that lacks a key.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<PostModel> = this.constructorRef ?:
            PostModel::class.java.getDeclaredConstructor(
                String::class.java,
                Map::class.java,
                Long::class.javaPrimitiveType,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                Playground::class.java,
                String::class.java,
                List::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                String::class.java,
                Npc::class.java,
                Npc::class.java,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                String::class.java,
                Int::class.javaObjectType,
                Int::class.javaObjectType,
                List::class.java,
                Long::class.javaObjectType,
                Map::class.java,
                String::class.java,
                Long::class.javaObjectType,
                List::class.java,
                List::class.java,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                String::class.java,
                String::class.java,
                UserModel::class.java,
                PostContent::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                List::class.java,
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Boolean::class.javaObjectType,
                GodRemix::class.java,
                SameStyleRemixes::class.java,
                List::class.java,
                Boolean::class.javaObjectType,
                CircleModel::class.java,
                UserModel::class.java,
                PostState::class.java,
                Int::class.javaObjectType,
                PostModel::class.java,
                PostModel::class.java,
                PostModel::class.java,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also {
                // Stores the constructor for later reads, so the reflective lookup runs at most
                // once per adapter, apart from concurrent first calls.
                this.constructorRef = it
            }
            // uid has no default to fall back on, so a missing uid ends the read here even though
            // the constructor is already cached.
            if (uid == null) {
                throw Util.missingProperty("uid", "uid", reader)
            }
            // Arguments must follow the order of the type list above. The masks tell the
            // constructor which arguments to ignore in favour of defaults. With JSON lacking only
            // "title", mask0 is 0x800 and that one property is defaulted. Primitive values are
            // boxed for the call, and any exception the constructor throws arrives wrapped in
            // InvocationTargetException.
            return localConstructor.newInstance(
                cover,
                likeDetail,
                timestamp,
                coverWidth,
                coverHeight,
                originCover,
                originCoverWidth,
                originCoverHeight,
                status,
                playgroundId,
                playground,
                title,
                tags,
                kind,
                topicType,
                parentId,
                topicId,
                remixable,
                publicVisible,
                communityVisible,
                familyId,
                conjureNpc,
                authorNpc,
                hasText,
                hasSticker,
                hasBackground,
                templateId,
                timeConsumed,
                score,
                richTags,
                commentCount,
                videos,
                videoCover,
                modifyTimestamp,
                likeTypes,
                likeIcons,
                draft,
                tutorial,
                mock,
                fakeId,
                uid,
                userInfo,
                content,
                likeNumber,
                shareNumber,
                commentNumber,
                text,
                elements,
                createTime,
                publishTime,
                updateTime,
                god,
                godRemix,
                sameStyleRemixes,
                hashTags,
                circleFeatured,
                circle,
                referUserInfo,
                state,
                childrenNumber,
                parent,
                entryPointPost,
                carriagePost,
                isLocal,
                entryPostId,
                // trailing list parameter not read from JSON, left to its default
                null,
                mask0,
                mask1,
                mask2,
                null,
            )
        }
    }

    /**
     * Writes a single non-null PostModel as one JSON object; nested nullable posts go through
     * nullablePostModelAdapter instead of this null check.
     */
    override fun toJson(writer: JsonWriter, value: PostModel?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written in the same order as the options table and under the same names, so
        // output from this method can be read back by fromJson. Whether a key with a null value
        // appears in the output depends on the writer: unless serializeNulls is enabled, Moshi
        // drops the name of a key whose value is null.
        writer.beginObject()
        writer.name("cover")
        nullableStringAdapter.toJson(writer, value.cover)

        writer.name("like_detail")
        nullableMapOfStringNullableLikeDetailItemAdapter.toJson(writer, value.likeDetail)

        writer.name("timestamp")
        // Written as a plain number; fromJson reads it back through the same primitive long
        // adapter.
        longAdapter.toJson(writer, value.timestamp)

        writer.name("cover_width")
        nullableIntAdapter.toJson(writer, value.coverWidth)

        writer.name("cover_height")
        nullableIntAdapter.toJson(writer, value.coverHeight)

        writer.name("origin_cover")
        nullableStringAdapter.toJson(writer, value.originCover)

        writer.name("origin_cover_width")
        nullableIntAdapter.toJson(writer, value.originCoverWidth)

        writer.name("origin_cover_height")
        nullableIntAdapter.toJson(writer, value.originCoverHeight)

        writer.name("status")
        nullableStringAdapter.toJson(writer, value.status)

        writer.name("playground_id")
        nullableStringAdapter.toJson(writer, value.playgroundId)

        writer.name("playground")
        nullablePlaygroundAdapter.toJson(writer, value.playground)

        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)

        writer.name("tags")
        // tags is non-null in PostModel, so an empty list is written as [] and never as null.
        listOfStringAdapter.toJson(writer, value.tags)

        writer.name("kind")
        nullableStringAdapter.toJson(writer, value.kind)

        writer.name("topic_type")
        nullableStringAdapter.toJson(writer, value.topicType)

        writer.name("parent_id")
        nullableStringAdapter.toJson(writer, value.parentId)

        writer.name("topic_id")
        nullableStringAdapter.toJson(writer, value.topicId)

        writer.name("remixable")
        nullableBooleanAdapter.toJson(writer, value.remixable)

        writer.name("public_visible")
        nullableBooleanAdapter.toJson(writer, value.publicVisible)

        writer.name("community_visible")
        nullableBooleanAdapter.toJson(writer, value.communityVisible)

        writer.name("family_id")
        nullableStringAdapter.toJson(writer, value.familyId)

        writer.name("conjure_npc")
        nullableNpcAdapter.toJson(writer, value.conjureNpc)

        writer.name("author_npc")
        nullableNpcAdapter.toJson(writer, value.authorNpc)

        writer.name("has_text")
        nullableBooleanAdapter.toJson(writer, value.hasText)

        writer.name("has_sticker")
        nullableBooleanAdapter.toJson(writer, value.hasSticker)

        writer.name("has_background")
        nullableBooleanAdapter.toJson(writer, value.hasBackground)

        writer.name("template_id")
        nullableStringAdapter.toJson(writer, value.templateId)

        writer.name("time_consumed")
        nullableIntAdapter.toJson(writer, value.timeConsumed)

        writer.name("score")
        nullableIntAdapter.toJson(writer, value.score)

        writer.name("rich_tags")
        nullableListOfRichTagAdapter.toJson(writer, value.richTags)

        writer.name("comment_count")
        nullableLongAdapter.toJson(writer, value.commentCount)

        writer.name("videos")
        nullableMapOfStringStringAdapter.toJson(writer, value.videos)

        writer.name("video_cover")
        nullableStringAdapter.toJson(writer, value.videoCover)

        writer.name("modify_timestamp")
        nullableLongAdapter.toJson(writer, value.modifyTimestamp)

        writer.name("like_types")
        nullableListOfStringAdapter.toJson(writer, value.likeTypes)

        writer.name("like_icons")
        nullableListOfStringAdapter.toJson(writer, value.likeIcons)

        writer.name("draft")
        nullableBooleanAdapter.toJson(writer, value.draft)

        writer.name("tutorial")
        nullableBooleanAdapter.toJson(writer, value.tutorial)

        writer.name("mock")
        nullableBooleanAdapter.toJson(writer, value.mock)

        writer.name("fakeId")
        // fakeId and uid are always written because both are non-null properties; uid must be
        // present for fromJson to accept the result.
        stringAdapter.toJson(writer, value.fakeId)

        writer.name("uid")
        stringAdapter.toJson(writer, value.uid)

        writer.name("user")
        // Writes userInfo under "user", the same key fromJson maps back to userInfo.
        userModelAdapter.toJson(writer, value.userInfo)

        writer.name("content")
        nullablePostContentAdapter.toJson(writer, value.content)

        writer.name("like_number")
        intAdapter.toJson(writer, value.likeNumber)

        writer.name("share_number")
        intAdapter.toJson(writer, value.shareNumber)

        writer.name("comment_number")
        intAdapter.toJson(writer, value.commentNumber)

        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)

        writer.name("elements")
        nullableListOfPostElementAdapter.toJson(writer, value.elements)

        writer.name("create_time")
        longAdapter.toJson(writer, value.createTime)

        writer.name("publish_time")
        longAdapter.toJson(writer, value.publishTime)

        writer.name("update_time")
        longAdapter.toJson(writer, value.updateTime)

        writer.name("god")
        nullableBooleanAdapter.toJson(writer, value.god)

        writer.name("god_remix")
        nullableGodRemixAdapter.toJson(writer, value.godRemix)

        writer.name("same_style_remixes")
        nullableSameStyleRemixesAdapter.toJson(writer, value.sameStyleRemixes)

        writer.name("hash_tags")
        nullableListOfHashTagAdapter.toJson(writer, value.hashTags)

        writer.name("circle_featured")
        nullableBooleanAdapter.toJson(writer, value.circleFeatured)

        writer.name("circle")
        nullableCircleModelAdapter.toJson(writer, value.circle)

        writer.name("refer_user")
        // referUserInfo goes out under "refer_user", matching index 57 of the options table.
        nullableUserModelAdapter.toJson(writer, value.referUserInfo)

        writer.name("state")
        nullablePostStateAdapter.toJson(writer, value.state)

        writer.name("children_number")
        nullableIntAdapter.toJson(writer, value.childrenNumber)

        writer.name("parent")
        // Serializes each nested post in full, including its own nested posts, so output size
        // grows with the depth of the parent and entry-post chains.
        nullablePostModelAdapter.toJson(writer, value.parent)

        writer.name("entry_point_post")
        nullablePostModelAdapter.toJson(writer, value.entryPointPost)

        writer.name("carriage_post")
        nullablePostModelAdapter.toJson(writer, value.carriagePost)

        writer.name("isLocal")
        // isLocal is written under its camelCase key even though most keys are snake_case; the
        // options table uses the same spelling, which is what lets fromJson read it back.
        booleanAdapter.toJson(writer, value.isLocal)

        writer.name("entryPostId")
        nullableStringAdapter.toJson(writer, value.entryPostId)

        // Closes the object; every toJson call writes all 65 names between the braces, in table
        // order.
        writer.endObject()
    }
}
