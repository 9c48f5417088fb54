/*
 * Converts ReportEventRequest to and from a JSON object with keys biz and events. Both properties
 * are nullable, so reading needs no presence mask: a missing or null key leaves the property null,
 * and the object is built with the primary constructor. Writing always emits both keys in the same
 * order.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Generated Moshi adapter for [ReportEventRequest].
 */
public class ReportEventRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ReportEventRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("biz", "events")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "biz")

  /**
   * Conversion of each list element is resolved through Moshi from the EventReport type.
   */
  private val nullableListOfEventReportAdapter: JsonAdapter<List<EventReport>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, EventReport::class.java),
      emptySet(), "events")

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("ReportEventRequest").append(')') }

  public override fun fromJson(reader: JsonReader): ReportEventRequest {
    var biz: String? = null
    var events: List<EventReport>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Duplicate keys are not rejected; the last value read wins.
      when (reader.selectName(options)) {
        0 -> biz = nullableStringAdapter.fromJson(reader)
        1 -> events = nullableListOfEventReportAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent keys yield null properties, not errors.
    return ReportEventRequest(
        biz = biz,
        events = events
    )
  }

  public override fun toJson(writer: JsonWriter, value_: ReportEventRequest?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("biz")
    nullableStringAdapter.toJson(writer, value_.biz)
    writer.name("events")
    nullableListOfEventReportAdapter.toJson(writer, value_.events)
    writer.endObject()
  }
}
