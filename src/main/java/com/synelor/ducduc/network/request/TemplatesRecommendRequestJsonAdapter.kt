/*
 * Converts TemplatesRecommendRequest to and from a JSON object with snake_case keys, using Moshi.
 * fromJson reads keys in any order into nullable locals and skips unknown ones. A bit mask records
 * which of the three defaulted fields (type, device_id, scene) appeared. The mask then selects
 * either the primary constructor or a reflective defaults constructor that is cached in
 * constructorRef. toJson writes all six keys in a fixed order, and writes type even when it is
 * null.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TemplatesRecommendRequestJsonAdapter(moshi: Moshi) : JsonAdapter<TemplatesRecommendRequest>() {
  /**
   * Each name's position is the number selectName returns in fromJson, so reordering these names
   * means reordering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("page_index", "number", "tab",
      "type", "device_id", "scene")

  /**
   * Shared by page_index and number; if it yields null, fromJson throws unexpectedNull instead of
   * storing it.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "pageIndex")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "tab")

  /**
   * Only type is read through this adapter, so it is the one field that may be JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<TemplatesRecommendRequest>? = null

  override fun toString(): String = "GeneratedJsonAdapter(TemplatesRecommendRequest)"

  override fun fromJson(reader: JsonReader): TemplatesRecommendRequest {
    reader.beginObject()
    var pageIndex: Int? = null
    var number: Int? = null
    var tab: String? = null
    var type: String? = null
    var deviceId: String? = null
    var scene: String? = null
    // Each cleared bit marks a defaulted parameter that was present in the JSON.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> pageIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageIndex",
            "page_index", reader)
        1 -> number = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("number", "number",
            reader)
        2 -> tab = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tab", "tab",
            reader)
        3 -> {
          type = nullableStringAdapter.fromJson(reader)
          // Clearing bit 3 (value 8) makes the defaults constructor keep the parsed type, even
          // when it is null.
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
          deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
              "device_id", reader)
          mask0 = mask0 and (1 shl 4).inv()
        }
        5 -> {
          scene = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scene", "scene",
              reader)
          mask0 = mask0 and (1 shl 5).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -57 is -1 with bits 3, 4 and 5 (8 + 16 + 32 = 56) cleared, which happens only when type,
    // device_id and scene were all read.
    if (mask0 == -57) {
      // All defaulted parameters were present, so the primary constructor can be used directly.
      return TemplatesRecommendRequest(
          pageIndex = pageIndex ?: throw Util.missingProperty("pageIndex", "page_index", reader),
          number = number ?: throw Util.missingProperty("number", "number", reader),
          tab = tab ?: throw Util.missingProperty("tab", "tab", reader),
          type = type,
          deviceId = deviceId as String,
          scene = scene as String
      )
    } else {
      // Some defaulted parameters were missing; use the synthetic defaults constructor.
      val localConstructor: Constructor<TemplatesRecommendRequest> = this.constructorRef
          ?: TemplatesRecommendRequest::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, String::class.java, String::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the synthetic constructor which arguments to replace with defaults. For
      // example, if only scene is absent, the mask is -1 & ~8 & ~16 = -25; bit 5 stays set, so
      // scene gets its default. The final null fills the DEFAULT_CONSTRUCTOR_MARKER slot, and the
      // required fields still throw missingProperty first.
      return localConstructor.newInstance(
          pageIndex ?: throw Util.missingProperty("pageIndex", "page_index", reader),
          number ?: throw Util.missingProperty("number", "number", reader),
          tab ?: throw Util.missingProperty("tab", "tab", reader),
          type,
          deviceId,
          scene,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TemplatesRecommendRequest?) {
    // A null request is refused here; wrapping the adapter with nullSafe is how JSON null gets
    // written.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("page_index")
    intAdapter.toJson(writer, value_.pageIndex)
    writer.name("number")
    intAdapter.toJson(writer, value_.number)
    writer.name("tab")
    stringAdapter.toJson(writer, value_.tab)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.name("scene")
    stringAdapter.toJson(writer, value_.scene)
    writer.endObject()
  }
}
