/*
 * Converts MedalModel to and from a JSON object with eighteen snake_case keys. fromJson reads the
 * object once and sends each known key to a delegate adapter for its type. It also records in a
 * bit mask which keys appeared. After the object closes, it calls the constructor directly if all
 * keys were seen; otherwise it calls a default-argument constructor found by reflection and cached
 * in constructorRef. toJson writes every property back through the same delegates.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class MedalModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<MedalModel>() {
  /**
   * Each key's position is the index that selectName returns, and fromJson ties index i to one
   * property and to mask bit 1 shl i. Adding or reordering keys therefore means changing the when
   * branches and the mask constants together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user_id", "medal_code", "level",
      "progress", "granted_at", "expire_at", "source", "is_wearing", "display_order", "metadata",
      "name", "icon_url", "status", "description", "type", "priority", "bg_colors", "related_data")

  /**
   * One adapter serves all string properties; the property name passed last is only used by Moshi
   * to label a failed lookup.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "userId")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "level")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "grantedAt")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isWearing")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "bgColors")

  private val nullableRelatedDataModelAdapter: JsonAdapter<RelatedDataModel?> =
      moshi.adapter(RelatedDataModel::class.java, emptySet(), "relatedData")

  @Volatile
  private var constructorRef: Constructor<MedalModel>? = null

  /**
   * Capacity 32 equals the length of GeneratedJsonAdapter(MedalModel): 21 prefix characters, 10
   * name characters and the closing parenthesis.
   */
  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("MedalModel").append(')') }

  public override fun fromJson(reader: JsonReader): MedalModel {
    var userId: String? = null
    var medalCode: String? = null
    var level: Int? = null
    var progress: Int? = null
    var grantedAt: Long? = null
    var expireAt: Long? = null
    var source: String? = null
    var isWearing: Boolean? = null
    var displayOrder: Int? = null
    var metadata: String? = null
    var name: String? = null
    var iconUrl: String? = null
    var status: String? = null
    var description: String? = null
    var type: String? = null
    var priority: Int? = null
    var bgColors: List<String>? = null
    var relatedData: RelatedDataModel? = null
    // All bits start set, and reading key i clears bit i. An object holding only user_id and level
    // clears bits 0 and 2, leaving binary ...11111010, which is -6.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options, or -1 for an unlisted name. A repeated key is
      // decoded again, and its later value replaces the earlier one.
      when (reader.selectName(options)) {
        0 -> {
          userId = nullableStringAdapter.fromJson(reader)
          // A key present with JSON null still clears its bit, so null is passed explicitly rather
          // than letting the parameter's default apply.
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          medalCode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          level = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          progress = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          grantedAt = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (16.inv())
        }
        5 -> {
          expireAt = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and (32.inv())
        }
        6 -> {
          source = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (64.inv())
        }
        7 -> {
          isWearing = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (128.inv())
        }
        8 -> {
          displayOrder = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (256.inv())
        }
        9 -> {
          metadata = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (512.inv())
        }
        10 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1024.inv())
        }
        11 -> {
          iconUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2048.inv())
        }
        12 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4096.inv())
        }
        13 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (8192.inv())
        }
        14 -> {
          type = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (16384.inv())
        }
        15 -> {
          priority = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and (32768.inv())
        }
        16 -> {
          bgColors = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and (65536.inv())
        }
        17 -> {
          relatedData = nullableRelatedDataModelAdapter.fromJson(reader)
          mask0 = mask0 and (131072.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes nested objects and arrays too, which keeps the loop positioned on
          // the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -262144 is -(1 shl 18), that is, -1 with bits 0 to 17 all cleared. So every one of the 18
    // keys was read, and each constructor argument is a decoded value.
    if (mask0 == -262144) {
      @Suppress("UNCHECKED_CAST")
      return MedalModel(
        userId = userId,
        medalCode = medalCode,
        level = level,
        progress = progress,
        grantedAt = grantedAt,
        expireAt = expireAt,
        source = source,
        isWearing = isWearing,
        displayOrder = displayOrder,
        metadata = metadata,
        name = name,
        iconUrl = iconUrl,
        status = status,
        description = description,
        type = type,
        priority = priority,
        bgColors = bgColors,
        relatedData = relatedData
      )
    } else {
      // Otherwise this uses the Kotlin synthetic constructor that takes the 18 properties plus an
      // int mask and a DefaultConstructorMarker; each set mask bit makes it substitute the
      // declared default for that parameter. Missing keys still need a placeholder argument, which
      // here is their null local.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<MedalModel> = this.constructorRef ?:
          MedalModel::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaObjectType, Int::class.javaObjectType, Long::class.javaObjectType,
          Long::class.javaObjectType, String::class.java, Boolean::class.javaObjectType,
          Int::class.javaObjectType, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
          List::class.java, RelatedDataModel::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The final null fills the marker slot, and the argument order must match the parameter
      // types looked up above.
      return localConstructor.newInstance(
        userId,
        medalCode,
        level,
        progress,
        grantedAt,
        expireAt,
        source,
        isWearing,
        displayOrder,
        metadata,
        name,
        iconUrl,
        status,
        description,
        type,
        priority,
        bgColors,
        relatedData,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: MedalModel?): Unit {
    // A null model is rejected rather than written as JSON null; wrap the adapter with nullSafe()
    // to get that behaviour.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names go out in the same order as options. For a null property, whether the name and null
    // appear is left to the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("user_id")
    nullableStringAdapter.toJson(writer, value_.userId)
    writer.name("medal_code")
    nullableStringAdapter.toJson(writer, value_.medalCode)
    writer.name("level")
    nullableIntAdapter.toJson(writer, value_.level)
    writer.name("progress")
    nullableIntAdapter.toJson(writer, value_.progress)
    writer.name("granted_at")
    nullableLongAdapter.toJson(writer, value_.grantedAt)
    writer.name("expire_at")
    nullableLongAdapter.toJson(writer, value_.expireAt)
    writer.name("source")
    nullableStringAdapter.toJson(writer, value_.source)
    writer.name("is_wearing")
    nullableBooleanAdapter.toJson(writer, value_.isWearing)
    writer.name("display_order")
    nullableIntAdapter.toJson(writer, value_.displayOrder)
    writer.name("metadata")
    nullableStringAdapter.toJson(writer, value_.metadata)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("icon_url")
    nullableStringAdapter.toJson(writer, value_.iconUrl)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("priority")
    nullableIntAdapter.toJson(writer, value_.priority)
    writer.name("bg_colors")
    nullableListOfStringAdapter.toJson(writer, value_.bgColors)
    writer.name("related_data")
    nullableRelatedDataModelAdapter.toJson(writer, value_.relatedData)
    writer.endObject()
  }
}
