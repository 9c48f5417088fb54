/*
 * Converts CertificationRelateData to and from a JSON object whose only known key is "circles".
 * That key holds a list of CircleModel, read and written through a list adapter built from the
 * Moshi instance. fromJson records in mask0 whether "circles" appeared and skips every other key.
 * The mask then picks the plain constructor or a cached reflected defaults constructor. toJson
 * always writes the one key.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.response.CircleModel
import java.lang.reflect.Constructor

class CertificationRelateDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CertificationRelateData>() {
    private val options: JsonReader.Options = JsonReader.Options.of("circles")

    /**
     * Types.newParameterizedType builds the List<CircleModel> type, so Moshi returns an adapter
     * that converts each element as a CircleModel.
     */
    private val nullableListOfCircleModelAdapter: JsonAdapter<List<CircleModel>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            CircleModel::class.java), emptySet(), "circles")

    @Volatile
    private var constructorRef: Constructor<CertificationRelateData>? = null

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("CertificationRelateData").append(')') }

    override fun fromJson(reader: JsonReader): CertificationRelateData {
        var circles: List<CircleModel>? = null
        // Bit 0 stands for "circles" and stays set only if the key never appears.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    circles = nullableListOfCircleModelAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every property was read: no defaults needed, use the primary constructor
        if (mask0 == 0xfffffffe.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return CertificationRelateData(circles)
        } else {
            // Only reached when "circles" is absent: mask0 stays -1 with bit 0 set, so the
            // defaults constructor applies the declared default of null. An explicit "circles":
            // null takes the branch above instead and passes a null list.
            val localConstructor: Constructor<CertificationRelateData> = this.constructorRef ?:
                    CertificationRelateData::class.java.getDeclaredConstructor(List::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
            // The null fills the marker parameter that follows the mask.
            return localConstructor.newInstance(circles, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: CertificationRelateData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("circles")
        nullableListOfCircleModelAdapter.toJson(writer, value_.circles)
        writer.endObject()
    }
}
