/*
 * Converts VBadgeModel to and from JSON objects with Moshi. fromJson matches each key against a
 * fixed option list and reads its value through one of three nullable adapters, each shared by all
 * properties of the same type. It also clears one bit per key it sees. When all eight keys appear
 * it calls the primary constructor directly; otherwise it calls a constructor that applies
 * defaults, found by reflection and then cached. toJson writes the eight keys in a fixed order
 * through the same adapters.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VBadgeModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<VBadgeModel>() {
  /**
   * The order here fixes the indices that selectName returns, so the cases 0 to 7 in fromJson and
   * their mask bits depend on it; reordering requires updating both.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user_id",
      "badge_name", "badge_description", "icon", "enabled", "create_timestamp",
      "update_timestamp", "vbadge_code")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "userId")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "enabled")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "createTimestamp")

  /**
   * Volatile so a constructor looked up on one thread is visible to others; a race can only repeat
   * the lookup, which yields the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<VBadgeModel>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("VBadgeModel").append(')') }

  override fun fromJson(reader: JsonReader): VBadgeModel {
    var userId: String? = null
    var badgeName: String? = null
    var badgeDescription: String? = null
    var icon: String? = null
    var enabled: Boolean? = null
    var createTimestamp: Long? = null
    var updateTimestamp: Long? = null
    var vbadgeCode: String? = null
    // Bits still set after reading mark properties that get their default value
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // Index -1 means an unknown key, which is skipped together with its value; a repeated known
      // key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> {
          userId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x1.inv()
        }
        1 -> {
          badgeName = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x2.inv()
        }
        2 -> {
          badgeDescription = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x4.inv()
        }
        3 -> {
          icon = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x8.inv()
        }
        4 -> {
          enabled = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          createTimestamp = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          updateTimestamp = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          vbadgeCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x80.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Seeing all eight keys clears bits 0 to 7 and leaves 0xFFFFFF00; for example, missing only
    // icon leaves bit 3 set (0xFFFFFF08), which takes the reflective path.
    if (mask0 == 0xFFFFFF00.toInt()) {
      return VBadgeModel(
        userId = userId,
        badgeName = badgeName,
        badgeDescription = badgeDescription,
        icon = icon,
        enabled = enabled,
        createTimestamp = createTimestamp,
        updateTimestamp = updateTimestamp,
        vbadgeCode = vbadgeCode
      )
    } else {
      // The extra int parameter receives mask0, so the constructor applies defaults for properties
      // whose bits are still set; the trailing marker parameter is passed null.
      val localConstructor: Constructor<VBadgeModel> = this.constructorRef ?:
          VBadgeModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, Boolean::class.javaObjectType,
          Long::class.javaObjectType, Long::class.javaObjectType, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          userId,
          badgeName,
          badgeDescription,
          icon,
          enabled,
          createTimestamp,
          updateTimestamp,
          vbadgeCode,
          mask0,
          null
      )
    }
  }

  /**
   * A null model is rejected rather than written; each property is written under the same key that
   * the options list uses for reading.
   */
  override fun toJson(writer: JsonWriter, value_: VBadgeModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user_id")
    nullableStringAdapter.toJson(writer, value_.userId)
    writer.name("badge_name")
    nullableStringAdapter.toJson(writer, value_.badgeName)
    writer.name("badge_description")
    nullableStringAdapter.toJson(writer, value_.badgeDescription)
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value_.icon)
    writer.name("enabled")
    nullableBooleanAdapter.toJson(writer, value_.enabled)
    writer.name("create_timestamp")
    nullableLongAdapter.toJson(writer, value_.createTimestamp)
    writer.name("update_timestamp")
    nullableLongAdapter.toJson(writer, value_.updateTimestamp)
    writer.name("vbadge_code")
    nullableStringAdapter.toJson(writer, value_.vbadgeCode)
    writer.endObject()
  }
}
