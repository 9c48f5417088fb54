/*
 * Maps NoTemplatesResponse to and from a JSON object whose video and image keys both hold a
 * Template. Both keys are read and written through one shared nullable Template adapter. fromJson
 * tracks which keys appeared in a two-bit mask and uses it to choose between the direct
 * constructor and a reflected defaults constructor. The reflected constructor is looked up once
 * and cached in constructorRef.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NoTemplatesResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<NoTemplatesResponse>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "video",
            "image",
        )

    private val nullableTemplateAdapter: JsonAdapter<Template?> =
        moshi.adapter(
            Template::class.java,
            emptySet(),
            "videoNoTemplate",
        )

    @Volatile
    private var constructorRef: Constructor<NoTemplatesResponse>? = null

    override fun toString(): String = buildString(41) { append("GeneratedJsonAdapter(").append("NoTemplatesResponse").append(')') }

    override fun fromJson(reader: JsonReader): NoTemplatesResponse {
        var videoNoTemplate: Template? = null
        var imageNoTemplate: Template? = null
        // Bit 0 stands for video and bit 1 for image, and a cleared bit means that key was present
        // in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    videoNoTemplate = nullableTemplateAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    imageNoTemplate = nullableTemplateAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                -1 -> {
                    // Unknown keys are skipped, name and value alike, so extra fields do not fail
                    // the parse.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc has both low bits cleared, meaning both keys were read. Example: with only
        // video present the mask is -2, so the else branch runs with bit 1 set and image takes its
        // declared default.
        return if (mask0 == 0xfffffffc.toInt()) {
            NoTemplatesResponse(
                videoNoTemplate = videoNoTemplate,
                imageNoTemplate = imageNoTemplate,
            )
        } else {
            val localConstructor: Constructor<NoTemplatesResponse> =
                this.constructorRef ?: NoTemplatesResponse::class.java
                    .getDeclaredConstructor(
                        Template::class.java,
                        Template::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    ).also { this.constructorRef = it }
            // The last argument fills the marker parameter and is passed as null, so only the mask
            // decides which defaults apply.
            localConstructor.newInstance(
                videoNoTemplate,
                imageNoTemplate,
                mask0,
                null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: NoTemplatesResponse?,
    ) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("video")
        nullableTemplateAdapter.toJson(writer, value.videoNoTemplate)
        writer.name("image")
        nullableTemplateAdapter.toJson(writer, value.imageNoTemplate)
        writer.endObject()
    }
}
