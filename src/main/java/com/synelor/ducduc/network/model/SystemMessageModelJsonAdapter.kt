/*
 * Converts SystemMessageModel to and from a JSON object using Moshi. fromJson reads keys in any
 * order into nullable locals, choosing a branch by the index selectName returns, and builds the
 * model only after the object ends. toJson writes the eight fields in a fixed order. The per-type
 * adapters are obtained from the Moshi instance once, at construction, and reused on every call.
 * getUpdate is neither read nor written, so a parsed model always carries its default.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SystemMessageModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SystemMessageModel>() {
  /**
   * A name's position in this list is the branch number selectName yields in fromJson, so
   * reordering the names means renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id",
      "catalogue", "type", "sender", "timestamp", "read", "cursor", "content")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * Only sender gets a nullable adapter, so a JSON null there is stored instead of rejected.
   */
  private val nullableUserModelAdapter: JsonAdapter<UserModel?> =
      moshi.adapter(UserModel::class.java, emptySet(), "sender")

  /**
   * Shared by timestamp and cursor, both of which are required.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "timestamp")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "read")

  private val systemMessageContentAdapter: JsonAdapter<SystemMessageContent> =
      moshi.adapter(SystemMessageContent::class.java, emptySet(), "content")

  @Volatile
  private var constructorRef: Constructor<SystemMessageModel>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("SystemMessageModel").append(')') }

  /**
   * Duplicate keys are accepted, and the last occurrence wins because each branch overwrites its
   * local.
   */
  override fun fromJson(reader: JsonReader): SystemMessageModel {
    var id: String? = null
    var catalogue: String? = null
    var type: String? = null
    var sender: UserModel? = null
    var timestamp: Long? = null
    var read: Boolean? = null
    var cursor: Long? = null
    var content: SystemMessageContent? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A required key that is present with a null value fails at once with unexpectedNull,
        // which is a different error from the missingProperty raised for an absent key.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> catalogue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("catalogue",
            "catalogue", reader)
        2 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        3 -> sender = nullableUserModelAdapter.fromJson(reader)
        4 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)
        5 -> read = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("read", "read",
            reader)
        6 -> cursor = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cursor", "cursor",
            reader)
        7 -> content = systemMessageContentAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("content", "content", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value drops an unknown key together with any nested
          // structure, so extra fields never fail parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required arguments are checked in declaration order, so {"id":"a"} fails on catalogue first.
    // An absent sender stays null.
    return SystemMessageModel(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        catalogue = catalogue ?: throw Util.missingProperty("catalogue", "catalogue", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        sender = sender,
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
        read = read ?: throw Util.missingProperty("read", "read", reader),
        cursor = cursor ?: throw Util.missingProperty("cursor", "cursor", reader),
        content = content ?: throw Util.missingProperty("content", "content", reader)
    )
  }

  /**
   * A null value throws instead of writing JSON null, so callers that need null output wrap this
   * adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: SystemMessageModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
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
    writer.name("content")
    systemMessageContentAdapter.toJson(writer, value_.content)
    writer.endObject()
  }
}
