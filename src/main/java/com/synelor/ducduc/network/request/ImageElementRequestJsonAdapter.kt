/*
 * Converts ImageElementRequest to and from a JSON object with the keys type, path and delete.
 * fromJson looks up each key by its position in options and reads its value with the string or
 * boolean adapter. It also uses mask to record whether delete was present. After the object
 * closes, mask decides whether to build through the plain constructor or through the
 * defaults-aware constructor cached in constructorRef. toJson always writes all three keys, in
 * that same order.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ImageElementRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ImageElementRequest>() {
    /**
     * selectName returns this list's index of the current key (0 type, 1 path, 2 delete) or -1 for
     * any other key, so the when branches depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "path", "delete")
    @Volatile
    private var constructorRef: Constructor<ImageElementRequest>? = null

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        kotlin.collections.emptySet(), "type")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
        kotlin.collections.emptySet(), "delete")

    public override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("ImageElementRequest").append(')')
    }

    public override fun fromJson(reader: JsonReader): ImageElementRequest {
        var type: String? = null
        var path: String? = null
        var delete: Boolean? = false
        // Every bit starts set; a set bit tells the defaults-aware constructor to use the class
        // default for that parameter, and bit 2 (value 4) belongs to delete.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is read twice, and the later value replaces the earlier
            // one.
            when (reader.selectName(this.options)) {
                0 -> type = this.stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("type", "type", reader)
                1 -> path = this.stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("path", "path", reader)
                2 -> {
                    delete = this.booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("delete", "delete", reader)
                    // Clears bit 2: -1 and 0xfffffffb gives 0xfffffffb, so the delete value read
                    // from the JSON is kept.
                    mask = mask and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // True only when delete was present; type and path have no bit, so if either is absent,
        // missingProperty is thrown on both branches.
        if (mask == 0xfffffffb.toInt()) {
            return ImageElementRequest(
                type = type ?: throw Util.missingProperty("type", "type", reader),
                path = path ?: throw Util.missingProperty("path", "path", reader),
                delete = delete ?: throw Util.missingProperty("delete", "delete", reader)
            )
        } else {
            val localConstructor: Constructor<ImageElementRequest> = this.constructorRef ?:
                    ImageElementRequest::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Reached when delete is absent: false is passed but bit 2 is still set, so the
            // class's own default for delete wins, and the trailing null fills the marker
            // parameter.
            return localConstructor.newInstance(
                type ?: throw Util.missingProperty("type", "type", reader),
                path ?: throw Util.missingProperty("path", "path", reader),
                delete,
                mask,
                null
            )
        }
    }

    public override fun toJson(writer: JsonWriter, value_: ImageElementRequest?): Unit {
        if (value_ == null) {
            // A null value is rejected here instead of being written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        this.stringAdapter.toJson(writer, value_.type)
        writer.name("path")
        this.stringAdapter.toJson(writer, value_.path)
        writer.name("delete")
        this.booleanAdapter.toJson(writer, value_.delete)
        writer.endObject()
    }
}
