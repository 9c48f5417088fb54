/*
 * Reads and writes EventReport as a flat JSON object with four optional keys. fromJson starts
 * every field at null, fills whichever keys appear and skips the rest, so no input key is
 * required. toJson emits all four names in declaration order. The nested metaData value goes to
 * whatever MetaData adapter the Moshi instance supplies.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EventReportJsonAdapter(moshi: Moshi) : JsonAdapter<EventReport>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action", "scene", "ts",
      "metaData")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "action")

  /**
   * javaObjectType asks for the boxed Long adapter, so a JSON null for ts is accepted rather than
   * rejected as it would be for a primitive.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "ts")

  private val nullableMetaDataAdapter: JsonAdapter<MetaData?> = moshi.adapter(MetaData::class.java,
      emptySet(), "metaData")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("EventReport").append(')') }

  override fun fromJson(reader: JsonReader): EventReport {
    var action: String? = null
    var scene: String? = null
    var ts: Long? = null
    var metaData: MetaData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> action = nullableStringAdapter.fromJson(reader)
        1 -> scene = nullableStringAdapter.fromJson(reader)
        2 -> ts = nullableLongAdapter.fromJson(reader)
        3 -> metaData = nullableMetaDataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An empty object {} yields EventReport(null, null, null, null) without error.
    return EventReport(
        action = action,
        scene = scene,
        ts = ts,
        metaData = metaData
    )
  }

  override fun toJson(writer: JsonWriter, value_: EventReport?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("action")
    nullableStringAdapter.toJson(writer, value_.action)
    writer.name("scene")
    nullableStringAdapter.toJson(writer, value_.scene)
    writer.name("ts")
    // Whether a null ts, or any other null field, appears in the output depends on the writer's
    // serializeNulls setting; by default Moshi drops the name along with the null.
    nullableLongAdapter.toJson(writer, value_.ts)
    writer.name("metaData")
    nullableMetaDataAdapter.toJson(writer, value_.metaData)
    writer.endObject()
  }
}
