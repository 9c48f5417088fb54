/*
 * Converts PostsReportStrokeRequest to and from JSON for Moshi, mapping snake_case keys such as
 * original_image_path onto the class's properties. fromJson reads each key into a local and
 * records in a bit mask which defaulted parameters arrived. It then builds the object either
 * through the plain constructor or through a defaults constructor found by reflection and cached
 * in constructorRef. toJson writes all six properties in a fixed order. kind is the only property
 * that must be present and non-null.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PostsReportStrokeRequestJsonAdapter(moshi: Moshi) : JsonAdapter<PostsReportStrokeRequest>() {
  /**
   * The capacity 46 is exactly the result's length: 21 characters for GeneratedJsonAdapter(, 24
   * for the class name and one for the closing parenthesis.
   */
  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("PostsReportStrokeRequest").append(')')
  }

  /**
   * Each name's position is the index selectName returns, so this order must match the case labels
   * 0 to 5 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("kind", "uid",
      "original_image_path", "artwork_path", "graffiti_path", "parent_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "kind")

  /**
   * One adapter serves all five nullable string properties, while kind uses the non-null
   * stringAdapter so a JSON null there is an error.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "uid")

  /**
   * Filled on the first pass through the defaults path; concurrent first calls may each look it
   * up, and any of the equal results can be kept.
   */
  @Volatile
  private var constructorRef: Constructor<PostsReportStrokeRequest>? = null

  public override fun fromJson(reader: JsonReader): PostsReportStrokeRequest {
      var localKind: String? = null
      var localUid: String? = null
      var localOriginalImagePath: String? = null
      var localArtworkPath: String? = null
      var localGraffitiPath: String? = null
      var localParentId: String? = null
      // All bits start set, meaning use the default; only reading uid clears a bit, bit 1.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
          // A repeated key overwrites the earlier local value, and names not in options come back
          // as -1.
          when (reader.selectName(options)) {
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
              0 -> {
                  // A present but null kind fails here, while an absent kind fails only after the
                  // whole object is read.
                  localKind = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kind",
                      "kind", reader)
              }
              1 -> {
                  localUid = nullableStringAdapter.fromJson(reader)

                  mask0 = mask0 and 0xfffffffd.toInt()
              }
              2 -> {
                  localOriginalImagePath = nullableStringAdapter.fromJson(reader)
              }
              3 -> {
                  localArtworkPath = nullableStringAdapter.fromJson(reader)
              }
              4 -> {
                  localGraffitiPath = nullableStringAdapter.fromJson(reader)
              }
              5 -> {
                  localParentId = nullableStringAdapter.fromJson(reader)
              }
          }
      }
      reader.endObject()
      // Example: with uid present the mask is 0xfffffffd and the direct constructor runs; without
      // uid it stays -1, so the constructor's default for uid is applied.
      if (mask0 == 0xfffffffd.toInt()) {
          // All parameters with defaults are set, invoke the constructor directly
          return PostsReportStrokeRequest(localKind ?: throw Util.missingProperty("kind", "kind",
              reader), localUid, localOriginalImagePath, localArtworkPath, localGraffitiPath,
              localParentId)
      } else {
          // Reflectively invoke the synthetic defaults constructor
          @Suppress("UNCHECKED_CAST")
          val localConstructor: Constructor<PostsReportStrokeRequest> =
              this.constructorRef ?:
              PostsReportStrokeRequest::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
          // The mask and a null marker fill the two extra synthetic parameters, and a missing kind
          // throws before the call.
          return localConstructor.newInstance(localKind ?: throw Util.missingProperty("kind", "kind",
              reader), localUid, localOriginalImagePath, localArtworkPath, localGraffitiPath,
              localParentId, mask0, null)
      }
  }

  public override fun toJson(writer: JsonWriter, value_: PostsReportStrokeRequest?): Unit {
      // Null input is rejected here; wrapping with nullSafe handles nulls before this method is
      // reached.
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      // Every property is written, including nulls; whether null entries appear depends on the
      // writer's serializeNulls setting.
      writer.beginObject()
      writer.name("kind")
      stringAdapter.toJson(writer, value_.kind)
      writer.name("uid")
      nullableStringAdapter.toJson(writer, value_.uid)
      writer.name("original_image_path")
      nullableStringAdapter.toJson(writer, value_.originalImagePath)
      writer.name("artwork_path")
      nullableStringAdapter.toJson(writer, value_.artworkPath)
      writer.name("graffiti_path")
      nullableStringAdapter.toJson(writer, value_.graffitiPath)
      writer.name("parent_id")
      nullableStringAdapter.toJson(writer, value_.parentId)
      writer.endObject()
  }
}
