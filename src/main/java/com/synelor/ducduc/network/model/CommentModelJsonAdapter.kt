/*
 * Converts CommentModel to and from JSON with Moshi. Reading matches each key by its index in one
 * Options table and reads its value through a child adapter built once in the constructor. It also
 * records in a bit mask which properties that have defaults were present. If all of them were
 * present, the primary constructor is called directly. Otherwise the Kotlin synthetic defaults
 * constructor is found by reflection, cached and called with the mask, so absent properties take
 * their declared defaults. Writing emits every property in the same key order.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.response.HashTag
import com.synelor.ducduc.network.response.PostElement
import java.lang.reflect.Constructor

/**
 * The Moshi instance must be able to supply adapters for every nested type used below. All lookups
 * run once here, not once per call.
 */
class CommentModelJsonAdapter(moshi: Moshi) : JsonAdapter<CommentModel>() {
    /**
     * Each name's index here is also its branch number in fromJson's when and its bit position in
     * mask0. Reordering or inserting a name means moving both, e.g. "fakeId" is index 9, branch 9,
     * bit 0x200.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("reply_number", "display_refer_user",
            "refer_user", "mine", "like", "isRoot", "parentId", "children", "children_number",
            "fakeId", "uid", "user", "content", "like_number", "share_number", "comment_number",
            "text", "elements", "create_time", "publish_time", "update_time", "state", "god",
            "god_remix", "same_style_remixes", "entryPostId", "hash_tags")

    /**
     * One child adapter serves every property of its type. For example, intAdapter reads
     * reply_number, children_number, like_number, share_number and comment_number. The string
     * argument names only the first of them.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
            emptySet(), "replyNumber")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "displayReferUser")

    /**
     * This is the same UserModel lookup as userModelAdapter, and only the declared nullability
     * differs. So refer_user may be null, while a null user is turned into an error in fromJson.
     */
    private val nullableUserModelAdapter: JsonAdapter<UserModel?> = moshi.adapter(UserModel::class.java,
            emptySet(), "referUser")

    /**
     * javaObjectType asks for the boxed Boolean so that isRoot and god can hold null, unlike
     * booleanAdapter's primitive type.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "isRoot")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "parentId")

    /**
     * The element type is CommentModel itself, so nested children are parsed recursively through
     * Moshi's adapter for this same class.
     */
    private val nullableListOfCommentModelAdapter: JsonAdapter<List<CommentModel>?> = moshi.adapter(Types.newParameterizedType(List::class.java, CommentModel::class.java),
            emptySet(), "children")

    /**
     * Shared by fakeId and uid. A null result from it is rejected in fromJson, as for the other
     * non-null adapters.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "fakeId")

    private val userModelAdapter: JsonAdapter<UserModel> = moshi.adapter(UserModel::class.java,
            emptySet(), "userInfo")

    private val postContentAdapter: JsonAdapter<PostContent> = moshi.adapter(PostContent::class.java,
            emptySet(), "content")

    private val nullableListOfPostElementAdapter: JsonAdapter<List<PostElement>?> = moshi.adapter(Types.newParameterizedType(List::class.java, PostElement::class.java),
            emptySet(), "elements")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
            emptySet(), "createTime")

    private val nullablePostStateAdapter: JsonAdapter<PostState?> = moshi.adapter(PostState::class.java,
            emptySet(), "state")

    private val nullableGodRemixAdapter: JsonAdapter<GodRemix?> = moshi.adapter(GodRemix::class.java,
            emptySet(), "godRemix")

    private val nullableSameStyleRemixesAdapter: JsonAdapter<SameStyleRemixes?> = moshi.adapter(SameStyleRemixes::class.java,
            emptySet(), "sameStyleRemixes")

    private val nullableListOfHashTagAdapter: JsonAdapter<List<HashTag>?> = moshi.adapter(Types.newParameterizedType(List::class.java, HashTag::class.java),
            emptySet(), "hashTags")

    @Volatile
    private var constructorRef: Constructor<CommentModel>? = null

    /**
     * The capacity of 34 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 12 for "CommentModel" and 1 for ")".
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("CommentModel").append(')')
    }

    override fun fromJson(reader: JsonReader): CommentModel {
        // Properties with defaults start with placeholder values. When their key is absent, their
        // mask bit stays set and the synthetic constructor uses the declared default instead of
        // the placeholder. uid starts null because it has no default and must come from the JSON.
        var replyNumber: Int? = 0
        var displayReferUser: Boolean? = false
        var referUser: UserModel? = null
        var isMine: Boolean? = false
        var isLiked: Boolean? = false
        var isRoot: Boolean? = null
        var parentId: String? = null
        var children: List<CommentModel>? = null
        var childrenNumber: Int? = 0
        var fakeId: String? = null
        var uid: String? = null
        var userInfo: UserModel? = null
        var content: PostContent? = null
        var likeNumber: Int? = 0
        var shareNumber: Int? = 0
        var commentNumber: Int? = 0
        var text: String? = null
        var elements: List<PostElement>? = null
        var createTime: Long? = 0L
        var publishTime: Long? = 0L
        var updateTime: Long? = 0L
        var state: PostState? = null
        var god: Boolean? = null
        var godRemix: GodRemix? = null
        var sameStyleRemixes: SameStyleRemixes? = null
        var entryPostId: String? = null
        var hashTags: List<HashTag>? = null

        reader.beginObject()
        // All 32 bits start set, and each branch for a defaulted property clears that property's
        // bit (index n clears 1 shl n). Branches 10 (uid) and 21 (state) clear nothing, so 0x400
        // and 0x200000 stay set, as do the unused bits 27 to 31.
        var mask0 = -1
        // A repeated key is read again and its later value replaces the earlier one. Clearing the
        // same bit twice changes nothing.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped along with the name so the reader lands on the
                    // next key.
                    reader.skipValue()
                }

                0 -> {
                    // An explicit JSON null for a non-null property fails here with an error
                    // naming both the Kotlin property and the JSON key. Only an absent key falls
                    // back to the default.
                    replyNumber =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "replyNumber",
                            "reply_number",
                            reader
                        )
                    // 0x1.inv() has every bit set except bit 0, so the and clears only
                    // replyNumber's bit.
                    mask0 = mask0 and 0x1.inv()
                }

                1 -> {
                    displayReferUser =
                        booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "displayReferUser",
                            "display_refer_user",
                            reader
                        )
                    mask0 = mask0 and 0x2.inv()
                }

                2 -> {
                    // A nullable property keeps an explicit JSON null and still clears its bit, so
                    // a present null overrides any declared default.
                    referUser = nullableUserModelAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }

                3 -> {
                    isMine = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isMine",
                        "mine",
                        reader
                    )
                    mask0 = mask0 and 0x8.inv()
                }

                4 -> {
                    isLiked = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isLiked",
                        "like",
                        reader
                    )
                    mask0 = mask0 and 0x10.inv()
                }

                5 -> {
                    isRoot = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }

                6 -> {
                    parentId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }

                7 -> {
                    children = nullableListOfCommentModelAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }

                8 -> {
                    // A number that does not fit in an Int, or that has a fraction, makes the
                    // reader throw rather than truncate.
                    childrenNumber =
                        intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "childrenNumber",
                            "children_number",
                            reader
                        )
                    mask0 = mask0 and 0x100.inv()
                }

                9 -> {
                    fakeId =
                        stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "fakeId",
                            "fakeId",
                            reader
                        )
                    mask0 = mask0 and 0x200.inv()
                }

                // uid clears no bit because it has no default. Its presence is checked only after
                // the object has ended.
                10 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "uid",
                    "uid",
                    reader
                )

                11 -> {
                    userInfo =
                        userModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "userInfo",
                            "user",
                            reader
                        )
                    mask0 = mask0 and 0x800.inv()
                }

                12 -> {
                    content =
                        postContentAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "content",
                            "content",
                            reader
                        )
                    mask0 = mask0 and 0x1000.inv()
                }

                13 -> {
                    likeNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "likeNumber",
                        "like_number",
                        reader
                    )
                    mask0 = mask0 and 0x2000.inv()
                }

                14 -> {
                    shareNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "shareNumber",
                        "share_number",
                        reader
                    )
                    mask0 = mask0 and 0x4000.inv()
                }

                15 -> {
                    commentNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "commentNumber",
                        "comment_number",
                        reader
                    )
                    mask0 = mask0 and 0x8000.inv()
                }

                16 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000.inv()
                }

                17 -> {
                    elements = nullableListOfPostElementAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20000.inv()
                }

                18 -> {
                    createTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "createTime",
                        "create_time",
                        reader
                    )
                    mask0 = mask0 and 0x40000.inv()
                }

                19 -> {
                    publishTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "publishTime",
                        "publish_time",
                        reader
                    )
                    mask0 = mask0 and 0x80000.inv()
                }

                20 -> {
                    updateTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "updateTime",
                        "update_time",
                        reader
                    )
                    mask0 = mask0 and 0x100000.inv()
                }

                // state clears no bit either. An absent state stays null in both constructor
                // paths.
                21 -> state = nullablePostStateAdapter.fromJson(reader)

                22 -> {
                    god = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400000.inv()
                }

                23 -> {
                    godRemix = nullableGodRemixAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800000.inv()
                }

                24 -> {
                    sameStyleRemixes = nullableSameStyleRemixesAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000000.inv()
                }

                25 -> {
                    entryPostId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000000.inv()
                }

                26 -> {
                    hashTags = nullableListOfHashTagAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000000.inv()
                }
            }
        }
        reader.endObject()
        // With every key present, bits 0–9, 11–20 and 22–26 are cleared, leaving 0x400 | 0x200000
        // | 0xf8000000 = 0xf8200400. If only god is missing, bit 0x400000 also stays set and mask0
        // is 0xf8600400. That sends the call to the reflective path, which applies god's default.
        if (mask0 == 0xf8200400.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            // Non-null value types are guaranteed to be non-null after the null check
            @Suppress("UNCHECKED_CAST")
            return CommentModel(
                replyNumber = replyNumber!!,
                displayReferUser = displayReferUser!!,
                referUser = referUser,
                isMine = isMine!!,
                isLiked = isLiked!!,
                isRoot = isRoot,
                parentId = parentId,
                children = children,
                childrenNumber = childrenNumber!!,
                fakeId = fakeId!!,
                uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
                userInfo = userInfo!!,
                content = content!!,
                likeNumber = likeNumber!!,
                shareNumber = shareNumber!!,
                commentNumber = commentNumber!!,
                text = text,
                elements = elements,
                createTime = createTime!!,
                publishTime = publishTime!!,
                updateTime = updateTime!!,
                state = state,
                god = god,
                godRemix = godRemix,
                sameStyleRemixes = sameStyleRemixes,
                entryPostId = entryPostId,
                hashTags = hashTags
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            // Non-null value types are guaranteed to be non-null after the null check
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<CommentModel> = this.constructorRef ?:
                    CommentModel::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType, UserModel::class.java,
                        Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                        Boolean::class.javaObjectType, String::class.java, MutableList::class.java,
                        Int::class.javaPrimitiveType, String::class.java, String::class.java,
                        UserModel::class.java, PostContent::class.java, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
                        MutableList::class.java, Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                        PostState::class.java, Boolean::class.javaObjectType, GodRemix::class.java,
                        SameStyleRemixes::class.java, String::class.java, MutableList::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        // The lookup runs once and later calls reuse constructorRef. Its parameter
                        // types follow CommentModel's primary constructor in order, plus the Int
                        // mask and the DefaultConstructorMarker. Any change to that constructor
                        // needs the same change here, or getDeclaredConstructor throws
                        // NoSuchMethodException.
                        this.constructorRef = it
                    }
            // The arguments follow constructor order, with mask0 after hashTags. Each set bit
            // makes the synthetic constructor replace the matching argument with its default. uid
            // is checked here too, so a missing uid fails in either path before any object is
            // built.
            return localConstructor.newInstance(
                replyNumber,
                displayReferUser,
                referUser,
                isMine,
                isLiked,
                isRoot,
                parentId,
                children,
                childrenNumber,
                fakeId,
                uid ?: throw Util.missingProperty("uid", "uid", reader),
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
                state,
                god,
                godRemix,
                sameStyleRemixes,
                entryPostId,
                hashTags,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Writes all 27 keys in the Options order. When every value is non-null or the writer
     * serializes nulls, reading the output back clears every defaulted bit and takes the direct
     * constructor path.
     */
    override fun toJson(writer: JsonWriter, value_: CommentModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("reply_number")
        intAdapter.toJson(writer, value_.replyNumber)

        writer.name("display_refer_user")
        booleanAdapter.toJson(writer, value_.displayReferUser)

        // A null referUser is written as a JSON null. Whether the key then appears depends on the
        // writer's serializeNulls setting, and an omitted key reads back as the default.
        writer.name("refer_user")
        nullableUserModelAdapter.toJson(writer, value_.referUser)

        writer.name("mine")
        booleanAdapter.toJson(writer, value_.isMine)

        writer.name("like")
        booleanAdapter.toJson(writer, value_.isLiked)

        writer.name("isRoot")
        nullableBooleanAdapter.toJson(writer, value_.isRoot)

        writer.name("parentId")
        nullableStringAdapter.toJson(writer, value_.parentId)

        writer.name("children")
        nullableListOfCommentModelAdapter.toJson(writer, value_.children)

        writer.name("children_number")
        intAdapter.toJson(writer, value_.childrenNumber)

        writer.name("fakeId")
        stringAdapter.toJson(writer, value_.fakeId)

        writer.name("uid")
        // uid is always written from a non-null value, so this output always passes fromJson's
        // missing-uid check.
        stringAdapter.toJson(writer, value_.uid)

        writer.name("user")
        userModelAdapter.toJson(writer, value_.userInfo)

        writer.name("content")
        postContentAdapter.toJson(writer, value_.content)

        writer.name("like_number")
        intAdapter.toJson(writer, value_.likeNumber)

        writer.name("share_number")
        intAdapter.toJson(writer, value_.shareNumber)

        writer.name("comment_number")
        intAdapter.toJson(writer, value_.commentNumber)

        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)

        writer.name("elements")
        nullableListOfPostElementAdapter.toJson(writer, value_.elements)

        writer.name("create_time")
        longAdapter.toJson(writer, value_.createTime)

        writer.name("publish_time")
        longAdapter.toJson(writer, value_.publishTime)

        writer.name("update_time")
        longAdapter.toJson(writer, value_.updateTime)

        writer.name("state")
        // A null state dropped by a writer that does not serialize nulls reads back as null, since
        // state has no default.
        nullablePostStateAdapter.toJson(writer, value_.state)

        writer.name("god")
        nullableBooleanAdapter.toJson(writer, value_.god)

        writer.name("god_remix")
        nullableGodRemixAdapter.toJson(writer, value_.godRemix)

        writer.name("same_style_remixes")
        nullableSameStyleRemixesAdapter.toJson(writer, value_.sameStyleRemixes)

        writer.name("entryPostId")
        nullableStringAdapter.toJson(writer, value_.entryPostId)

        writer.name("hash_tags")
        nullableListOfHashTagAdapter.toJson(writer, value_.hashTags)

        writer.endObject()
    }
}
