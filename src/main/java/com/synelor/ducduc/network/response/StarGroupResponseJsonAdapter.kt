/*
 * Uses the same scheme as the StarGroup adapter, but for one field. fromJson reads "galaxies" and
 * records in bit 0 of mask0 whether the key appeared. It then chooses the plain or the defaults
 * constructor. toJson writes the field even when it is null.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class StarGroupResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StarGroupResponse>() {
    private val options: Options = Options.of("galaxies")

    private val nullableListOfStarGroupAdapter: JsonAdapter<List<StarGroup>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, StarGroup::class.java), emptySet(),
            "galaxies")

    @Volatile
    private var constructorRef: Constructor<StarGroupResponse>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("StarGroupResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): StarGroupResponse? {
        var galaxies: List<StarGroup>? = null
        // All bits start set, so a set bit 0 later means "galaxies" never appeared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    galaxies = nullableListOfStarGroupAdapter.fromJson(reader)
                    mask0 = (1 shl 0).inv() and mask0
                }
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra server fields
                    // do not fail decoding.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: with "galaxies" present, mask0 becomes 0xfffffffe and the plain constructor
        // runs. Without it, mask0 stays -1 and the defaults constructor supplies null. An explicit
        // JSON null still counts as present.
        return if (mask0 == 0xfffffffe.toInt()) {
            StarGroupResponse(
                galaxies = galaxies
            )
        } else {
            // The constructor is looked up once and reused for later calls.
            val localConstructor: Constructor<StarGroupResponse> = this.constructorRef
                    ?: StarGroupResponse::class.java.getDeclaredConstructor(List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            localConstructor.newInstance(
                galaxies,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: StarGroupResponse?) {
        // A null value throws rather than being written; wrap the adapter in nullSafe() to allow
        // it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("galaxies")
        nullableListOfStarGroupAdapter.toJson(writer, value_.galaxies)
        writer.endObject()
    }
}
