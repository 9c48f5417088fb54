/*
 * Converts GenerateTaskResponse to and from a JSON object with nine keys, handing each value to a
 * Moshi adapter for its type. fromJson matches names against the options table by index, keeps
 * each value in a local, and clears a mask bit for each defaulted parameter it reads. toJson
 * writes all nine keys in a fixed order. If any defaulted key was absent, the object is built
 * through a synthetic constructor found by reflection and cached in constructorRef.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class GenerateTaskResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<GenerateTaskResponse>() {
  /**
   * selectName returns positions in this list, so the when branches 0 to 8 must stay in the same
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uid", "entry_point_post_id",
      "materials", "prompt", "template", "status", "generate_type", "result_asset",
      "progress")

  /**
   * Shared by uid, status and generate_type, and each of these rejects a JSON null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "entryPointPostId")

  private val listOfGenerateMaterialItemAdapter:
      JsonAdapter<List<GenerateMaterialItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GenerateMaterialItem::class.java),
      emptySet(), "materials")

  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "template")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "progress")

  /**
   * Volatile so that a constructor found on one thread is visible to others. Concurrent first
   * calls may each look it up.
   */
  @Volatile
  private var constructorRef: Constructor<GenerateTaskResponse>? = null

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("GenerateTaskResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): GenerateTaskResponse {
    var result0: String? = null
    var result1: String? = null
    var result2: List<GenerateMaterialItem>? = null
    var result3: String? = null
    var result4: Any? = null
    var result5: String? = null
    var result6: String? = null
    var result7: String? = null
    // Starts at 0, not null, because the synthetic constructor takes a primitive int even when
    // progress falls back to its default.
    var result8: Int? = 0
    // Bit i stands for constructor parameter i. A bit is cleared once that defaulted parameter is
    // read. Bits 0, 5 and 6 (uid, status, generateType) are never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key given as null fails here, while an absent key fails later through missingProperty.
        // A repeated key overwrites the earlier value.
        0 -> result0 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid",
            reader)
        1 -> {
          result1 = nullableStringAdapter.fromJson(reader)
          // 0xfffffffd clears bit 1, the entryPointPostId slot.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          result2 = listOfGenerateMaterialItemAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("materials", "materials", reader)

          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          result3 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          result4 = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> result5 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
            "status", reader)
        6 -> result6 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("generateType",
            "generate_type", reader)
        7 -> {
          result7 = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          result8 = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("progress",
              "progress", reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffe61 has every bit set except 1, 2, 3, 4, 7 and 8, so this branch runs only when all
    // six defaulted keys appeared. For example, omitting progress leaves bit 8 set and takes the
    // reflective path.
    return if (mask0 == 0xfffffe61.toInt()) {
      @Suppress("UNCHECKED_CAST")
      GenerateTaskResponse(
        uid = result0 ?: throw Util.missingProperty("uid", "uid", reader),
        entryPointPostId = result1,
        materials = result2 as List<GenerateMaterialItem>,
        prompt = result3,
        template = result4,
        status = result5 ?: throw Util.missingProperty("status", "status", reader),
        generateType = result6 ?: throw Util.missingProperty("generateType", "generate_type",
            reader),
        resultAsset = result7,
        progress = result8!!
      )
    } else {
      // The signature is the nine parameters plus the int mask and the default-constructor marker.
      // A set bit makes the constructor use its default for that slot.
      val localConstructor: Constructor<GenerateTaskResponse> = this.constructorRef ?:
          GenerateTaskResponse::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, List::class.java, String::class.java, Any::class.java,
              String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
          }
      // Required values are checked first, so a missing uid, status or generate_type throws before
      // any default applies.
      localConstructor.newInstance(
          result0 ?: throw Util.missingProperty("uid", "uid", reader),
          result1,
          result2,
          result3,
          result4,
          result5 ?: throw Util.missingProperty("status", "status", reader),
          result6 ?: throw Util.missingProperty("generateType", "generate_type", reader),
          result7,
          result8,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: GenerateTaskResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uid")
    stringAdapter.toJson(writer, value_.uid)
    writer.name("entry_point_post_id")
    nullableStringAdapter.toJson(writer, value_.entryPointPostId)
    writer.name("materials")
    listOfGenerateMaterialItemAdapter.toJson(writer, value_.materials)
    writer.name("prompt")
    nullableStringAdapter.toJson(writer, value_.prompt)
    writer.name("template")
    nullableAnyAdapter.toJson(writer, value_.template)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("generate_type")
    stringAdapter.toJson(writer, value_.generateType)
    writer.name("result_asset")
    nullableStringAdapter.toJson(writer, value_.resultAsset)
    writer.name("progress")
    intAdapter.toJson(writer, value_.progress)
    writer.endObject()
  }
}
