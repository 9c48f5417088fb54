/*
 * Converts SystemMessageNew to and from JSON using Moshi, mapping snake_case keys such as
 * cover_width onto camel-case properties. fromJson gathers values into nullable locals, choosing a
 * branch by the index selectName returns, and constructs the data class once the object closes.
 * Only type, timestamp and target are enforced, and every other field may be absent or null.
 * toJson writes all eleven keys in declaration order, using one adapter per value type, each
 * created once in the constructor.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SystemMessageNewJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SystemMessageNew>() {
  /**
   * Each name's position is its branch number in fromJson, so cover_width and cover_height sit at
   * 4 and 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uid", "title", "description",
      "cover", "cover_width", "cover_height", "type", "timestamp", "sender", "target", "style")

  /**
   * Shared by uid, title, description and cover.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "uid")

  /**
   * Uses the boxed Float type, so either cover dimension may decode to null.
   */
  private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "coverWidth")

  /**
   * Only type uses the non-null string adapter.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "timestamp")

  private val nullableUserModelAdapter: JsonAdapter<UserModel?> =
      moshi.adapter(UserModel::class.java, emptySet(), "sender")

  private val systemMessageTargetAdapter: JsonAdapter<SystemMessageTarget> =
      moshi.adapter(SystemMessageTarget::class.java, emptySet(), "target")

  private val nullableStyleAdapter: JsonAdapter<Style?> = moshi.adapter(Style::class.java,
      emptySet(), "style")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("SystemMessageNew").append(')') }

  /**
   * Repeated keys overwrite earlier values, so the last occurrence wins.
   */
  override fun fromJson(reader: JsonReader): SystemMessageNew {
    var uid: String? = null
    var title: String? = null
    var description: String? = null
    var cover: String? = null
    var coverWidth: Float? = null
    var coverHeight: Float? = null
    var type: String? = null
    var timestamp: Long? = null
    var sender: UserModel? = null
    var target: SystemMessageTarget? = null
    var style: Style? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Optional fields take the adapter result as it is, so an explicit null and an absent key
        // both end up null.
        0 -> uid = nullableStringAdapter.fromJson(reader)
        1 -> title = nullableStringAdapter.fromJson(reader)
        2 -> description = nullableStringAdapter.fromJson(reader)
        3 -> cover = nullableStringAdapter.fromJson(reader)
        4 -> coverWidth = nullableFloatAdapter.fromJson(reader)
        5 -> coverHeight = nullableFloatAdapter.fromJson(reader)
        6 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        7 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "timestamp", reader)
        8 -> sender = nullableUserModelAdapter.fromJson(reader)
        // target is checked twice: a null value throws here, and an absent key throws after the
        // loop.
        9 -> target = systemMessageTargetAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("target", "target", reader)
        10 -> style = nullableStyleAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Drops an unknown key and its entire value, nested objects included, so extra fields
          // never fail parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"type":"x","timestamp":1} passes type and timestamp, then throws
    // missingProperty for target, while the optional fields stay null.
    return SystemMessageNew(
        uid = uid,
        title = title,
        description = description,
        cover = cover,
        coverWidth = coverWidth,
        coverHeight = coverHeight,
        type = type ?: throw Util.missingProperty("type", "type", reader),
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
        sender = sender,
        target = target ?: throw Util.missingProperty("target", "target", reader),
        style = style
    )
  }

  /**
   * A null value throws rather than writing JSON null, so wrap this adapter with nullSafe() to
   * allow it.
   */
  override fun toJson(writer: JsonWriter, value_: SystemMessageNew?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uid")
    nullableStringAdapter.toJson(writer, value_.uid)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("cover")
    nullableStringAdapter.toJson(writer, value_.cover)
    writer.name("cover_width")
    nullableFloatAdapter.toJson(writer, value_.coverWidth)
    writer.name("cover_height")
    nullableFloatAdapter.toJson(writer, value_.coverHeight)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("timestamp")
    longAdapter.toJson(writer, value_.timestamp)
    writer.name("sender")
    nullableUserModelAdapter.toJson(writer, value_.sender)
    writer.name("target")
    systemMessageTargetAdapter.toJson(writer, value_.target)
    writer.name("style")
    nullableStyleAdapter.toJson(writer, value_.style)
    writer.endObject()
  }
}
