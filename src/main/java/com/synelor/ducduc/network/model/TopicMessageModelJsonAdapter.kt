/*
 * Converts a TopicMessageModel to and from a JSON object with eight keys. fromJson stores each
 * value in a nullable local so it can tell a key that never appeared from one that did. It checks
 * the required keys only after endObject. content and sender may be null or missing. id,
 * catalogue, type, timestamp, read and cursor must be present and non-null, or an exception from
 * Util is thrown. getUpdate is never read or written, so decoded objects always get the class
 * default.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TopicMessageModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TopicMessageModel>() {

    /**
     * The positions match the when branches in fromJson: 0 is content and 7 is cursor.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("content", "id", "catalogue", "type", "sender",
        "timestamp", "read", "cursor")

    private val nullableTopicMessageContentAdapter: JsonAdapter<TopicMessageContent?> =
        moshi.adapter(TopicMessageContent::class.java, emptySet(), "content")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val nullableUserModelAdapter: JsonAdapter<UserModel?> =
        moshi.adapter(UserModel::class.java, emptySet(), "sender")

    /**
     * timestamp and cursor both go through this adapter.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "timestamp")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "read")

    /**
     * The capacity of 39 is the exact length: 21 prefix characters, 17 for the class name and 1
     * for the parenthesis.
     */
    override fun toString(): String = buildString(39) {
            append("GeneratedJsonAdapter(").append("TopicMessageModel").append(')')
        }

    override fun fromJson(reader: JsonReader): TopicMessageModel {
        reader.beginObject()
        var content: TopicMessageContent? = null
        var id: String? = null
        var catalogue: String? = null
        var type: String? = null
        var sender: UserModel? = null
        // The locals are boxed so that null can mean "not seen yet", which keeps a real 0 or false
        // apart from a missing key.
        var timestamp: Long? = null
        var read: Boolean? = null
        var cursor: Long? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> content = nullableTopicMessageContentAdapter.fromJson(reader)
                // A JSON null for a required key fails here with unexpectedNull. A key that never
                // appears is caught after the loop by missingProperty instead.
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                    reader)
                2 -> catalogue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("catalogue",
                    "catalogue", reader)
                3 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                    "type", reader)
                4 -> sender = nullableUserModelAdapter.fromJson(reader)
                5 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                    "timestamp", reader)
                6 -> read = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read",
                    "read", reader)
                7 -> cursor = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cursor",
                    "cursor", reader)
            }
        }
        reader.endObject()
        // The required checks run in constructor argument order. For example, for {"id":"a"} the
        // error names catalogue, because it is the first absent required key after id.
        return TopicMessageModel(
            content = content,
            id = id ?: throw Util.missingProperty("id", "id", reader),
            catalogue = catalogue ?: throw Util.missingProperty("catalogue", "catalogue", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            sender = sender,
            timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
            read = read ?: throw Util.missingProperty("read", "read", reader),
            cursor = cursor ?: throw Util.missingProperty("cursor", "cursor", reader)
        )
    }

    /**
     * A null argument is refused rather than written as JSON null. Any other value gets all eight
     * keys in the options order.
     */
    override fun toJson(writer: JsonWriter, value_: TopicMessageModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("content")
        nullableTopicMessageContentAdapter.toJson(writer, value_.content)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("catalogue")
        stringAdapter.toJson(writer, value_.catalogue)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("sender")
        nullableUserModelAdapter.toJson(writer, value_.sender)
        writer.name("timestamp")
        longAdapter.toJson(writer, value_.timestamp)
        writer.name("read")
        booleanAdapter.toJson(writer, value_.read)
        writer.name("cursor")
        longAdapter.toJson(writer, value_.cursor)
        writer.endObject()
    }

}
