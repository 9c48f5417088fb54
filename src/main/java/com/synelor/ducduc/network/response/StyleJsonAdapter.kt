/*
 * Converts Style to and from JSON with six snake_case keys, using a separate Moshi adapter for
 * each property type. title_tag and card_cover are required: a JSON null for either throws at
 * once, and a missing key throws after the object ends. Each of the four optional keys clears a
 * bit in mask0 when read. If any optional key is absent, the object is built through the cached
 * Kotlin default-argument constructor so that the absent properties take their defaults.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StyleJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Style>() {
    private val options: JsonReader.Options = JsonReader.Options.of("title_tag", "card_cover", "share_text", "demo_players", "ratio", "v2")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "titleTag")

    private val cardCoverAdapter: JsonAdapter<CardCover> =
        moshi.adapter(CardCover::class.java, emptySet(), "cardCover")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "shareText")

    private val nullableListOfDemoPlayerAdapter: JsonAdapter<List<DemoPlayer>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
        DemoPlayer::class.java), emptySet(), "demoPlayers")

    private val nullableV2StyleAdapter: JsonAdapter<V2Style?> =
        moshi.adapter(V2Style::class.java, emptySet(), "v2")

    @Volatile
    private var constructorRef: Constructor<Style>? = null

    /**
     * The capacity of 27 is the exact length of the label built below.
     */
    override fun toString(): String = buildString(27) {
        append("GeneratedJsonAdapter(").append("Style").append(')')
    }

    override fun fromJson(reader: JsonReader): Style {
        var titleTag: String? = null
        var cardCover: CardCover? = null
        var shareText: String? = null
        var demoPlayers: List<DemoPlayer>? = null
        var ratio: String? = null
        var v2: V2Style? = null
        // Only bits 2 to 5 are ever cleared; the required properties at indices 0 and 1 are always
        // passed explicitly, so their bits stay set.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys come back as -1 and are skipped along with their values, so
                    // extra fields do not fail decoding.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for a required key throws here, before the missing-key check that
                // runs after the object ends.
                0 -> titleTag = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleTag", "title_tag", reader)
                1 -> cardCover = cardCoverAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cardCover", "card_cover", reader)
                2 -> {
                    shareText = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    demoPlayers = nullableListOfDemoPlayerAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    ratio = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    v2 = nullableV2StyleAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
            }
        }
        reader.endObject()
        // 0xffffffc3 has bits 2 to 5 clear, meaning all optional keys were present; for example,
        // title_tag, card_cover and ratio alone give -1 and (1 shl 4).inv() = 0xffffffef, so
        // shareText, demoPlayers and v2 take their defaults.
        if (mask0 == 0xffffffc3.toInt()) {
            return Style(
                titleTag = titleTag ?: throw Util.missingProperty("titleTag", "title_tag", reader),
                cardCover = cardCover ?: throw Util.missingProperty("cardCover", "card_cover", reader),
                shareText = shareText,
                demoPlayers = demoPlayers,
                ratio = ratio,
                v2 = v2
            )
        } else {
            // The parameter type list must follow Style's constructor order, followed by the int
            // mask and the marker; List is raw because generic types are erased at runtime.
            val localConstructor = constructorRef
                ?: Style::class.java.getDeclaredConstructor(
                    String::class.java, CardCover::class.java, String::class.java, List::class.java, String::class.java, V2Style::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).apply { constructorRef = this }
            return localConstructor.newInstance(
                titleTag ?: throw Util.missingProperty("titleTag", "title_tag", reader),
                cardCover ?: throw Util.missingProperty("cardCover", "card_cover", reader),
                shareText,
                demoPlayers,
                ratio,
                v2,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Style?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title_tag")
        // titleTag and cardCover go through the non-null adapters, while the other four properties
        // may be written as JSON null.
        stringAdapter.toJson(writer, value_.titleTag)
        writer.name("card_cover")
        cardCoverAdapter.toJson(writer, value_.cardCover)
        writer.name("share_text")
        nullableStringAdapter.toJson(writer, value_.shareText)
        writer.name("demo_players")
        nullableListOfDemoPlayerAdapter.toJson(writer, value_.demoPlayers)
        writer.name("ratio")
        nullableStringAdapter.toJson(writer, value_.ratio)
        writer.name("v2")
        nullableV2StyleAdapter.toJson(writer, value_.v2)
        writer.endObject()
    }
}
