/*
 * Converts BannerModel to and from JSON through Moshi, handing each field to a string or
 * JumpTarget adapter taken from the Moshi instance at construction. fromJson reads keys in any
 * order and records in a bit mask which were present. It then calls the primary constructor when
 * all eight were seen, or else a reflective defaults constructor so that absent fields keep their
 * Kotlin defaults. toJson writes the eight keys in a fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BannerModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BannerModel>() {

    /**
     * The position of each name here is the index selectName returns, so it must stay aligned with
     * the when branches and the mask bits in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "uid",
        "scene",
        "cover_image",
        "title",
        "subtitle",
        "show_type",
        "jump_type",
        "jump_target"
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "uid")

    /**
     * Used only for show_type, whose property is non-null.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "showType")

    private val nullableJumpTargetAdapter: JsonAdapter<JumpTarget?> =
        moshi.adapter(JumpTarget::class.java, emptySet(), "jumpTarget")

    @Volatile
    private var constructorRef: Constructor<BannerModel>? = null

    override fun toString(): String = "GeneratedJsonAdapter(BannerModel)"

    override fun fromJson(reader: JsonReader): BannerModel {
        var uid: String? = null
        var scene: String? = null
        var coverImage: String? = null
        var title: String? = null
        var subtitle: String? = null
        var showType: String? = null
        var jumpType: String? = null
        var jumpTarget: JumpTarget? = null

        // Each set bit marks a property that was absent and takes its default value.
        var mask = -1

        reader.beginObject()

        while (reader.hasNext()) {
            // -1 means the key is not in options, so its name and whole value are skipped and
            // unknown fields are ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    uid = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so an explicit null
                    // replaces the default instead of being treated as absent.
                    mask = mask and 1.inv()
                }
                1 -> {
                    scene = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    coverImage = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    subtitle = nullableStringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
                5 -> {
                    // A JSON null for show_type throws instead of falling back to "banner"; only a
                    // missing key gets the default.
                    showType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "showType",
                            "show_type",
                            reader
                        )
                    mask = mask and 32.inv()
                }
                6 -> {
                    jumpType = nullableStringAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }
                7 -> {
                    jumpTarget = nullableJumpTargetAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }
            }
        }

        reader.endObject()

        // -256 means bits 0 to 7 are all clear, so every key was seen and showType is non-null. If
        // only show_type is missing, mask is -256 or 32 = -224 and the defaults path below is
        // taken.
        if (mask == -256) {
            return BannerModel(
                uid = uid,
                scene = scene,
                coverImage = coverImage,
                title = title,
                subtitle = subtitle,
                showType = showType as String,
                jumpType = jumpType,
                jumpTarget = jumpTarget
            )
        }

        // The Kotlin default-arguments constructor takes the eight properties plus the mask and a
        // marker, and fills in the default for each parameter whose mask bit is set.
        val localConstructor = constructorRef
            ?: BannerModel::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                JumpTarget::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

        // showType can be null here only when its bit is set, in which case the constructor
        // ignores it and uses "banner".
        return localConstructor.newInstance(
            uid,
            scene,
            coverImage,
            title,
            subtitle,
            showType,
            jumpType,
            jumpTarget,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: BannerModel?) {
        // Nullable values must be wrapped with nullSafe(); this adapter itself refuses null.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()

        writer.name("uid")
        nullableStringAdapter.toJson(writer, value_.uid)

        writer.name("scene")
        nullableStringAdapter.toJson(writer, value_.scene)

        writer.name("cover_image")
        nullableStringAdapter.toJson(writer, value_.coverImage)

        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)

        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, value_.subtitle)

        writer.name("show_type")
        stringAdapter.toJson(writer, value_.showType)

        writer.name("jump_type")
        nullableStringAdapter.toJson(writer, value_.jumpType)

        writer.name("jump_target")
        nullableJumpTargetAdapter.toJson(writer, value_.jumpTarget)

        writer.endObject()
    }
}
