/*
 * Reads and writes TemplateRecommend as a JSON object with Moshi. fromJson matches each key by its
 * index in options and reads the value with a nullable delegate adapter. Each parameter that has a
 * default and is present clears its own bit in mask0. When every defaulted parameter was seen, the
 * primary constructor is called directly. Otherwise the Kotlin defaults constructor is called by
 * reflection, with the mask, so that absent parameters get their defaults. toJson always writes
 * all four keys.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.model.PostModel
import java.lang.reflect.Constructor

class TemplateRecommendJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TemplateRecommend>() {
  /**
   * selectName returns the position in this list, which the branch numbers in fromJson rely on, so
   * the order must match them.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("used_element_id", "post",
      "usedElement", "hasAiElementTemplate")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "usedElementId")

  private val nullablePostModelAdapter: JsonAdapter<PostModel?> =
      moshi.adapter(PostModel::class.java, emptySet(), "post")

  private val nullablePostElementAdapter: JsonAdapter<PostElement?> =
      moshi.adapter(PostElement::class.java, emptySet(), "usedElement")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hasAiElementTemplate")

  /**
   * The constructor is looked up on the first call that needs it and then cached. Concurrent first
   * calls may each look it up and store it.
   */
  @Volatile
  private var constructorRef: Constructor<TemplateRecommend>? = null

  override fun toString(): String = "GeneratedJsonAdapter(TemplateRecommend)"

  override fun fromJson(reader: JsonReader): TemplateRecommend {
    var usedElementId: String? = null
    var post: PostModel? = null
    var usedElement: PostElement? = null
    var hasAiElementTemplate: Boolean? = null
    // Starts with all bits set. Bit 0 is usedElementId, bit 1 is post and bit 3 is
    // hasAiElementTemplate. Bit 2 is never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          usedElementId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          post = nullablePostModelAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        // usedElement has no default value, so it clears no bit, and a missing key leaves it null.
        2 -> usedElement = nullablePostElementAdapter.fromJson(reader)
        3 -> {
          hasAiElementTemplate = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -12 is ~11, so bits 0, 1 and 3 are cleared. For example, JSON with only "post" gives -1 and
    // ~2 = -3, which takes the reflective path.
    if (mask0 == -12) {
      return TemplateRecommend(
          usedElementId,
          post,
          usedElement,
          hasAiElementTemplate
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      var constructorRef = this.constructorRef
      if (constructorRef == null) {
        // This constructor takes the four values, then the int mask, then the marker. A set bit
        // makes it use that parameter's default.
        constructorRef = TemplateRecommend::class.java.getDeclaredConstructor(
              String::class.java,
              PostModel::class.java,
              PostElement::class.java,
              Boolean::class.javaObjectType,
              Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            .also { this.constructorRef = it }
      }
      // The trailing null fills the marker parameter.
      return constructorRef.newInstance(
          usedElementId,
          post,
          usedElement,
          hasAiElementTemplate,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: TemplateRecommend?) {
    // A null value throws instead of writing JSON null, so nullable values must go through
    // nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("used_element_id")
    nullableStringAdapter.toJson(writer, value_.usedElementId)
    writer.name("post")
    nullablePostModelAdapter.toJson(writer, value_.post)
    // usedElement has no @Json name, so it is written under its property name. fromJson reads it
    // back under that same name.
    writer.name("usedElement")
    nullablePostElementAdapter.toJson(writer, value_.usedElement)
    writer.name("hasAiElementTemplate")
    nullableBooleanAdapter.toJson(writer, value_.hasAiElementTemplate)
    writer.endObject()
  }
}
