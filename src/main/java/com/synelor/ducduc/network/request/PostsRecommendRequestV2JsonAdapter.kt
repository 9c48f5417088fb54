/*
 * Converts PostsRecommendRequestV2 to and from JSON using the keys named by its @Json annotations,
 * reusing one delegate adapter per value type. fromJson collects values into locals and clears a
 * mask bit for each of the five defaulted parameters it reads. It calls the primary constructor
 * only when all five were present; otherwise the reflective defaults constructor fills in the
 * missing ones. toJson writes all seven properties in a fixed order.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("GeneratedCodeFormatting")
class PostsRecommendRequestV2JsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PostsRecommendRequestV2>() {
  /**
   * The index of each key here is both its when branch and the constructor parameter bit used in
   * the mask, so the two must be kept in step.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("device_id", "channel", "number",
      "tab", "cursor", "version", "page_index")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "channel")

  /**
   * Shared by number, version and page_index.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "number")

  /**
   * cursor is non-null, so fromJson rejects a JSON null for it instead of storing one.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "cursor")

  @Volatile
  private var constructorRef: Constructor<PostsRecommendRequestV2>? = null

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("PostsRecommendRequestV2").append(')')
    }

  override fun fromJson(reader: JsonReader): PostsRecommendRequestV2 {
    // deviceId and number are nullable here only so that absent required keys can be detected.
    var deviceId: String? = null
    var channel: String? = null
    var number: Int? = null
    var tab: String? = null
    var cursor: Long = 0L
    // version starts at 0, not 4; if its key is absent the mask bit stays set and the defaults
    // constructor supplies 4.
    var version: Int = 0
    var pageIndex: Int = 0
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
              "device_id", reader)
        }
        1 -> {
          channel = nullableStringAdapter.fromJson(reader)
          // An explicit JSON null for channel also clears the bit, so the result holds null rather
          // than "app-android".
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          // number is required: a JSON null throws here, and an absent key throws at construction.
          number = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("number", "number",
              reader)
        }
        3 -> {
          tab = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          cursor = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cursor", "cursor",
              reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
              reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          pageIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageIndex",
              "page_index", reader)
          mask = mask and 0xffffffbf.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // 0xffffff85 keeps only bits 0 and 2 (the required deviceId and number) and the unused bits
    // from 7 up, so it matches only when all five defaulted keys were read. For
    // {"device_id":"d","number":10} the mask stays -1, and the reflective path yields channel
    // "app-android", cursor 0, version 4 and pageIndex 0.
    if (mask == 0xffffff85.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PostsRecommendRequestV2(
        deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
        channel = channel,
        number = number ?: throw Util.missingProperty("number", "number", reader),
        tab = tab,
        cursor = cursor,
        version = version,
        pageIndex = pageIndex
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          PostsRecommendRequestV2::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, String::class.java,
          Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // The cached constructor skips the reflective search on later calls.
        this.constructorRef = it
      }
      // The seven values are followed by the mask and a null marker, matching the parameter types
      // looked up above; the order must stay the same as the declaration.
      return localConstructor.newInstance(
          deviceId ?: throw Util.missingProperty("deviceId", "device_id", reader),
          channel,
          number ?: throw Util.missingProperty("number", "number", reader),
          tab,
          cursor,
          version,
          pageIndex,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * All seven keys are written every time, including properties that still hold their default
   * values.
   */
  override fun toJson(writer: JsonWriter, value: PostsRecommendRequestV2?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device_id")
    stringAdapter.toJson(writer, value.deviceId)
    writer.name("channel")
    nullableStringAdapter.toJson(writer, value.channel)
    writer.name("number")
    intAdapter.toJson(writer, value.number)
    writer.name("tab")
    nullableStringAdapter.toJson(writer, value.tab)
    writer.name("cursor")
    longAdapter.toJson(writer, value.cursor)
    writer.name("version")
    intAdapter.toJson(writer, value.version)
    writer.name("page_index")
    intAdapter.toJson(writer, value.pageIndex)
    writer.endObject()
  }
}
