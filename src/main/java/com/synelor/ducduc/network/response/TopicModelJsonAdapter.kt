/*
 * Converts TopicModel to and from JSON objects with Moshi, using one child adapter for each value
 * type. fromJson matches keys against the options table by position and records each key it sees
 * by clearing that key's bit in a mask. If all seventeen keys were read, it calls TopicModel's
 * constructor directly; otherwise it calls a cached reflective constructor that fills the absent
 * parameters with their declared defaults. toJson writes the same seventeen keys in the same
 * order. The options and adapters are built once, when the adapter is constructed, and every call
 * shares them.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.model.UserModel
import java.lang.reflect.Constructor

@Suppress("unused", "DEPRECATION")
class TopicModelJsonAdapter(moshi: Moshi) : JsonAdapter<TopicModel>() {
    /**
     * A key's position in this list is both the index selectName returns in fromJson and the bit
     * that branch clears. So "uid" is index 0 and bit 1, and "edit_time" is index 16 and bit
     * 65536. Reordering the list means renumbering every branch and every mask constant.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uid", "type", "name", "description",
        "collected", "upgradable", "num_views", "cover", "hash_tags", "author_id", "author",
        "elements", "share_number", "post_number", "collect_number", "evaluation", "edit_time")

    /**
     * The last argument only names the property in Moshi's error messages; it does not affect
     * which JSON key is read.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, kotlin.collections.emptySet(), "uid")

    /**
     * This comes from the same call as stringAdapter, and only its declared type admits null.
     * Non-null keys are therefore checked with ?: throw where they are read, not by the adapter.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, kotlin.collections.emptySet(), "type")

    /**
     * Shared by collected and upgradable, just as intAdapter below is shared by num_views and the
     * three count keys.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, kotlin.collections.emptySet(), "collected")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, kotlin.collections.emptySet(), "numViews")

    private val nullableListOfHashTagAdapter: JsonAdapter<List<HashTag>?> = moshi.adapter(Types.newParameterizedType(List::class.java, HashTag::class.java), kotlin.collections.emptySet(), "hashTags")

    private val nullableUserModelAdapter: JsonAdapter<UserModel?> = moshi.adapter(UserModel::class.java, kotlin.collections.emptySet(), "author")

    private val nullableListOfPostElementAdapter: JsonAdapter<List<PostElement>?> = moshi.adapter(Types.newParameterizedType(List::class.java, PostElement::class.java), kotlin.collections.emptySet(), "elements")

    private val nullableTopicEvaluationAdapter: JsonAdapter<TopicEvaluation?> = moshi.adapter(TopicEvaluation::class.java, kotlin.collections.emptySet(), "evaluation")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, kotlin.collections.emptySet(), "editTime")

    @Volatile
    private var constructorRef: Constructor<TopicModel>? = null

    override fun toString(): String {
        // The capacity of 32 is exactly the length of the appended text.
        return StringBuilder(32).append("GeneratedJsonAdapter(TopicModel)").toString()
    }
    override fun fromJson(reader: JsonReader): TopicModel = reader.run {
        // Starts with every bit set, and each key read clears its own bit. After the loop, a bit
        // still set among the low 17 marks a key that was absent from the JSON.
        var mask = -1
        var uid: String? = null
        var type: String? = null
        var name: String? = null
        var description: String? = null
        // These are placeholders for primitive properties. When the key is absent, its mask bit
        // makes the defaults constructor ignore this value.
        var collected: Boolean? = false
        var upgradable: Boolean? = false
        var numViews: Int? = 0
        var cover: String? = null
        var hashTags: List<HashTag>? = null
        var authorId: String? = null
        var author: UserModel? = null
        var elements: List<PostElement>? = null
        var shareNumber: Int? = 0
        var postNumber: Int? = 0
        var collectNumber: Int? = 0
        var evaluation: TopicEvaluation? = null
        var editTime: Long? = 0
        beginObject()
        while (hasNext()) {
            // selectName returns the key's index in options, or -1 for any other key.
            when (selectName(options)) {
                0 -> {
                    // A JSON null for a non-null property throws here, and the error names both
                    // the Kotlin name and the JSON name, as in numViews and num_views below.
                    uid = stringAdapter.fromJson(this) ?: throw Util.unexpectedNull("uid", "uid", this)
                    mask = mask and 1.inv()
                }
                1 -> {
                    // An explicit JSON null is accepted and still clears the bit, so it replaces
                    // the constructor default with null. An absent key keeps the default.
                    type = nullableStringAdapter.fromJson(this)
                    mask = mask and 2.inv()
                }
                2 -> {
                    name = nullableStringAdapter.fromJson(this)
                    mask = mask and 4.inv()
                }
                3 -> {
                    description = nullableStringAdapter.fromJson(this)
                    mask = mask and 8.inv()
                }
                4 -> {
                    collected = booleanAdapter.fromJson(this) ?: throw Util.unexpectedNull("collected", "collected", this)
                    mask = mask and 16.inv()
                }
                5 -> {
                    upgradable = booleanAdapter.fromJson(this) ?: throw Util.unexpectedNull("upgradable", "upgradable", this)
                    mask = mask and 32.inv()
                }
                6 -> {
                    numViews = intAdapter.fromJson(this) ?: throw Util.unexpectedNull("numViews",
                            "num_views", this)
                    mask = mask and 64.inv()
                }
                7 -> {
                    cover = nullableStringAdapter.fromJson(this)
                    mask = mask and 128.inv()
                }
                8 -> {
                    hashTags = nullableListOfHashTagAdapter.fromJson(this)
                    mask = mask and 256.inv()
                }
                9 -> {
                    authorId = nullableStringAdapter.fromJson(this)
                    mask = mask and 512.inv()
                }
                10 -> {
                    author = nullableUserModelAdapter.fromJson(this)
                    mask = mask and 1024.inv()
                }
                11 -> {
                    elements = nullableListOfPostElementAdapter.fromJson(this)
                    mask = mask and 2048.inv()
                }
                12 -> {
                    shareNumber = intAdapter.fromJson(this) ?: throw Util.unexpectedNull("shareNumber",
                            "share_number", this)
                    mask = mask and 4096.inv()
                }
                13 -> {
                    postNumber = intAdapter.fromJson(this) ?: throw Util.unexpectedNull("postNumber",
                            "post_number", this)
                    mask = mask and 8192.inv()
                }
                14 -> {
                    collectNumber = intAdapter.fromJson(this) ?: throw Util.unexpectedNull(
                            "collectNumber", "collect_number", this)
                    mask = mask and 16384.inv()
                }
                15 -> {
                    evaluation = nullableTopicEvaluationAdapter.fromJson(this)
                    mask = mask and 32768.inv()
                }
                16 -> {
                    editTime = longAdapter.fromJson(this) ?: throw Util.unexpectedNull("editTime",
                            "edit_time", this)
                    mask = mask and 65536.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    skipName()
                    // Discards an unrecognised key together with its whole value, nested objects
                    // included, so extra fields in the response do not fail the read.
                    skipValue()
                }
            }
        }
        // Fails if the reader is not at the end of the object opened by beginObject.
        endObject()
        return@run when {
            // 0xfffe0000 is -1 with only the low 17 bits cleared, which means every key was
            // present. The casts below therefore see only values that were actually read.
            mask == 0xfffe0000.toInt() -> {
                // All parameters + constructor defaults, call the all-args constructor
                TopicModel(
                    uid = uid as String,
                    type = type,
                    name = name,
                    description = description,
                    collected = collected as Boolean,
                    upgradable = upgradable as Boolean,
                    numViews = numViews as Int,
                    cover = cover,
                    hashTags = hashTags,
                    authorId = authorId,
                    author = author,
                    elements = elements,
                    shareNumber = shareNumber as Int,
                    postNumber = postNumber as Int,
                    collectNumber = collectNumber as Int,
                    evaluation = evaluation,
                    editTime = editTime as Long
                )
            }
            else -> {
                // Reflectively invoke the synthetic defaults constructor
                @Suppress("UNCHECKED_CAST")
                val localConstructor: Constructor<TopicModel> = this@TopicModelJsonAdapter.constructorRef ?: TopicModel::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, String::class.java, List::class.java,
                    String::class.java, UserModel::class.java, List::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    TopicEvaluation::class.java, Long::class.javaPrimitiveType, List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        // Stores the constructor so that later reads skip the reflective lookup.
                        this@TopicModelJsonAdapter.constructorRef = it
                    }
                // The arguments follow the constructor's parameters: the 17 values, then null for
                // the trailing List parameter that no key fills, then the mask, then null for the
                // marker. Bit 17 is never cleared, so that List always takes its default. Example:
                // JSON lacking only "cover" leaves the mask at 0xfffe0080, so cover gets its
                // declared default rather than null.
                localConstructor.newInstance(
                    uid,
                    type,
                    name,
                    description,
                    collected,
                    upgradable,
                    numViews,
                    cover,
                    hashTags,
                    authorId,
                    author,
                    elements,
                    shareNumber,
                    postNumber,
                    collectNumber,
                    evaluation,
                    editTime,
                    null,
                    mask,
                    null
                )
            }
        }
    }

    /**
     * A null value throws; to allow nulls, register the adapter through nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: TopicModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.run {
            // Writes all 17 keys in the order of options. A null nullable field is written as JSON
            // null or dropped, depending on the writer's serializeNulls setting. The trailing List
            // constructor parameter has no key and is not written.
            beginObject()
            name("uid")
            stringAdapter.toJson(writer, value_.uid)
            name("type")
            nullableStringAdapter.toJson(writer, value_.type)
            name("name")
            nullableStringAdapter.toJson(writer, value_.name)
            name("description")
            nullableStringAdapter.toJson(writer, value_.description)
            name("collected")
            booleanAdapter.toJson(writer, value_.collected)
            name("upgradable")
            booleanAdapter.toJson(writer, value_.upgradable)
            name("num_views")
            intAdapter.toJson(writer, value_.numViews)
            name("cover")
            nullableStringAdapter.toJson(writer, value_.cover)
            name("hash_tags")
            nullableListOfHashTagAdapter.toJson(writer, value_.hashTags)
            name("author_id")
            nullableStringAdapter.toJson(writer, value_.authorId)
            name("author")
            nullableUserModelAdapter.toJson(writer, value_.author)
            name("elements")
            nullableListOfPostElementAdapter.toJson(writer, value_.elements)
            name("share_number")
            intAdapter.toJson(writer, value_.shareNumber)
            name("post_number")
            intAdapter.toJson(writer, value_.postNumber)
            name("collect_number")
            intAdapter.toJson(writer, value_.collectNumber)
            name("evaluation")
            nullableTopicEvaluationAdapter.toJson(writer, value_.evaluation)
            name("edit_time")
            // edit_time is written as a JSON number from the Long.
            longAdapter.toJson(writer, value_.editTime)
            endObject()
        }
    }
}
