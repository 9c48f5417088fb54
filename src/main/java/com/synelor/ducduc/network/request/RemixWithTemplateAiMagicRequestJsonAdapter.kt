/*
 * Converts RemixWithTemplateAiMagicRequest to and from JSON objects with snake_case keys using
 * Moshi. Reading matches each key against a fixed options table and stores its value in a local.
 * It also records in a bitmask which optional properties were present; only feature and version
 * reject an explicit null. If every optional key was seen, the primary constructor is called
 * directly. Otherwise a reflected defaults constructor, looked up once and cached, lets Kotlin
 * fill in defaults for the absent properties. Writing emits all fourteen keys in a fixed order.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Generated Moshi adapter for [RemixWithTemplateAiMagicRequest].
 */
public class RemixWithTemplateAiMagicRequestJsonAdapter(moshi: Moshi) :
  JsonAdapter<RemixWithTemplateAiMagicRequest>() {
  /**
   * The position of each name here is the index selectName returns in fromJson, so reordering or
   * inserting names means renumbering the when branches and the mask bits together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("entry_point_post_id",
      "related_asset_id", "related_post_id", "related_element_id", "carriage_post_id", "parent_id",
      "mode", "template_id", "feature", "ratio", "form", "source", "override_task_id", "version")

  /**
   * One nullable string adapter is shared by all eleven string properties.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "entryPointPostId")

  private val remixFeatureAdapter: JsonAdapter<RemixFeature> =
      moshi.adapter(RemixFeature::class.java, emptySet(), "feature")

  private val nullableMapOfStringFusionReferenceAdapter:
      JsonAdapter<Map<String, FusionReference>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      FusionReference::class.java), emptySet(), "form")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "version")

  @Volatile
  private var constructorRef: Constructor<RemixWithTemplateAiMagicRequest>? = null

  public override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("RemixWithTemplateAiMagicRequest").append(')') }

  public override fun fromJson(reader: JsonReader): RemixWithTemplateAiMagicRequest {
    var entryPointPostId: String? = null
    var relatedAssetId: String? = null
    var relatedPostId: String? = null
    var relatedElementId: String? = null
    var carriagePostId: String? = null
    var parentId: String? = null
    var mode: String? = null
    var templateId: String? = null
    var feature: RemixFeature? = null
    var ratio: String? = null
    var form: Map<String, FusionReference>? = null
    var source: String? = null
    var overrideTaskId: String? = null
    // The 0 is only a placeholder: on the direct-constructor path version has always been read,
    // and on the defaults path its still-set mask bit makes the constructor use the class default
    // instead.
    var version: Int? = 0
    // Bit i stands for the key at options index i; all bits start set (-1) and reading a key
    // clears its bit, so a set bit means that property was absent. Bit 8 (feature) is never
    // cleared because feature has no default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          entryPointPostId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          relatedAssetId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          relatedPostId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          relatedElementId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          carriagePostId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (16.inv())
        }
        5 -> {
          parentId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (32.inv())
        }
        6 -> {
          mode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (64.inv())
        }
        7 -> {
          templateId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (128.inv())
        }
        8 -> {
          // feature is required: an explicit JSON null throws here, and an absent key throws
          // missingProperty after the loop; no mask bit is touched.
          feature = remixFeatureAdapter.fromJson(reader) ?: throw Util.unexpectedNull("feature",
              "feature", reader)
        }
        9 -> {
          ratio = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (512.inv())
        }
        10 -> {
          form = nullableMapOfStringFusionReferenceAdapter.fromJson(reader)
          mask0 = mask0 and (1024.inv())
        }
        11 -> {
          source = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (2048.inv())
        }
        12 -> {
          overrideTaskId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4096.inv())
        }
        13 -> {
          version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
              reader)
          mask0 = mask0 and (8192.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are discarded together with their values, so extra fields in the input do
          // not fail parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffc100 has bits 0-7 and 9-13 clear, so equality means all thirteen optional keys
    // appeared. Example: if only version is absent, bit 13 (8192) stays set, the mask is
    // 0xffffe100 and the defaults path is taken.
    if (mask0 == 0xffffc100.toInt()) {
      return RemixWithTemplateAiMagicRequest(
        entryPointPostId = entryPointPostId,
        relatedAssetId = relatedAssetId,
        relatedPostId = relatedPostId,
        relatedElementId = relatedElementId,
        carriagePostId = carriagePostId,
        parentId = parentId,
        mode = mode,
        templateId = templateId,
        feature = feature ?: throw Util.missingProperty("feature", "feature", reader),
        ratio = ratio,
        form = form,
        source = source,
        overrideTaskId = overrideTaskId,
        version = version!!
      )
    } else {
      // The signature lists the fourteen property types, then a second primitive int for the mask
      // and the defaults marker type; the trailing null passed below fills the marker slot.
      @Suppress("UNCHECKED_CAST")
      val localConstructor =
          this.constructorRef ?: RemixWithTemplateAiMagicRequest::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          RemixFeature::class.java, String::class.java, Map::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it
          }
      // Passing mask0 makes the constructor substitute the declared default for every property
      // whose bit is still set, ignoring the placeholder passed in that slot.
      return localConstructor.newInstance(
          entryPointPostId,
          relatedAssetId,
          relatedPostId,
          relatedElementId,
          carriagePostId,
          parentId,
          mode,
          templateId,
          feature ?: throw Util.missingProperty("feature", "feature", reader),
          ratio,
          form,
          source,
          overrideTaskId,
          version,
          mask0,
          null
      )
    }
  }

  /**
   * Every key is named even when its value is null; whether nulls actually appear in the output
   * depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value_: RemixWithTemplateAiMagicRequest?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("entry_point_post_id")
    nullableStringAdapter.toJson(writer, value_.entryPointPostId)
    writer.name("related_asset_id")
    nullableStringAdapter.toJson(writer, value_.relatedAssetId)
    writer.name("related_post_id")
    nullableStringAdapter.toJson(writer, value_.relatedPostId)
    writer.name("related_element_id")
    nullableStringAdapter.toJson(writer, value_.relatedElementId)
    writer.name("carriage_post_id")
    nullableStringAdapter.toJson(writer, value_.carriagePostId)
    writer.name("parent_id")
    nullableStringAdapter.toJson(writer, value_.parentId)
    writer.name("mode")
    nullableStringAdapter.toJson(writer, value_.mode)
    writer.name("template_id")
    nullableStringAdapter.toJson(writer, value_.templateId)
    writer.name("feature")
    remixFeatureAdapter.toJson(writer, value_.feature)
    writer.name("ratio")
    nullableStringAdapter.toJson(writer, value_.ratio)
    writer.name("form")
    nullableMapOfStringFusionReferenceAdapter.toJson(writer, value_.form)
    writer.name("source")
    nullableStringAdapter.toJson(writer, value_.source)
    writer.name("override_task_id")
    nullableStringAdapter.toJson(writer, value_.overrideTaskId)
    writer.name("version")
    intAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
