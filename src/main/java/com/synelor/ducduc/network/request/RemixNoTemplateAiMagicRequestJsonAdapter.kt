/*
 * Converts RemixNoTemplateAiMagicRequest to and from a JSON object with fifteen snake_case keys;
 * keys of the same type share one Moshi adapter. fromJson tracks in a bit mask which optional keys
 * appeared. The required feature and prompt are not tracked; their presence is checked after the
 * loop. With every optional key present it calls the constructor directly; otherwise it passes the
 * mask to a cached reflective constructor so absent parameters take their Kotlin defaults. toJson
 * writes all fifteen keys in the options order.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemixNoTemplateAiMagicRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<RemixNoTemplateAiMagicRequest>() {
  /**
   * Index i is the result of selectName, and each optional key clears mask bit i, so version at
   * index 14 is bit 0x4000. Indices 7 (feature) and 9 (prompt) have no bit.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("entry_point_post_id",
      "related_asset_id", "related_post_id", "related_element_id", "carriage_post_id", "parent_id",
      "template_id", "feature", "ratio", "prompt", "mode", "source", "override_task_id",
      "references", "version")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "entryPointPostId")

  private val remixFeatureAdapter: JsonAdapter<RemixFeature> =
      moshi.adapter(RemixFeature::class.java, emptySet(), "feature")

  /**
   * A non-null String adapter, used only for prompt, which may be neither null nor absent.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "prompt")

  private val nullableListOfFusionReferenceAdapter: JsonAdapter<List<FusionReference>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, FusionReference::class.java),
      emptySet(), "references")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "version")

  @Volatile
  private var constructorRef: Constructor<RemixNoTemplateAiMagicRequest>? = null

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("RemixNoTemplateAiMagicRequest").append(')') }

  override fun fromJson(reader: JsonReader): RemixNoTemplateAiMagicRequest {
    var entryPointPostId: String? = null
    var relatedAssetId: String? = null
    var relatedPostId: String? = null
    var relatedElementId: String? = null
    var carriagePostId: String? = null
    var parentId: String? = null
    var templateId: String? = null
    var feature: RemixFeature? = null
    var ratio: String? = null
    var prompt: String? = null
    var mode: String? = null
    var source: String? = null
    var overrideTaskId: String? = null
    var references: List<FusionReference>? = null
    var version: Int = 0
    // Starts with every bit set. Clearing bit i records that optional key i appeared, even with a
    // null value. Any bits still set later select constructor defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          entryPointPostId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x000001.inv()
        }
        1 -> {
          relatedAssetId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x000002.inv()
        }
        2 -> {
          relatedPostId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x000004.inv()
        }
        3 -> {
          relatedElementId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x000008.inv()
        }
        4 -> {
          carriagePostId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x000010.inv()
        }
        5 -> {
          parentId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x000020.inv()
        }
        6 -> {
          templateId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x000040.inv()
        }
        7 -> {
          // feature clears no bit. A JSON null is rejected here, and an absent key is caught after
          // the loop by missingProperty.
          feature = remixFeatureAdapter.fromJson(reader) ?: throw Util.unexpectedNull("feature",
              "feature", reader)
        }
        8 -> {
          ratio = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x000100.inv()
        }
        // prompt is required like feature, and index 9 owns no bit. Bit 0x200 therefore stays set,
        // and mode at index 10 uses 0x400.
        9 -> prompt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("prompt",
            "prompt", reader)
        10 -> {
          mode = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x000400.inv()
        }
        11 -> {
          source = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x000800.inv()
        }
        12 -> {
          overrideTaskId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x001000.inv()
        }
        13 -> {
          references = nullableListOfFusionReferenceAdapter.fromJson(reader)
          mask0 = mask0 and 0x002000.inv()
        }
        14 -> {
          // version is a primitive Int, so a JSON null is rejected. An absent key leaves 0 here
          // and bit 0x4000 set, so the constructor default applies.
          version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
              reader)
          mask0 = mask0 and 0x004000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0x7d7f is bits 0–6, 8 and 10–14, one for each of the thirteen optional keys. Bits 7 and 9
    // are never cleared, so mask0 equals ~0x7d7f exactly when all thirteen appeared. For example,
    // omitting only ratio leaves 0x100 set and falls through to the reflective branch.
    if (mask0 == 0x007d7f.inv()) {
      // The required values are checked first, feature before prompt, so when both are missing the
      // error names feature.
      return RemixNoTemplateAiMagicRequest(
          feature = feature ?: throw Util.missingProperty("feature", "feature", reader),
          prompt = prompt ?: throw Util.missingProperty("prompt", "prompt", reader),
          entryPointPostId = entryPointPostId,
          relatedAssetId = relatedAssetId,
          relatedPostId = relatedPostId,
          relatedElementId = relatedElementId,
          carriagePostId = carriagePostId,
          parentId = parentId,
          templateId = templateId,
          ratio = ratio,
          mode = mode,
          source = source,
          overrideTaskId = overrideTaskId,
          references = references,
          version = version
      )
    } else {
      // The parameter types follow the fifteen properties in order, then an Int mask and the
      // marker type that Kotlin's default-argument constructor takes.
      @Suppress("UNCHECKED_CAST") val localConstructor = this.constructorRef ?:
          RemixNoTemplateAiMagicRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, RemixFeature::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          List::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Arguments are evaluated in order, so a missing feature or prompt throws before any
      // instance is built. Each set bit in mask0 makes the matching parameter use its default
      // instead of the placeholder passed here, and the trailing null fills the marker slot.
      return localConstructor.newInstance(
          entryPointPostId,  // 0
          relatedAssetId,    // 1
          relatedPostId,     // 2
          relatedElementId,  // 3
          carriagePostId,    // 4
          parentId,          // 5
          templateId,        // 6
          feature ?: throw Util.missingProperty("feature", "feature", reader),// 7
          ratio,             // 8
          prompt ?: throw Util.missingProperty("prompt", "prompt", reader),// 9
          mode,              // 10
          source,            // 11
          overrideTaskId,    // 12
          references,        // 13
          version,           // 14
          mask0,             // 15
          null               // 16
      )
    }
  }

  /**
   * Writes all fifteen keys in the same sequence as the options table. Unlike fromJson, there is
   * no mask here: every property is written whatever its value.
   */
  override fun toJson(writer: JsonWriter, value: RemixNoTemplateAiMagicRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("entry_point_post_id")
    nullableStringAdapter.toJson(writer, value.entryPointPostId)
    writer.name("related_asset_id")
    nullableStringAdapter.toJson(writer, value.relatedAssetId)
    writer.name("related_post_id")
    nullableStringAdapter.toJson(writer, value.relatedPostId)
    writer.name("related_element_id")
    nullableStringAdapter.toJson(writer, value.relatedElementId)
    writer.name("carriage_post_id")
    nullableStringAdapter.toJson(writer, value.carriagePostId)
    writer.name("parent_id")
    nullableStringAdapter.toJson(writer, value.parentId)
    writer.name("template_id")
    nullableStringAdapter.toJson(writer, value.templateId)
    writer.name("feature")
    remixFeatureAdapter.toJson(writer, value.feature)
    writer.name("ratio")
    nullableStringAdapter.toJson(writer, value.ratio)
    writer.name("prompt")
    stringAdapter.toJson(writer, value.prompt)
    writer.name("mode")
    nullableStringAdapter.toJson(writer, value.mode)
    writer.name("source")
    nullableStringAdapter.toJson(writer, value.source)
    writer.name("override_task_id")
    nullableStringAdapter.toJson(writer, value.overrideTaskId)
    writer.name("references")
    nullableListOfFusionReferenceAdapter.toJson(writer, value.references)
    writer.name("version")
    intAdapter.toJson(writer, value.version)
    writer.endObject()
  }
}
