/*
 * Converts SystemMessageControl to and from JSON, covering its own content field and the code,
 * uid, priority and period properties it carries from BaseDialogControlData. fromJson collects all
 * five values while scanning the object. It passes only content to the constructor, then assigns
 * the other four onto the new object, so construction must come before those properties are set.
 * toJson writes all five keys in a fixed order.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SystemMessageControlJsonAdapter(moshi: Moshi) :
  JsonAdapter<SystemMessageControl>() {
  /**
   * Indices 1 to 4 name properties that are assigned after construction, not constructor
   * parameters.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("content", "code", "uid", "priority", "period")

  private val nullableSystemMessageAdapter: JsonAdapter<SystemMessage?> =
      moshi.adapter<SystemMessage?>(SystemMessage::class.java, emptySet(), "content")

  /**
   * Shared by code, uid and period, even though it is requested under the name "code".
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "code")

  private val nullableIntAdapter: JsonAdapter<Int?> =
      moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "priority")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("SystemMessageControl").append(')')
  }

  override fun fromJson(reader: JsonReader): SystemMessageControl {
      var content: SystemMessage? = null
      var code: String? = null
      var uid: String? = null
      var priority: Int? = null
      var period: String? = null
      // Each flag records that its key appeared at all, which tells an absent key apart from an
      // explicit JSON null.
      var hasCode = false
      var hasUid = false
      var hasPriority = false
      var hasPeriod = false
      reader.beginObject()
      while (reader.hasNext()) {
          when (reader.selectName(options)) {
              0 -> content = nullableSystemMessageAdapter.fromJson(reader)
              1 -> {
                  code = nullableStringAdapter.fromJson(reader)
                  hasCode = true
              }
              2 -> {
                  uid = nullableStringAdapter.fromJson(reader)
                  hasUid = true
              }
              3 -> {
                  priority = nullableIntAdapter.fromJson(reader)
                  hasPriority = true
              }
              4 -> {
                  period = nullableStringAdapter.fromJson(reader)
                  hasPeriod = true
              }
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
          }
      }
      reader.endObject()
      // A property is overwritten only when its key was present. So {"code":null} sets code to
      // null, while an object without "code" leaves the value the new object already starts with.
      return SystemMessageControl(
          content = content
      ).apply {
          if (hasCode) {
              this.code = code
          }
          if (hasUid) {
              this.uid = uid
          }
          if (hasPriority) {
              this.priority = priority
          }
          if (hasPeriod) {
              this.period = period
          }
      }
  }

  /**
   * A null value throws instead of being written as JSON null; callers who need null output must
   * wrap the adapter with nullSafe(), as the message says.
   */
  override fun toJson(writer: JsonWriter, value: SystemMessageControl?) {
      if (value == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("content")
      nullableSystemMessageAdapter.toJson(writer, value.content)
      writer.name("code")
      nullableStringAdapter.toJson(writer, value.code)
      writer.name("uid")
      nullableStringAdapter.toJson(writer, value.uid)
      writer.name("priority")
      nullableIntAdapter.toJson(writer, value.priority)
      writer.name("period")
      nullableStringAdapter.toJson(writer, value.period)
      writer.endObject()
  }
}
