/*
 * Reads and writes CircleModel as a JSON object with twelve keys, using per-type adapters obtained
 * once from the supplied Moshi. fromJson walks the object, keeps each known value in a local and
 * clears one bit of mask0 per key seen. After the object ends, the mask chooses between the direct
 * constructor and a cached reflective one that applies declared defaults for keys that never
 * appeared. toJson writes the twelve keys in the order of options. highlights is neither read nor
 * written, so a round trip leaves it at its default.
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

class CircleModelJsonAdapter(moshi: Moshi) : JsonAdapter<CircleModel>() {
    /**
     * The position in this list is both the index selectName returns and the bit cleared in mask0,
     * so reordering it means renumbering the when branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "uid", "name", "tab", "description",
            "user_number", "avatar", "label", "follow",
            "display", "managers", "templates", "hash_tags"
        )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "uid"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "name"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!,
        emptySet(), "userNumber"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!,
        emptySet(), "follow"
    )

    private val nullableListOfUserModelAdapter: JsonAdapter<List<UserModel>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, UserModel::class.java),
        emptySet(), "managers"
    )

    private val nullableListOfTemplateAdapter: JsonAdapter<List<Template>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, Template::class.java),
        emptySet(), "templates"
    )

    private val nullableListOfHashTagAdapter: JsonAdapter<List<HashTag>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, HashTag::class.java),
        emptySet(), "hashTags"
    )

    @Volatile
    private var constructorRef: Constructor<CircleModel>? = null

    /**
     * Capacity 33 equals the length of "GeneratedJsonAdapter(CircleModel)": 21 characters of
     * prefix, 11 of name and the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("CircleModel")
        append(')')
    }

    override fun fromJson(reader: JsonReader): CircleModel {
        var uid = ""
        var name: String? = null
        var tab: String? = null
        var description: String? = null
        var userNumber = 0L
        var avatar: String? = null
        var label: String? = null
        var follow = false
        var display = false
        var managers: List<UserModel>? = null
        var templates: List<Template>? = null
        var hashTags: List<HashTag>? = null
        // Starts as all ones, so every bit marks a key not yet seen; reading key i of options
        // clears bit i. A key repeated in the JSON overwrites its local and clears the same bit
        // again.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A JSON null for uid fails here rather than taking the declared default; only
                    // an absent key yields the default.
                    uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "uid",
                        "uid", reader
                    )

                    mask0 = mask0 and (1 shl 0).inv()
                }

                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }

                2 -> {
                    tab = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }

                3 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }

                4 -> {
                    // user_number, follow and display also reject an explicit JSON null, because
                    // their properties are non-null primitives.
                    userNumber = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "userNumber",
                        "user_number", reader
                    )

                    mask0 = mask0 and (1 shl 4).inv()
                }

                5 -> {
                    avatar = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }

                6 -> {
                    label = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }

                7 -> {
                    follow = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "follow",
                        "follow", reader
                    )

                    mask0 = mask0 and (1 shl 7).inv()
                }

                8 -> {
                    display = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "display",
                        "display", reader
                    )

                    mask0 = mask0 and (1 shl 8).inv()
                }

                9 -> {
                    managers = nullableListOfUserModelAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 9).inv()
                }

                10 -> {
                    templates = nullableListOfTemplateAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 10).inv()
                }

                11 -> {
                    hashTags = nullableListOfHashTagAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 11).inv()
                }
            }
        }
        reader.endObject()

        // 0xfffff000 has bits 0 to 11 clear, meaning all twelve keys were present, so the direct
        // call applies and highlights takes its default. If, say, "tab" is missing, bit 2 stays
        // set, mask0 is 0xfffff004 and the reflective branch runs.
        return if (mask0 == 0xfffff000.toInt()) {
            CircleModel(
                uid = uid,
                name = name,
                tab = tab,
                description = description,
                userNumber = userNumber,
                avatar = avatar,
                label = label,
                follow = follow,
                display = display,
                managers = managers,
                templates = templates,
                hashTags = hashTags
            )
        } else {
            // The parameter types mirror CircleModel's thirteen constructor parameters, followed
            // by an int mask and a marker. They must match that constructor exactly, or
            // getDeclaredConstructor throws.
            val localConstructor: Constructor<CircleModel> =
                this.constructorRef ?: CircleModel::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Long::class.javaPrimitiveType, String::class.java,
                    String::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    List::class.java, List::class.java, List::class.java, List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
            // The null fills highlights. Because bit 12 of mask0 is never cleared, the constructor
            // replaces it with the declared default, and bits still set for absent keys select
            // their defaults the same way.
            localConstructor.newInstance(
                uid, name, tab, description, userNumber, avatar, label,
                follow, display, 
                managers, 
                templates, 
                hashTags, 
                null,
                mask0,
                null
            )
        }
    }

    /**
     * Rejects only a null CircleModel itself. Null property values are still passed to the
     * nullable adapters, and whether their names are written is left to the writer's null
     * handling.
     */
    override fun toJson(writer: JsonWriter, value_: CircleModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("uid")
        stringAdapter.toJson(writer, value_.uid)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("tab")
        nullableStringAdapter.toJson(writer, value_.tab)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("user_number")
        longAdapter.toJson(writer, value_.userNumber)
        writer.name("avatar")
        nullableStringAdapter.toJson(writer, value_.avatar)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)
        writer.name("follow")
        booleanAdapter.toJson(writer, value_.follow)
        writer.name("display")
        booleanAdapter.toJson(writer, value_.display)
        writer.name("managers")
        nullableListOfUserModelAdapter.toJson(writer, value_.managers)
        writer.name("templates")
        nullableListOfTemplateAdapter.toJson(writer, value_.templates)
        writer.name("hash_tags")
        nullableListOfHashTagAdapter.toJson(writer, value_.hashTags)
        writer.endObject()
    }
}
