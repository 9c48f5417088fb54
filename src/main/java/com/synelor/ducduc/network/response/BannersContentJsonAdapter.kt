/*
 * Reads and writes BannersContent through Moshi, using a list adapter built for BannerModel
 * elements. It follows the same scheme as the BannerModel adapter: one key, one mask bit, and a
 * reflective defaults constructor when that key is absent.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BannersContentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BannersContent>() {

    private val options: JsonReader.Options = JsonReader.Options.of("banners")

    /**
     * Types.newParameterizedType builds List<BannerModel> at runtime, since a class literal cannot
     * carry the element type; each element then goes through the adapter Moshi holds for
     * BannerModel.
     */
    private val nullableListOfBannerModelAdapter: JsonAdapter<List<BannerModel>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                BannerModel::class.java
            ),
            emptySet<Annotation>(),
            "banners"
        )

    @Volatile
    private var constructorRef: Constructor<BannersContent>? = null

    override fun toString(): String = "GeneratedJsonAdapter(BannersContent)"

    override fun fromJson(reader: JsonReader): BannersContent {
        var banners: List<BannerModel>? = null
        // Each set bit marks a property that was absent and takes its default value.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    banners = nullableListOfBannerModelAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
            }
        }
        reader.endObject()

        // -2 means bit 0 is clear, so "banners" was present, even if its value was null.
        if (mask == -2) {
            return BannersContent(banners = banners)
        }

        // Reached only when "banners" is missing (mask still -1); the constructor then applies the
        // default null.
        val localConstructor = constructorRef
            ?: BannersContent::class.java.getDeclaredConstructor(
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }

        return localConstructor.newInstance(
            banners,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: BannersContent?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("banners")
        nullableListOfBannerModelAdapter.toJson(writer, value_.banners)
        writer.endObject()
    }
}
