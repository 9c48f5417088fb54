/*
 * Converts RelatedDataModel to and from a JSON object whose only known key is circles. The list is
 * handed to a List<CircleModel> adapter obtained from the supplied Moshi instance. fromJson notes
 * in a one-bit mask whether circles appeared and picks the direct or the cached default-argument
 * constructor from that. toJson writes the single key back.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.response.CircleModel
import java.lang.reflect.Constructor

public class RelatedDataModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RelatedDataModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of("circles")

  private val nullableListOfCircleModelAdapter: JsonAdapter<List<CircleModel>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CircleModel::class.java),
      emptySet(), "circles")

  @Volatile
  private var constructorRef: Constructor<RelatedDataModel>? = null

  /**
   * Capacity 38 fits GeneratedJsonAdapter(RelatedDataModel) exactly: 21 prefix characters, 16 name
   * characters and the closing parenthesis.
   */
  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("RelatedDataModel").append(')') }

  public override fun fromJson(reader: JsonReader): RelatedDataModel {
    var circles: List<CircleModel>? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          circles = nullableListOfCircleModelAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -2 is -1 with bit 0 cleared, meaning circles was read, possibly as JSON null. An object
    // without circles, such as {}, keeps -1 and goes to the default-argument constructor, so the
    // declared default applies.
    if (mask0 == -2) {
      return RelatedDataModel(
        circles = circles
      )
    } else {
      // The synthetic Kotlin constructor (list, int mask, marker) is looked up the first time it
      // is needed and then reused from constructorRef.
      val localConstructor: Constructor<RelatedDataModel> = this.constructorRef ?:
          RelatedDataModel::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
        circles,
        mask0,
        null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: RelatedDataModel?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("circles")
    nullableListOfCircleModelAdapter.toJson(writer, value_.circles)
    writer.endObject()
  }
}
