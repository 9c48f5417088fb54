/*
 * Converts JSON objects to InteractMessageListResponse and back with Moshi, handing each field to
 * an adapter for its type. fromJson reads keys in any order into locals and keeps a bit mask of
 * which of the three nullable fields (min_id, max_id, session_id) appeared. When all three
 * appeared it calls the primary constructor. Otherwise it calls the Kotlin defaults constructor,
 * looked up by reflection once and cached in constructorRef. The five other fields are required
 * and raise a Moshi error when null or absent, and toJson writes all eight keys in one fixed
 * order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.model.BasicMessageModel
import java.lang.reflect.Constructor

public class InteractMessageListResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<InteractMessageListResponse>() {
  /**
   * selectName returns each name's index in this list, so the when branches in fromJson must
   * follow this order; the nullable fields' mask bits use constructor parameter positions, which
   * match here (min_id 2, max_id 3, session_id 7).
   */
  private val options: JsonReader.Options = JsonReader.Options.of("page_number", "page_size",
      "min_id", "max_id", "total", "sum", "list", "session_id")

  /**
   * One adapter serves pageNumber, pageSize, total and sum; the name argument is only used by
   * Moshi for reporting.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "pageNumber")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "minId")

  private val listOfBasicMessageModelAdapter: JsonAdapter<List<BasicMessageModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, BasicMessageModel::class.java),
      emptySet(), "list")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "sessionId")

  @Volatile
  private var constructorRef: Constructor<InteractMessageListResponse>? = null

  /**
   * Capacity 49 is the exact result length: 21 characters of prefix, 27 of class name and 1
   * closing parenthesis.
   */
  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("InteractMessageListResponse").append(')') }

  @Suppress("UNCHECKED_CAST")
  public override fun fromJson(reader: JsonReader): InteractMessageListResponse {
    var pageNumber: Int? = null
    var pageSize: Int? = null
    var minId: Long? = null
    var maxId: Long? = null
    var total: Int? = null
    var sum: Int? = null
    var list: List<BasicMessageModel>? = null
    var sessionId: String? = null
    // Starts with every bit set; reading a nullable field clears its bit, and any bit still set
    // tells the defaults constructor to use that parameter's declared default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // -1 means the name is not in options; skipping both the name and its whole value,
          // nested objects included, keeps the reader on the next key.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null is rejected here with unexpectedNull, unlike an absent key, which only
          // fails after the loop with missingProperty; a repeated key overwrites the earlier
          // value.
          pageNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageNumber",
              "page_number", reader)
        }
        1 -> {
          pageSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageSize",
              "page_size", reader)
        }
        2 -> {
          minId = nullableLongAdapter.fromJson(reader)
          // The bit is cleared even for an explicit null, so "min_id": null gives a null minId
          // rather than the declared default.
          mask = mask and (0x00000004.inv())
        }
        3 -> {
          maxId = nullableLongAdapter.fromJson(reader)
          mask = mask and (0x00000008.inv())
        }
        4 -> total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total",
            reader)
        5 -> sum = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sum", "sum", reader)
        6 -> list = listOfBasicMessageModelAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("list", "list", reader)
        7 -> {
          sessionId = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x00000080.inv())
        }
        else -> {
            // Unknown name, skip it.
        }
      }
    }
    reader.endObject()
    // 0xffffff73 is -1 with bits 0x04, 0x08 and 0x80 cleared, meaning all three nullable keys were
    // seen. Example: only min_id present leaves 0xfffffffb, which differs, so the reflective path
    // runs and maxId and sessionId get their defaults.
    if (mask == 0xffffff73.toInt()) {
      // All parameters with reflection-readable default values were present.
      return InteractMessageListResponse(
        pageNumber = pageNumber ?: throw Util.missingProperty("pageNumber", "page_number", reader),
        pageSize = pageSize ?: throw Util.missingProperty("pageSize", "page_size", reader),
        minId = minId,
        maxId = maxId,
        total = total ?: throw Util.missingProperty("total", "total", reader),
        sum = sum ?: throw Util.missingProperty("sum", "sum", reader),
        list = list ?: throw Util.missingProperty("list", "list", reader),
        sessionId = sessionId
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("DEPRECATION")
      var localConstructor = this.constructorRef
      if (localConstructor == null) {
        // The types follow the eight constructor parameters in order, then the Int mask and the
        // marker type Kotlin appends to its synthetic defaults constructor.
        localConstructor = InteractMessageListResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Long::class.javaObjectType, Long::class.javaObjectType,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, List::class.java,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // Required fields are checked again on this path; mask fills the mask slot and null fills
      // the marker slot.
      return localConstructor.newInstance(
        pageNumber ?: throw Util.missingProperty("pageNumber", "page_number", reader),
        pageSize ?: throw Util.missingProperty("pageSize", "page_size", reader),
        minId,
        maxId,
        total ?: throw Util.missingProperty("total", "total", reader),
        sum ?: throw Util.missingProperty("sum", "sum", reader),
        list ?: throw Util.missingProperty("list", "list", reader),
        sessionId,
        mask,
        null
      )
    }
  }

  /**
   * Accepts only non-null values; wrapping this adapter with nullSafe() handles null by writing
   * JSON null.
   */
  public override fun toJson(writer: JsonWriter, `value_`: InteractMessageListResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("page_number")
    intAdapter.toJson(writer, value_.pageNumber)
    writer.name("page_size")
    intAdapter.toJson(writer, value_.pageSize)
    writer.name("min_id")
    // Null nullable fields go through adapters that accept null, so whether the key is written
    // depends on the writer's serializeNulls setting.
    nullableLongAdapter.toJson(writer, value_.minId)
    writer.name("max_id")
    nullableLongAdapter.toJson(writer, value_.maxId)
    writer.name("total")
    intAdapter.toJson(writer, value_.total)
    writer.name("sum")
    intAdapter.toJson(writer, value_.sum)
    writer.name("list")
    listOfBasicMessageModelAdapter.toJson(writer, value_.list)
    writer.name("session_id")
    nullableStringAdapter.toJson(writer, value_.sessionId)
    writer.endObject()
  }
}
