/*
 * Reads and writes InvokedActivityResponse as JSON through Moshi. page_number, page_size, total
 * and list are required, and fromJson fails when any is null or missing. max_id, min_id and
 * session_id are optional, and a mask records which of them arrived. After the object ends,
 * fromJson uses the primary constructor if all three came and otherwise the cached reflective
 * defaults constructor. toJson emits all seven keys in a fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.model.PostModel
import java.lang.reflect.Constructor

public class InvokedActivityResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<InvokedActivityResponse>() {
  /**
   * Index order here drives the branch numbers in fromJson; max_id comes before min_id to match
   * the constructor parameters, whose positions 4, 5 and 6 give the mask bits 0x10, 0x20 and 0x40.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("page_number", "page_size",
      "total", "list", "max_id", "min_id", "session_id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "pageNumber")

  private val listOfPostModelAdapter: JsonAdapter<List<PostModel>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, PostModel::class.java), emptySet(),
      "list")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "maxId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "sessionId")

  @Volatile
  private var constructorRef: Constructor<InvokedActivityResponse>? = null

  /**
   * 45 characters exactly: 21 for the prefix, 23 for the class name and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("InvokedActivityResponse").append(')') }

  @Suppress("UNCHECKED_CAST")
  public override fun fromJson(reader: JsonReader): InvokedActivityResponse {
    var pageNumber: Int? = null
    var pageSize: Int? = null
    var total: Int? = null
    var list: List<PostModel>? = null
    var maxId: Long? = null
    var minId: Long? = null
    var sessionId: String? = null
    // All bits set means every optional parameter is treated as absent until its key is read.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          // Unlisted names are skipped together with their values, however deeply nested.
          reader.skipValue()
        }
        0 -> {
          pageNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageNumber",
              "page_number", reader)
        }
        1 -> {
          pageSize = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageSize",
              "page_size", reader)
        }
        2 -> {
          // Null values for required fields fail at once; keys that never appear fail only after
          // endObject.
          total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total", reader)
        }
        3 -> {
          list = listOfPostModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("list",
              "list", reader)
        }
        4 -> {
          maxId = nullableLongAdapter.fromJson(reader)
          // Clearing happens even when the value is null, so an explicit null replaces the
          // declared default.
          mask = mask and (0x00000010.inv())
        }
        5 -> {
          minId = nullableLongAdapter.fromJson(reader)
          mask = mask and (0x00000020.inv())
        }
        6 -> {
          sessionId = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x00000040.inv())
        }
        else -> {
            // Unknown name, skip it.
        }
      }
    }
    reader.endObject()
    // 0xffffff8f is -1 minus bits 0x10, 0x20 and 0x40. Example: max_id and min_id present but no
    // session_id leaves 0xffffffcf, so the defaults constructor supplies sessionId.
    if (mask == 0xffffff8f.toInt()) {
      // All parameters with reflection-readable default values were present.
      return InvokedActivityResponse(
        pageNumber = pageNumber ?: throw Util.missingProperty("pageNumber", "page_number", reader),
        pageSize = pageSize ?: throw Util.missingProperty("pageSize", "page_size", reader),
        total = total ?: throw Util.missingProperty("total", "total", reader),
        list = list ?: throw Util.missingProperty("list", "list", reader),
        maxId = maxId,
        minId = minId,
        sessionId = sessionId
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("DEPRECATION")
      var localConstructor = this.constructorRef
      if (localConstructor == null) {
        // Seven parameter types in constructor order, then the Int mask and Kotlin's
        // default-constructor marker type.
        localConstructor = InvokedActivityResponse::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, List::class.java,
            Long::class.javaObjectType, Long::class.javaObjectType, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // Required values are rechecked here; mask selects defaulted parameters and null occupies
      // the marker slot.
      return localConstructor.newInstance(
        pageNumber ?: throw Util.missingProperty("pageNumber", "page_number", reader),
        pageSize ?: throw Util.missingProperty("pageSize", "page_size", reader),
        total ?: throw Util.missingProperty("total", "total", reader),
        list ?: throw Util.missingProperty("list", "list", reader),
        maxId,
        minId,
        sessionId,
        mask,
        null
      )
    }
  }

  /**
   * Non-null input only; a nullSafe() wrapper handles null values.
   */
  public override fun toJson(writer: JsonWriter, `value_`: InvokedActivityResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("page_number")
    intAdapter.toJson(writer, value_.pageNumber)
    writer.name("page_size")
    intAdapter.toJson(writer, value_.pageSize)
    writer.name("total")
    intAdapter.toJson(writer, value_.total)
    writer.name("list")
    listOfPostModelAdapter.toJson(writer, value_.list)
    writer.name("max_id")
    // Nullable values may be omitted or written as null depending on the writer's serializeNulls
    // setting.
    nullableLongAdapter.toJson(writer, value_.maxId)
    writer.name("min_id")
    nullableLongAdapter.toJson(writer, value_.minId)
    writer.name("session_id")
    nullableStringAdapter.toJson(writer, value_.sessionId)
    writer.endObject()
  }
}
