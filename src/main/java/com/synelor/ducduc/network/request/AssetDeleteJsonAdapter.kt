/*
 * Converts AssetDelete to and from a JSON object whose only key is "uids". While reading, a bit
 * mask records whether "uids" appeared. If it did, the primary constructor is called directly. If
 * not, Kotlin's synthetic defaults constructor is looked up by reflection once, cached, and given
 * the mask so the declared default applies. Writing always emits the "uids" name followed by
 * whatever the list adapter writes.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AssetDeleteJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<AssetDelete>() {
  private val options: JsonReader.Options = JsonReader.Options.of("uids")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "uids")

  @Volatile
  private var constructorRef: Constructor<AssetDelete>? = null

  override fun toString(): String = "GeneratedJsonAdapter(${"AssetDelete"})"

  override fun fromJson(reader: JsonReader): AssetDelete {
    var uids: List<String>? = null
    // Bit 0 stays set while "uids" has not been seen, and a set bit tells the defaults constructor
    // to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          uids = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A value of -2 means every defaultable parameter was supplied, so no reflection is needed.
    return if (mask0 == 0xfffffffe.toInt()) {
      AssetDelete(
        uids = uids
      )
    } else {
      val localConstructor = constructorRef ?:
          AssetDelete::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { constructorRef = it }
      localConstructor.newInstance(
          uids,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: AssetDelete?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uids")
    nullableListOfStringAdapter.toJson(writer, value.uids)
    writer.endObject()
  }
}
