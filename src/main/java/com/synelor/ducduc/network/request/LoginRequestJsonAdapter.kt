/*
 * Converts LoginRequest to and from JSON objects with ten named fields using Moshi. fromJson reads
 * each known name into a local and records in an Int mask which defaulted fields appeared. When
 * all of them did, it calls the primary constructor directly. Otherwise it calls the Kotlin
 * defaults constructor, found by reflection and cached in constructorRef, passing the mask so
 * absent fields take their defaults. identity_token and source have no mask bit and must be
 * present, and the three adapters built from the Moshi instance serve both directions.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("PrivatePropertyName")
class LoginRequestJsonAdapter(moshi: Moshi) : JsonAdapter<LoginRequest>() {

    @Volatile
    private var constructorRef: Constructor<LoginRequest>? = null

    /**
     * selectName returns a position in this list, so this order must match the when branches 0 to
     * 9 in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "identity_token", "source", "captcha_rand_str", "captcha_ticket", "valid_code",
            "language", "openid", "name", "email", "alias"
        )

    /**
     * Reads identity_token, language and alias; a JSON null from it is turned into an error by the
     * caller rather than accepted.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "identity_token")

    @OptIn(ExperimentalStdlibApi::class)
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "source")

    /**
     * Shared by the six fields that may hold null: captcha_rand_str, captcha_ticket, valid_code,
     * openid, name and email.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "captcha_rand_str")

    override fun toString(): String {
        // Capacity 34 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 12
        // for the class name and 1 for the parenthesis.
        val sb = java.lang.StringBuilder(34)
        sb.append("GeneratedJsonAdapter(").append("LoginRequest").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): LoginRequest {
        // Starts with all bits set. Each defaulted field that is found clears its own bit, from
        // 0x4 for captcha_rand_str up to 0x200 for alias, while bits 0x1 and 0x2 for
        // identity_token and source are never cleared.
        var mask = -1

        var identityToken: String? = null
        var source: Int? = null
        var captcha_rand_str: String? = null
        var captcha_ticket: String? = null
        var valid_code: String? = null
        var language: String? = null
        var openid: String? = null
        var name: String? = null
        var email: String? = null
        var alias: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Required fields get no mask bit; a missing one is caught at construction time
            // through missingProperty.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    identityToken = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("identity_token", "identity_token", reader)
                }
                1 -> {
                    source = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("source", "source", reader)
                }
                2 -> {
                    // An explicit JSON null is kept and still clears the bit, so the constructor
                    // receives null instead of the field's default.
                    captcha_rand_str = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    captcha_ticket = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    valid_code = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    // A JSON null for language throws even though the field has a default; only a
                    // missing key falls back to the default.
                    language = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("language", "language", reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    openid = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x80.inv()
                }
                8 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x100.inv()
                }
                9 -> {
                    alias = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("alias", "alias", reader)
                    mask = mask and 0x200.inv()
                }
            }
        }
        reader.endObject()
        // -1021 is -1 with the eight bits 0x4 through 0x200 (together 0x3FC, that is 1020)
        // cleared. language!! and alias!! cannot fail here, because their branches already threw
        // on null.
        if (mask == -1021
        ) { // every property with a default value was present
            return LoginRequest(
                identityToken ?: throw Util.missingProperty(
                    "identity_token",
                    "identity_token",
                    reader
                ),
                source ?: throw Util.missingProperty("source", "source", reader),
                captcha_rand_str, captcha_ticket, valid_code,
                language!!,
                openid, name, email,
                alias!!
            )
        }
        // Some defaulted properties are missing: reflectively invoke the synthetic
        // defaults constructor with the mask so it fills them in.
        var localConstructor = this.constructorRef
        // Works on a local copy so the volatile field is read once; concurrent first calls may
        // each look the constructor up and store it.
        if (localConstructor == null) {
            // Takes the ten properties in declaration order, with the primitive int for source,
            // then the Int mask and the marker type that the Kotlin defaults constructor takes
            // last.
            localConstructor = LoginRequest::class.java.getDeclaredConstructor(
                String::class.java,
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                this.constructorRef = it
            }
        }
        // Example: if only language is absent, bit 0x20 stays set and mask is -989, so the
        // constructor uses language's default and the read values for the rest; the trailing null
        // fills the marker slot.
        return localConstructor.newInstance(
            identityToken ?: throw Util.missingProperty(
                "identity_token",
                "identity_token",
                reader
            ),
            source ?: throw Util.missingProperty("source", "source", reader),
            captcha_rand_str,
            captcha_ticket,
            valid_code,
            language,
            openid,
            name,
            email,
            alias,
            mask,
            null
        )
    }


    override fun toJson(writer: JsonWriter, value: LoginRequest?) {
        // Null is rejected rather than written as JSON null; a nullSafe() wrapper must handle null
        // before this method is reached.
        if (value === null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every name is written on each call, in options order; whether nulls from the nullable
        // fields appear depends on the writer's serializeNulls setting.
        writer.name("identity_token")
        stringAdapter.toJson(writer, value.identity_token)
        writer.name("source")
        intAdapter.toJson(writer, value.source)

        writer.name("captcha_rand_str")
        nullableStringAdapter.toJson(writer, value.captcha_rand_str)

        writer.name("captcha_ticket")
        nullableStringAdapter.toJson(writer, value.captcha_ticket)

        writer.name("valid_code")
        nullableStringAdapter.toJson(writer, value.valid_code)

        writer.name("language")
        stringAdapter.toJson(writer, value.language)

        writer.name("openid")
        nullableStringAdapter.toJson(writer, value.openid)

        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)

        writer.name("email")
        nullableStringAdapter.toJson(writer, value.email)

        writer.name("alias")
        stringAdapter.toJson(writer, value.alias)

        writer.endObject()
    }


}
