/*
 * Reads and writes one AiElementTemplate as a JSON object with thirteen snake_case keys, each
 * value going through a nullable String, TemplateCorner or Int adapter from the Moshi instance.
 * fromJson stores each known key's value in a local and clears that key's bit in a mask. If every
 * key was seen, it calls the primary constructor directly. Otherwise it passes the values and the
 * mask to the defaults constructor, which it looks up by reflection and keeps in constructorRef.
 * toJson writes all thirteen keys back in a fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AiElementTemplateJsonAdapter(moshi: Moshi) : JsonAdapter<AiElementTemplate>() {

    /**
     * Caches the defaults constructor, filled on the first read that misses a key; concurrent
     * first reads may each do the lookup, and the last write stays.
     */
    @Volatile
    private var constructorRef: Constructor<AiElementTemplate>? = null

    /**
     * The position of each name fixes the index matched in fromJson, so reordering or inserting a
     * name means renumbering the when branches and their mask bits together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "item_type",
        "corner",
        "usage_count",
        "uid",
        "source_post_uid",
        "element_uid",
        "source_type",
        "content",
        "image",
        "original_template_id",
        "type",
        "title",
        "tags",
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "itemType")

    private val nullableTemplateCornerAdapter: JsonAdapter<TemplateCorner?> =
        moshi.adapter(TemplateCorner::class.java, emptySet(), "corner")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "usageCount")

    override fun toString(): String = "GeneratedJsonAdapter(AiElementTemplate)"

    override fun fromJson(reader: JsonReader): AiElementTemplate {
        reader.beginObject()
        // 未出现的字段保留掩码位，使用构造函数默认值
        var mask0 = -1
        // Every local starts null, so an absent key and a key sent as JSON null hold the same
        // value here; only the mask tells them apart.
        var itemType: String? = null
        var corner: TemplateCorner? = null
        var usageCount: Int? = null
        var uid: String? = null
        var sourcePostUid: String? = null
        var elementUid: String? = null
        var sourceType: String? = null
        var contentUrl: String? = null
        var imageUrl: String? = null
        var originalTemplateId: String? = null
        var type: String? = null
        var title: String? = null
        var tags: String? = null
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for a name not in the table; a
            // repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    itemType = nullableStringAdapter.fromJson(reader)
                    // Bit i stands for option index i; for example reading "uid" (index 3) ANDs
                    // with ~0x8.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    corner = nullableTemplateCornerAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    usageCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    uid = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    sourcePostUid = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    elementUid = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    sourceType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    // The JSON key "content" lands in contentUrl, and "image" in the next branch
                    // lands in imageUrl.
                    contentUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    originalTemplateId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    type = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    tags = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                -1 -> {
                    // Both the unknown name and its whole value, nested content included, are
                    // consumed so the loop resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -8192 is -1 with the low thirteen bits cleared, so this holds only when all thirteen
        // keys appeared. If "tags" alone was missing, mask0 is -8192 + 0x1000 = -4096 and the
        // reflective path below runs.
        if (mask0 == -8192) {
            return AiElementTemplate(
                itemType = itemType,
                corner = corner,
                usageCount = usageCount,
                uid = uid,
                sourcePostUid = sourcePostUid,
                elementUid = elementUid,
                sourceType = sourceType,
                contentUrl = contentUrl,
                imageUrl = imageUrl,
                originalTemplateId = originalTemplateId,
                type = type,
                title = title,
                tags = tags,
            )
        }
        // These types must mirror the primary constructor's parameters in order, followed by the
        // Int mask and the marker; any mismatch makes getDeclaredConstructor throw on the first
        // object with a missing key.
        val localConstructor: Constructor<AiElementTemplate> = this.constructorRef
            ?: AiElementTemplate::class.java.getDeclaredConstructor(
                String::class.java,
                TemplateCorner::class.java,
                Int::class.javaObjectType,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // Each set bit in mask0 makes the constructor ignore the null passed for that parameter
        // and apply its declared default; the trailing null fills the marker slot.
        return localConstructor.newInstance(
            itemType,
            corner,
            usageCount,
            uid,
            sourcePostUid,
            elementUid,
            sourceType,
            contentUrl,
            imageUrl,
            originalTemplateId,
            type,
            title,
            tags,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value: AiElementTemplate?) {
        // A null value throws instead of being written as JSON null; callers needing null must
        // wrap the adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // A null property still goes through its adapter; whether its key then appears depends on
        // the writer's serializeNulls setting.
        writer.name("item_type")
        nullableStringAdapter.toJson(writer, value.itemType)
        writer.name("corner")
        nullableTemplateCornerAdapter.toJson(writer, value.corner)
        writer.name("usage_count")
        nullableIntAdapter.toJson(writer, value.usageCount)
        writer.name("uid")
        nullableStringAdapter.toJson(writer, value.uid)
        writer.name("source_post_uid")
        nullableStringAdapter.toJson(writer, value.sourcePostUid)
        writer.name("element_uid")
        nullableStringAdapter.toJson(writer, value.elementUid)
        writer.name("source_type")
        nullableStringAdapter.toJson(writer, value.sourceType)
        writer.name("content")
        nullableStringAdapter.toJson(writer, value.contentUrl)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value.imageUrl)
        writer.name("original_template_id")
        nullableStringAdapter.toJson(writer, value.originalTemplateId)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("tags")
        nullableStringAdapter.toJson(writer, value.tags)
        writer.endObject()
    }
}
