/*
 * Converts a SystemMessage between JSON and Kotlin and enforces which fields must be present.
 * fromJson scans the object into nullable locals and throws as soon as a required field arrives as
 * JSON null. After the object closes it builds SystemMessage and throws for any required field
 * that never appeared. toJson writes all twelve keys in a fixed order. The JSON key "uid" maps to
 * the id property, and cover_width and cover_height map to coverWidth and coverHeight.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SystemMessageJsonAdapter(moshi: Moshi) :
  JsonAdapter<SystemMessage>() {
  /**
   * Each key's position in this list is the index matched in fromJson; for example "viewed" is 10
   * and "timestamp" is 11.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uid", "cover", "title", "description",
      "type", "target", "sender", "style", "cover_width", "cover_height", "viewed", "timestamp")

  /**
   * Non-null string adapter used for id, title, description and type, each of which is rejected
   * when null.
   */
  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter<String>(String::class.java, emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "cover")

  private val systemMessageTargetAdapter: JsonAdapter<SystemMessageTarget> =
      moshi.adapter<SystemMessageTarget>(SystemMessageTarget::class.java, emptySet(), "target")

  private val nullableUserModelAdapter: JsonAdapter<UserModel?> =
      moshi.adapter<UserModel?>(UserModel::class.java, emptySet(), "sender")

  private val nullableStyleAdapter: JsonAdapter<Style?> =
      moshi.adapter<Style?>(Style::class.java, emptySet(), "style")

  /**
   * Shared by coverWidth and coverHeight, both of which are optional.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "coverWidth")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "viewed")

  private val longAdapter: JsonAdapter<Long> =
      moshi.adapter<Long>(Long::class.java, emptySet(), "timestamp")

  /**
   * 35 is the length of "GeneratedJsonAdapter(SystemMessage)": 21 + 13 + 1.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("SystemMessage").append(')')
  }

  override fun fromJson(reader: JsonReader): SystemMessage {
      // Required fields are held in nullable locals so that a key that never appeared can be
      // detected when the object is built.
      var id_: String? = null
      var cover: String? = null
      var title: String? = null
      var description: String? = null
      var type: String? = null
      var target: SystemMessageTarget? = null
      var sender: UserModel? = null
      var style: Style? = null
      var coverWidth: Int? = null
      var coverHeight: Int? = null
      var viewed: Boolean? = null
      var timestamp: Long? = null
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              // An explicit "uid": null fails here with a JsonDataException that names both the
              // property id and the key uid.
              0 -> id_ = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "uid", reader)
              1 -> cover = nullableStringAdapter.fromJson(reader)
              2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
              3 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
                  "description", reader)
              4 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
              5 -> target = systemMessageTargetAdapter.fromJson(reader) ?: throw Util.unexpectedNull("target",
                  "target", reader)
              // sender, style and the two cover sizes accept null or a missing key and stay null.
              6 -> sender = nullableUserModelAdapter.fromJson(reader)
              7 -> style = nullableStyleAdapter.fromJson(reader)
              8 -> coverWidth = nullableIntAdapter.fromJson(reader)
              9 -> coverHeight = nullableIntAdapter.fromJson(reader)
              10 -> viewed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("viewed", "viewed",
                  reader)
              11 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp",
                  reader)
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
          }
      }
      reader.endObject()
      // Kotlin evaluates these arguments in order. For {"uid":"a"}, id succeeds, cover stays null,
      // and the first failure reported is the missing title; only the first missing required field
      // is named.
      return SystemMessage(
          id = id_ ?: throw Util.missingProperty("id", "uid", reader),
          cover = cover,
          title = title ?: throw Util.missingProperty("title", "title", reader),
          description = description ?: throw Util.missingProperty("description", "description", reader),
          type = type ?: throw Util.missingProperty("type", "type", reader),
          target = target ?: throw Util.missingProperty("target", "target", reader),
          sender = sender,
          style = style,
          coverWidth = coverWidth,
          coverHeight = coverHeight,
          viewed = viewed ?: throw Util.missingProperty("viewed", "viewed", reader),
          timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader)
      )
  }

  /**
   * Required fields are written straight from their non-null properties. cover, sender, style and
   * the two sizes may be written as null, and whether those keys appear depends on the writer's
   * serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: SystemMessage?) {
      if (value == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("uid")
      stringAdapter.toJson(writer, value.id)
      writer.name("cover")
      nullableStringAdapter.toJson(writer, value.cover)
      writer.name("title")
      stringAdapter.toJson(writer, value.title)
      writer.name("description")
      stringAdapter.toJson(writer, value.description)
      writer.name("type")
      stringAdapter.toJson(writer, value.type)
      writer.name("target")
      systemMessageTargetAdapter.toJson(writer, value.target)
      writer.name("sender")
      nullableUserModelAdapter.toJson(writer, value.sender)
      writer.name("style")
      nullableStyleAdapter.toJson(writer, value.style)
      writer.name("cover_width")
      nullableIntAdapter.toJson(writer, value.coverWidth)
      writer.name("cover_height")
      nullableIntAdapter.toJson(writer, value.coverHeight)
      writer.name("viewed")
      booleanAdapter.toJson(writer, value.viewed)
      writer.name("timestamp")
      longAdapter.toJson(writer, value.timestamp)
      writer.endObject()
  }
}
