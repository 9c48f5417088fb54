/*
 * Converts TopicElementPostRequest to and from JSON, handing each value to a Moshi adapter for its
 * type. fromJson reads names in any order into locals and records in a bit mask whether the
 * defaulted feature was present. It then builds the object through the plain constructor or
 * through a cached reflective constructor that fills in defaults. toJson writes all six properties
 * in a fixed order, and the cached constructor is the only state shared between calls.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TopicElementPostRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TopicElementPostRequest>() {
  /**
   * The order here sets the indexes selectName returns, so it must match the branches in fromJson,
   * from number at 0 through history at 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("number", "topic", "feature",
      "mode", "cursor", "history")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "number")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "topic")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "feature")

  /**
   * The boxed Long type lets a JSON null become a null cursor instead of being rejected.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "cursor")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "history")

  /**
   * It is looked up on the first call that takes the defaults path and then reused; threads racing
   * on that first call may each look it up before one stores it.
   */
  @Volatile
  private var constructorRef: Constructor<TopicElementPostRequest>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("TopicElementPostRequest").append(')') }

  override fun fromJson(reader: JsonReader): TopicElementPostRequest {
    var number: Int? = null
    var topic: String? = null
    // False only gives the reflective call a non-null argument; when feature is absent, the mask
    // makes the constructor use its own default instead.
    var feature: Boolean? = false
    var mode: String? = null
    var cursor: Long? = null
    var history: List<String>? = null
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> number = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("number", "number",
            reader)
        1 -> topic = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topic", "topic",
            reader)
        2 -> {
          // Clearing bit 2 (value 4) marks parameter index 2 as supplied, turning -1 into
          // 0xfffffffb.
          feature = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("feature",
              "feature", reader)
          // feature has a default, so record that it was read.
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> mode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode", "mode",
            reader)
        4 -> cursor = nullableLongAdapter.fromJson(reader)
        5 -> history = nullableListOfStringAdapter.fromJson(reader)
        else -> {
        }
      }
    }
    reader.endObject()
    // With feature read, the mask is exactly 0xfffffffb and the plain constructor runs; otherwise
    // it stays -1 and the defaults path runs. Required names that never appeared throw only here,
    // after the whole object has been consumed.
    if (mask == 0xfffffffb.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TopicElementPostRequest(
        number = number ?: throw Util.missingProperty("number", "number", reader),
        topic = topic ?: throw Util.missingProperty("topic", "topic", reader),
        feature = feature as Boolean,
        mode = mode ?: throw Util.missingProperty("mode", "mode", reader),
        cursor = cursor,
        history = history
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor, then the sole constructor
      val localConstructor: Constructor<TopicElementPostRequest> =
          this.constructorRef ?:
          TopicElementPostRequest::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
          Long::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the parameter order, then the mask, then null for the marker parameter.
      return localConstructor.newInstance(
          number ?: throw Util.missingProperty("number", "number", reader),
          topic ?: throw Util.missingProperty("topic", "topic", reader),
          feature,
          mode ?: throw Util.missingProperty("mode", "mode", reader),
          cursor,
          history,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TopicElementPostRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("number")
    intAdapter.toJson(writer, value_.number)
    writer.name("topic")
    stringAdapter.toJson(writer, value_.topic)
    writer.name("feature")
    booleanAdapter.toJson(writer, value_.feature)
    writer.name("mode")
    stringAdapter.toJson(writer, value_.mode)
    writer.name("cursor")
    // A null cursor or history is still handed to its adapter; whether it appears in the output
    // depends on the writer's serializeNulls setting.
    nullableLongAdapter.toJson(writer, value_.cursor)
    writer.name("history")
    nullableListOfStringAdapter.toJson(writer, value_.history)
    writer.endObject()
  }
}
