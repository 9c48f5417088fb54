/*
 * Reads and writes RecommendUserItem as a JSON object with a required string "type" and an
 * optional UserModel under "content". fromJson collects both fields in one pass over the object
 * and records in mask0 whether "content" appeared. It then builds the item directly or through
 * Kotlin's defaults constructor, which is looked up once by reflection and kept in constructorRef.
 * toJson mirrors the two keys back out.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.model.UserModel
import java.lang.reflect.Constructor

class RecommendUserItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RecommendUserItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "content")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableUserModelAdapter: JsonAdapter<UserModel?> =
      moshi.adapter(UserModel::class.java, emptySet(), "user")

  /**
   * Volatile so a constructor stored by one thread is seen by others; a null value only means it
   * is looked up again.
   */
  @Volatile
  private var constructorRef: Constructor<RecommendUserItem>? = null

  /**
   * 39 is the length of "GeneratedJsonAdapter(RecommendUserItem)", so the builder never grows.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("RecommendUserItem").append(')') }

  override fun fromJson(reader: JsonReader): RecommendUserItem {
    var type: String? = null
    var user: UserModel? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // The non-null string adapter is used, so "type": null is rejected rather than stored.
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type","type" , reader)
        }
        1 -> {
          user = nullableUserModelAdapter.fromJson(reader)
          // Clearing bit 1 marks the user parameter as supplied, so -1 and -3 leaves -3.
          mask0 = mask0 and -3
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equality with -3 is exact, so this branch is taken only when "content" was seen at least
    // once.
    if (mask0 == -3) {
      // Every defaulted parameter was present, so the primary constructor is enough
      return RecommendUserItem(
          type = type ?: throw Util.missingProperty("type", "type", reader),
          user = user
      )
    } else {
      // Missing parameters take their defaults through the synthetic constructor
      val localConstructor: Constructor<RecommendUserItem> = this.constructorRef
              ?: RecommendUserItem::class.java.getDeclaredConstructor(String::class.java, UserModel::class.java,
                  Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // mask0 here is still -1, with bit 1 set, so the constructor substitutes the declared
      // default for user.
      return localConstructor.newInstance(
          /* type = */ type ?: throw Util.missingProperty("type", "type", reader),
          /* user = */ user,
          /* mask0 = */ mask0,
          /* constructorMarker = */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RecommendUserItem?) {
    // Null input is rejected instead of written as JSON null; nullSafe() wraps the adapter to
    // allow it.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
      writer.beginObject()
      writer.name("type")
      stringAdapter.toJson(writer, value_.type)
      writer.name("content")
      // A null user is passed to the nullable adapter, and whether the "content" key then appears
      // depends on the writer's serializeNulls setting.
      nullableUserModelAdapter.toJson(writer, value_.user)
      writer.endObject()
  }
}
