/*
 * Converts CertificationModel to and from a JSON object with eleven snake_case keys. Each value is
 * read or written through a nullable adapter that is looked up from the Moshi instance when the
 * adapter is built. fromJson walks the object once and matches each key by its index in options.
 * It stores the value in a local and clears that key's bit in mask0, and it skips keys that are
 * not in options. After the object ends, the mask chooses between the plain constructor and a
 * reflected defaults constructor, which is looked up once and cached in constructorRef. toJson
 * writes the same eleven keys in the same fixed order.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CertificationModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CertificationModel>() {
    /**
     * The order here is what selectName returns, and it must match the when branches in fromJson
     * and the bit each branch clears: index n clears bit n, so "related_data" at index 10 clears
     * 0x400.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("user_id", "certification_code",
            "expire_at", "create_timestamp", "update_timestamp", "name", "icon", "status",
            "priority", "description", "related_data")

    /**
     * One String adapter serves all six string properties; the "userId" label passed at lookup
     * does not limit it to that field.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "userId")

    /**
     * Shared by expire_at, create_timestamp and update_timestamp; the boxed Long type lets a JSON
     * null come back as null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "expireAt")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "priority")

    private val nullableCertificationRelateDataAdapter: JsonAdapter<CertificationRelateData?> =
            moshi.adapter(CertificationRelateData::class.java, emptySet(), "relatedData")

    @Volatile
    private var constructorRef: Constructor<CertificationModel>? = null

    /**
     * The capacity 40 is the exact length of "GeneratedJsonAdapter(CertificationModel)", so the
     * builder never has to grow.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("CertificationModel").append(')') }

    override fun fromJson(reader: JsonReader): CertificationModel {
        var userId: String? = null
        var certificationCode: String? = null
        var expireAt: Long? = null
        var createTimestamp: Long? = null
        var updateTimestamp: Long? = null
        var name: String? = null
        var icon: String? = null
        var status: String? = null
        var priority: Int? = null
        var description: String? = null
        var relatedData: CertificationRelateData? = null
        // Starts with all 32 bits set, and bit n is cleared when the key at options index n is
        // read, so the bits still set mark properties absent from the JSON.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    userId = nullableStringAdapter.fromJson(reader)
                    // A key present with a JSON null still clears its bit, so the property gets an
                    // explicit null instead of its constructor default; a repeated key overwrites
                    // the earlier value and clears the same bit again.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    certificationCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    expireAt = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    createTimestamp = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    updateTimestamp = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    icon = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    status = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    priority = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    relatedData = nullableCertificationRelateDataAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                -1 -> {
                    // Both the name and the value of an unknown key are consumed so that the next
                    // hasNext sees the following key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every property was read: no defaults needed, use the primary constructor
        if (mask0 == 0xfffff800.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return CertificationModel(userId, certificationCode, expireAt, createTimestamp,
                    updateTimestamp, name, icon, status, priority, description, relatedData)
        } else {
            // Reached when any key was missing. For example, a body with only user_id and name
            // clears bits 0 and 5, leaving mask0 = 0xffffffde. Its set bits 1-4 and 6-10 tell the
            // Kotlin defaults constructor which parameters to replace with their declared
            // defaults. The lookup lists the eleven property types, then the Int mask, then the
            // marker type.
            val localConstructor: Constructor<CertificationModel> = this.constructorRef ?:
                    CertificationModel::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Long::class.javaObjectType, Long::class.javaObjectType,
                    Long::class.javaObjectType, String::class.java, String::class.java, String::class.java,
                    Int::class.javaObjectType, String::class.java, CertificationRelateData::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
            // The arguments follow the declared order: the eleven values, then mask0, then null in
            // the marker slot.
            return localConstructor.newInstance(userId, certificationCode, expireAt, createTimestamp,
                    updateTimestamp, name, icon, status, priority, description, relatedData, mask0,
                    null)
        }
    }

    /**
     * Every key is written even when its value is null; whether a null entry appears in the output
     * or is dropped along with its name depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: CertificationModel?) {
        // A null model is rejected instead of being written as JSON null, so callers who need null
        // output must wrap the adapter first.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user_id")
        nullableStringAdapter.toJson(writer, value_.userId)
        writer.name("certification_code")
        nullableStringAdapter.toJson(writer, value_.certificationCode)
        writer.name("expire_at")
        nullableLongAdapter.toJson(writer, value_.expireAt)
        writer.name("create_timestamp")
        nullableLongAdapter.toJson(writer, value_.createTimestamp)
        writer.name("update_timestamp")
        nullableLongAdapter.toJson(writer, value_.updateTimestamp)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.name("status")
        nullableStringAdapter.toJson(writer, value_.status)
        writer.name("priority")
        nullableIntAdapter.toJson(writer, value_.priority)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("related_data")
        nullableCertificationRelateDataAdapter.toJson(writer, value_.relatedData)
        writer.endObject()
    }
}
