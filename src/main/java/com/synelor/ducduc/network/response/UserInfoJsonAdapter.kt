/*
 * Converts UserInfo to and from JSON with Moshi, mapping each JSON key to a property through
 * delegate adapters that are built once in the constructor. fromJson reads keys in any order into
 * local variables. It throws when a required field is absent or null, and it records in a bit mask
 * which of six optional fields were seen. If all six were seen it calls the constructor directly;
 * otherwise it calls the Kotlin defaults constructor, found by reflection once and cached, so
 * absent fields take their declared defaults. toJson writes every property back under the same
 * keys.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserInfoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UserInfo>() {
    /**
     * The position of each key here is the index that selectName returns and that the when in
     * fromJson matches on. Inserting or reordering a key means renumbering the branches after it.
     * The mask bits follow constructor parameter positions, which here line up with these indices.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("user_id",
            "user_name",
            "avatar",
            "background",
            "description",
            "theme",
            "like_number",
            "fans_number",
            "follow_number",
            "dislike",
            "follow",
            "active",
            "admin",
            "npc",
            "invitationCode",
            "inviteeNumber", "gpt4oRemainingCount")

    /**
     * Shared by the four required string fields. The last argument is a name used only in lookup
     * error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

    /**
     * Used for background, description and invitationCode, so a JSON null is read back as null
     * rather than rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "background")

    /**
     * Used for the three required counts; a null result is turned into an error by the caller in
     * fromJson.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "likeNumber")

    /**
     * Boxed Boolean type, so a JSON null can come back as null for the five optional flags.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "dislike")

    private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter(Int::class.javaObjectType, emptySet(), "inviteeNumber")

    /**
     * Filled on the first read that needs defaults and reused after that. Volatile makes the
     * stored value visible across threads; two threads reading at the same time may each look it
     * up once.
     */
    @Volatile
    private var constructorRef: Constructor<UserInfo>? = null

    /**
     * Capacity 30 is the exact length: 21 chars for "GeneratedJsonAdapter(", 8 for "UserInfo", 1
     * for ")".
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("UserInfo").append(')')
    }

    /**
     * The reader must be positioned at the start of a JSON object. The whole object is consumed,
     * including unknown keys.
     */
    override fun fromJson(reader: JsonReader): UserInfo {
        // Null in these locals means "not seen yet". For required fields, null at the end means
        // the key was absent.
        var userId: String? = null
        var userName: String? = null
        var avatar: String? = null
        var background: String? = null
        var description: String? = null
        var theme: String? = null
        var likeNumber: Int? = null
        var fansNumber: Int? = null
        var followNumber: Int? = null
        var dislike: Boolean? = null
        var follow: Boolean? = null
        var active: Boolean? = null
        var admin: Boolean? = null
        var npc: Boolean? = null
        var invitationCode: String? = null
        var inviteeNumber: Int? = null
        var gpt4oRemainingCount: Int? = null
        // Starts with all bits set. Each optional field that is seen clears the bit at its
        // constructor parameter position (11 to 16); a bit still set tells the defaults
        // constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        // If a key repeats, the later value overwrites the earlier one and its mask bit stays
        // cleared.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a required field throws here, naming both the property and
                    // the JSON key.
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                            "user_id", reader)
                }
                1 -> {
                    userName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userName",
                            "user_name", reader)
                }
                2 -> {
                    avatar = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("avatar",
                            "avatar", reader)
                }
                3 -> {
                    // background and description have no mask bit, so when absent they are passed
                    // as null, not as a default.
                    background = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    description = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    theme = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("theme",
                            "theme", reader)
                }
                6 -> {
                    likeNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("likeNumber",
                            "like_number", reader)
                }
                7 -> {
                    fansNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fansNumber",
                            "fans_number", reader)
                }
                8 -> {
                    followNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("followNumber",
                            "follow_number", reader)
                }
                9 -> {
                    // dislike and follow likewise have no mask bit; when absent they are passed as
                    // null.
                    dislike = nullableBooleanAdapter.fromJson(reader)
                }
                10 -> {
                    follow = nullableBooleanAdapter.fromJson(reader)
                }
                11 -> {
                    active = nullableBooleanAdapter.fromJson(reader)
                    // An explicit JSON null still clears the bit, so the constructor receives null
                    // instead of the default for active.
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    admin = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    npc = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    invitationCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4000.inv()
                }
                15 -> {
                    inviteeNumber = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8000.inv()
                }
                16 -> {
                    gpt4oRemainingCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10000.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skips the whole value, nested objects and arrays included.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every property that has a default value was present in the JSON.
        if (mask0 == -129025) {
            // Reached only when bits 0x800 through 0x10000 are all cleared: -1 minus 0x1F800
            // (129024) is -129025. Required fields are still checked, because their absence does
            // not affect the mask.
            return UserInfo(
                    userId = userId ?: throw Util.missingProperty("userId", "user_id", reader),
                    userName = userName ?: throw Util.missingProperty("userName", "user_name",
                            reader),
                    avatar = avatar ?: throw Util.missingProperty("avatar", "avatar", reader),
                    background = background,
                    description = description,
                    theme = theme ?: throw Util.missingProperty("theme", "theme", reader),
                    likeNumber = likeNumber ?: throw Util.missingProperty("likeNumber",
                            "like_number", reader),
                    fansNumber = fansNumber ?: throw Util.missingProperty("fansNumber",
                            "fans_number", reader),
                    followNumber = followNumber ?: throw Util.missingProperty("followNumber",
                            "follow_number", reader),
                    dislike = dislike,
                    follow = follow,
                    active = active,
                    admin = admin,
                    npc = npc,
                    invitationCode = invitationCode,
                    inviteeNumber = inviteeNumber,
                    gpt4oRemainingCount = gpt4oRemainingCount
            )
        } else {
            // Example: JSON that omits only "admin" leaves mask0 at -129025 + 0x1000 = -124929, so
            // bit 12 makes the constructor use admin's default. The parameter types must match
            // UserInfo's parameters in order, followed by an int mask and the marker; otherwise
            // getDeclaredConstructor throws.
            val localConstructor: Constructor<UserInfo> = this.constructorRef ?:
                UserInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                    Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
                    Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // Missing required fields throw before the instance is built. The marker argument is
            // always null.
            return localConstructor.newInstance(
                userId ?: throw Util.missingProperty("userId", "user_id", reader),
                userName ?: throw Util.missingProperty("userName", "user_name", reader),
                avatar ?: throw Util.missingProperty("avatar", "avatar", reader),
                background,
                description,
                theme ?: throw Util.missingProperty("theme", "theme", reader),
                likeNumber ?: throw Util.missingProperty("likeNumber", "like_number", reader),
                fansNumber ?: throw Util.missingProperty("fansNumber", "fans_number", reader),
                followNumber ?: throw Util.missingProperty("followNumber", "follow_number", reader),
                dislike,
                follow,
                active,
                admin,
                npc,
                invitationCode,
                inviteeNumber,
                gpt4oRemainingCount,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * A null value is rejected; callers that need to write null must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: UserInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All 17 keys are written in options order. Whether a null field shows up in the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("user_id")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("user_name")
        stringAdapter.toJson(writer, value_.userName)
        writer.name("avatar")
        stringAdapter.toJson(writer, value_.avatar)
        writer.name("background")
        nullableStringAdapter.toJson(writer, value_.background)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("theme")
        stringAdapter.toJson(writer, value_.theme)
        writer.name("like_number")
        intAdapter.toJson(writer, value_.likeNumber)
        writer.name("fans_number")
        intAdapter.toJson(writer, value_.fansNumber)
        writer.name("follow_number")
        intAdapter.toJson(writer, value_.followNumber)
        writer.name("dislike")
        nullableBooleanAdapter.toJson(writer, value_.dislike)
        writer.name("follow")
        nullableBooleanAdapter.toJson(writer, value_.follow)
        writer.name("active")
        nullableBooleanAdapter.toJson(writer, value_.active)
        writer.name("admin")
        nullableBooleanAdapter.toJson(writer, value_.admin)
        writer.name("npc")
        nullableBooleanAdapter.toJson(writer, value_.npc)
        writer.name("invitationCode")
        nullableStringAdapter.toJson(writer, value_.invitationCode)
        writer.name("inviteeNumber")
        nullableIntAdapter.toJson(writer, value_.inviteeNumber)
        writer.name("gpt4oRemainingCount")
        nullableIntAdapter.toJson(writer, value_.gpt4oRemainingCount)
        writer.endObject()
    }
}
