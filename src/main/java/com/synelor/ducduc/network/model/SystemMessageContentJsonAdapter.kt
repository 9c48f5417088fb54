/*
 * Converts the SystemMessageContent card between JSON objects and Kotlin values through Moshi.
 * fromJson walks each key of the object, maps it through the options table to an index, and lets
 * the matching nullable delegate adapter fill a local. It builds the data class only after the
 * object closes. toJson writes the same six keys back through the same delegates. Every field is
 * nullable, so an absent key or a JSON null becomes null rather than an error.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SystemMessageContentJsonAdapter(moshi: Moshi) :
  JsonAdapter<SystemMessageContent>() {
  /**
   * The order of this list fixes the indices matched in fromJson, so "unread_count" is index 2 and
   * lands in unreadCount; reordering it without changing the when branches would send values to
   * the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "avatar", "unread_count",
      "description", "type", "message")

  /**
   * One string adapter is shared by name, avatar, description and type.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "name")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "unreadCount")

  private val nullableSystemMessageNewAdapter: JsonAdapter<SystemMessageNew?> =
      moshi.adapter<SystemMessageNew?>(SystemMessageNew::class.java, emptySet(), "message")

  /**
   * The capacity 42 equals the length of "GeneratedJsonAdapter(SystemMessageContent)": 21 + 20 +
   * 1.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("SystemMessageContent").append(')')
  }

  override fun fromJson(reader: JsonReader): SystemMessageContent {
      var name: String? = null
      var avatar: String? = null
      var unreadCount: Int? = null
      var description: String? = null
      var type: String? = null
      var message: SystemMessageNew? = null
      reader.beginObject()
      // If a key appears twice, the last value wins, because each branch simply overwrites its
      // local.
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              0 -> name = nullableStringAdapter.fromJson(reader)
              1 -> avatar = nullableStringAdapter.fromJson(reader)
              2 -> unreadCount = nullableIntAdapter.fromJson(reader)
              3 -> description = nullableStringAdapter.fromJson(reader)
              4 -> type = nullableStringAdapter.fromJson(reader)
              5 -> message = nullableSystemMessageNewAdapter.fromJson(reader)
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
          }
      }
      reader.endObject()
      return SystemMessageContent(
          name = name,
          avatar = avatar,
          unreadCount = unreadCount,
          description = description,
          type = type,
          message = message
      )
  }

  /**
   * Every key is named here, but a null field goes through the delegate as a JSON null, so whether
   * it shows up in the output depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: SystemMessageContent?) {
      if (value == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("name")
      nullableStringAdapter.toJson(writer, value.name)
      writer.name("avatar")
      nullableStringAdapter.toJson(writer, value.avatar)
      writer.name("unread_count")
      nullableIntAdapter.toJson(writer, value.unreadCount)
      writer.name("description")
      nullableStringAdapter.toJson(writer, value.description)
      writer.name("type")
      nullableStringAdapter.toJson(writer, value.type)
      writer.name("message")
      nullableSystemMessageNewAdapter.toJson(writer, value.message)
      writer.endObject()
  }
}
