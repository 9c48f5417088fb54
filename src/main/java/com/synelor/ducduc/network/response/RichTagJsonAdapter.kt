/*
 * Converts RichTag to and from a JSON object with snake_case keys topic_id, topic_kind, type, name
 * and theme_config. fromJson reads every key once, failing on null or missing "type" and "name".
 * Meanwhile mask0 records which of the three defaulted parameters (topicId, topicKind,
 * themeConfig) were seen. When all three appear the primary constructor is used; otherwise the
 * cached reflective defaults constructor fills in the rest. toJson writes all five keys in
 * declaration order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RichTagJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RichTag>() {
  /**
   * Indices 0 to 4 here line up with the when branches in fromJson and with the constructor
   * parameter positions.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("topic_id", "topic_kind", "type", "name", "theme_config")

  /**
   * Shared by both topic_id and topic_kind, since both are nullable strings.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "topicId")

  /**
   * Used for both "type" and "name", which must be non-null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableThemeConfigAdapter: JsonAdapter<ThemeConfig?> =
      moshi.adapter(ThemeConfig::class.java, emptySet(), "themeConfig")

  @Volatile
  private var constructorRef: Constructor<RichTag>? = null

  /**
   * 29 equals the length of "GeneratedJsonAdapter(RichTag)": 21 + 7 + 1.
   */
  override fun toString(): String = buildString(29) { append("GeneratedJsonAdapter(").append("RichTag").append(')') }

  override fun fromJson(reader: JsonReader): RichTag {
    var topicId: String? = null
    var topicKind: String? = null
    var type: String? = null
    var name: String? = null
    var themeConfig: ThemeConfig? = null
    // Bit n stands for constructor parameter n; only bits 0, 1 and 4 are ever cleared, because
    // type and name have no defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          topicId = nullableStringAdapter.fromJson(reader)
          // Clears bit 0 (value 1) for topicId, giving -2 when this is the first key read.
          mask0 = mask0 and -2
        }
        1 -> {
          topicKind = nullableStringAdapter.fromJson(reader)
          // Clears bit 1 (value 2) for topicKind.
          mask0 = mask0 and -3
        }
        2 -> {
          // A null "type" throws at once with both the property and JSON names in the message.
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type","type" , reader)
        }
        3 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name","name" , reader)
        }
        4 -> {
          themeConfig = nullableThemeConfigAdapter.fromJson(reader)
          // Clears bit 4 (value 16) for themeConfig, the fifth parameter.
          mask0 = mask0 and -17
        }
        -1 -> {
          reader.skipName()
          // Unrecognised keys are dropped, so extra server fields do not fail parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // All three cleared gives -1 and -2 and -3 and -17 = -20, that is all bits except 1, 2 and 16;
    // missing only theme_config leaves -4 and takes the other branch.
    if (mask0 == -20) {
      // Every defaulted parameter was present, so the primary constructor is enough
      return RichTag(
        topicId = topicId,
        topicKind = topicKind,
        type = type ?: throw Util.missingProperty("type", "type", reader),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        themeConfig = themeConfig)
    } else {
      // Missing parameters take their defaults through the synthetic constructor
      val localConstructor: Constructor<RichTag> = this.constructorRef
              ?: RichTag::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java,
                  String::class.java, ThemeConfig::class.java, Int::class.javaPrimitiveType,
                  Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Unseen topicId, topicKind or themeConfig are passed as null here, but their set mask bits
      // make the constructor use the declared defaults instead.
      return localConstructor.newInstance(
          /* topicId = */ topicId,
          /* topicKind = */ topicKind,
          /* type = */ type ?: throw Util.missingProperty("type", "type", reader),
          /* name = */ name ?: throw Util.missingProperty("name", "name", reader),
          /* themeConfig = */ themeConfig,
          /* mask0 = */ mask0,
          /* constructorMarker = */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RichTag?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
      writer.beginObject()
      writer.name("topic_id")
      nullableStringAdapter.toJson(writer, value_.topicId)
      writer.name("topic_kind")
      nullableStringAdapter.toJson(writer, value_.topicKind)
      writer.name("type")
      stringAdapter.toJson(writer, value_.type)
      writer.name("name")
      stringAdapter.toJson(writer, value_.name)
      writer.name("theme_config")
      // The theme_config key is written even for a null value; the writer's serializeNulls setting
      // decides whether it stays in the output.
      nullableThemeConfigAdapter.toJson(writer, value_.themeConfig)
      writer.endObject()
  }
}
