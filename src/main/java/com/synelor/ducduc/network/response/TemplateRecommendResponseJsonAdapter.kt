/*
 * Reads and writes TemplateRecommendResponse with Moshi, using the same mask pattern as its
 * sibling adapter. fromJson reads items, has_more and cursor through nullable delegates. Each key
 * seen clears its bit in mask0. The primary constructor is used only when all three keys appeared;
 * otherwise the reflective defaults constructor fills in the missing ones. toJson writes all three
 * keys, including nulls.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TemplateRecommendResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TemplateRecommendResponse>() {
  /**
   * The indices 0 to 2 here must match the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("items", "has_more", "cursor")

  /**
   * The parameterized List<TemplateRecommend> type makes Moshi decode each item with its
   * TemplateRecommend adapter.
   */
  private val nullableListOfTemplateRecommendAdapter:
      JsonAdapter<List<TemplateRecommend>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      TemplateRecommend::class.java), emptySet(), "items")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasMore")

  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "cursor")

  @Volatile
  private var constructorRef: Constructor<TemplateRecommendResponse>? = null

  override fun toString(): String = "GeneratedJsonAdapter(TemplateRecommendResponse)"

  override fun fromJson(reader: JsonReader): TemplateRecommendResponse {
    var items: List<TemplateRecommend>? = null
    var hasMore: Boolean? = null
    var cursor: Long? = null
    // Bits 0, 1 and 2 are items, hasMore and cursor, and all three have defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          items = nullableListOfTemplateRecommendAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          // An explicit JSON null stays null here. The false default applies only when the key is
          // absent.
          hasMore = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          cursor = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -8 is ~7, meaning all three keys appeared. For example, {"items":[]} alone gives mask0 = -2,
    // so hasMore gets false and cursor gets null from the defaults.
    if (mask0 == -8) {
      return TemplateRecommendResponse(
          items,
          hasMore,
          cursor
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      var constructorRef = this.constructorRef
      if (constructorRef == null) {
        // This constructor takes the three values, then the int mask, then the marker. The lookup
        // result is cached for later calls.
        constructorRef = TemplateRecommendResponse::class.java.getDeclaredConstructor(
              List::class.java,
              Boolean::class.javaObjectType,
              Long::class.javaObjectType,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            .also { this.constructorRef = it }
      }
      // A set bit in the mask makes the constructor use that parameter's default, and the trailing
      // null fills the marker parameter.
      return constructorRef.newInstance(
          items,
          hasMore,
          cursor,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TemplateRecommendResponse?) {
    // A null value throws, so callers must wrap the adapter with nullSafe() to write nullable
    // values.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("items")
    nullableListOfTemplateRecommendAdapter.toJson(writer, value_.items)
    writer.name("has_more")
    nullableBooleanAdapter.toJson(writer, value_.hasMore)
    writer.name("cursor")
    nullableLongAdapter.toJson(writer, value_.cursor)
    writer.endObject()
  }
}
