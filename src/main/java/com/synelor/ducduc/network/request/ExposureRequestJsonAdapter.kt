/*
 * Parses and writes ExposureRequest, applying the Kotlin default for deviceId when device_id is
 * absent. fromJson records in a bit mask which defaulted parameters were supplied. If all of them
 * were, it calls the constructor directly. Otherwise it calls the synthetic defaults constructor,
 * found by reflection and cached in constructorRef for later calls.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ExposureRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ExposureRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("uid", "device_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "uid")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "deviceId")

  @Volatile
  private var constructorRef: Constructor<ExposureRequest>? = null

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("ExposureRequest").append(')') }

  override fun fromJson(reader: JsonReader): ExposureRequest {
    var uid: String? = null
    var deviceId: String? = null
    // Starts with all bits set; bit 1 (value 2) marks deviceId as still needing its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> uid = nullableStringAdapter.fromJson(reader)
        1 -> {
          // An explicit JSON null for device_id throws here instead of falling back to the
          // default.
          deviceId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId",
              "device_id", reader)
          // Clear the default bit for deviceId.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"uid":"u1","device_id":"d"} leaves mask0 at 0xfffffffd and takes this direct path.
    // {"uid":"u1"} keeps -1 and takes the reflective path, where the constructor fills deviceId
    // from DeviceUtils.getDeviceId().
    return if (mask0 == 0xfffffffd.toInt()) {
      ExposureRequest(
          uid = uid,
          deviceId = deviceId as String
      )
    } else {
      val localConstructor: Constructor<ExposureRequest> = this.constructorRef ?:
          ExposureRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      localConstructor.newInstance(
          uid,
          deviceId,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ExposureRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uid")
    nullableStringAdapter.toJson(writer, value_.uid)
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.deviceId)
    writer.endObject()
  }
}
