/*
 * Converts PostsWithTemplateRequest to and from JSON for Moshi, mapping eleven snake_case keys to
 * properties through seven delegate adapters. fromJson collects values into locals and clears one
 * mask bit for each defaulted parameter that appears. It then calls either the plain constructor
 * or a cached defaults constructor found by reflection. template_id is the only required key: it
 * is read with a non-null adapter and checked again after the object ends. toJson writes all
 * eleven properties in declaration order.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PostsWithTemplateRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<PostsWithTemplateRequest>() {
  /**
   * 46 is the exact length: 21 for GeneratedJsonAdapter(, 24 for the class name and one for the
   * parenthesis.
   */
  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("PostsWithTemplateRequest").append(')')
  }

  /**
   * Each name's position is its selectName index, so this order must match the case labels 0 to 10
   * in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("references", "prompt", "topic_id",
      "update_id", "template_id", "ratio", "manual", "unique_id", "form_input", "version",
      "related_ids_v2")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "references")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "prompt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "templateId")

  /**
   * Boolean and Int use their boxed Java types so a JSON null can be read into the nullable
   * properties.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter<Boolean?>(Boolean::class.javaObjectType,
      emptySet(), "manual")

  private val nullableMapOfStringConjureFormInputValueItemAdapter:
      JsonAdapter<Map<String, ConjureFormInputValueItem>?> =
      moshi.adapter<Map<String, ConjureFormInputValueItem>?>(Types.newParameterizedType(Map::class.java,
      String::class.java, ConjureFormInputValueItem::class.java), emptySet(), "formInput")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "version")

  /**
   * This adapter is built from the same List<String> type as nullableListOfStringAdapter; the
   * nullable element type exists only on the Kotlin side, since Java types carry no nullability.
   */
  private val nullableListOfNullableStringAdapter: JsonAdapter<List<String?>?> =
      moshi.adapter<List<String?>?>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "relatedIdsV2")

  /**
   * Filled on the first pass through the defaults path; concurrent first calls may each look it
   * up, and any of the equal results can be kept.
   */
  @Volatile
  private var constructorRef: Constructor<PostsWithTemplateRequest>? = null

  public override fun fromJson(reader: JsonReader): PostsWithTemplateRequest {
      var localReferences: List<String>? = null
      var localPrompt: String? = null
      var localTopicId: String? = null
      var localUpdateId: String? = null
      var localTemplateId: String? = null
      var localRatio: String? = null
      var localManual: Boolean? = null
      var localUniqueId: String? = null
      var localFormInput: Map<String, ConjureFormInputValueItem>? = null
      var localVersion: Int? = null
      var localRelatedIdsV2: List<String?>? = null
      // Bit n stands for constructor parameter n and starts set, and a set bit makes the defaults
      // constructor use that parameter's default; template_id, parameter 4, never clears its bit.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
          // Unknown keys are skipped, and a repeated key overwrites the earlier value.
          when (reader.selectName(options)) {
              -1 -> {
                  // Unknown name, skip it.
                  reader.skipName()
                  reader.skipValue()
              }
              0 -> {
                  localReferences = nullableListOfStringAdapter.fromJson(reader)

                  mask0 = mask0 and 0xfffffffe.toInt()
              }
              1 -> {
                  localPrompt = nullableStringAdapter.fromJson(reader)

                  mask0 = mask0 and 0xfffffffd.toInt()
              }
              2 -> {
                  localTopicId = nullableStringAdapter.fromJson(reader)

                  mask0 = mask0 and 0xfffffffb.toInt()
              }
              3 -> {
                  localUpdateId = nullableStringAdapter.fromJson(reader)

                  mask0 = mask0 and 0xfffffff7.toInt()
              }
              4 -> {
                  // A JSON null for template_id throws at once instead of reaching the
                  // missing-property check.
                  localTemplateId = stringAdapter.fromJson(reader) ?: throw
                      Util.unexpectedNull("templateId", "template_id", reader)
              }
              5 -> {
                  localRatio = nullableStringAdapter.fromJson(reader)

                  mask0 = mask0 and 0xffffffdf.toInt()
              }
              6 -> {
                  localManual = nullableBooleanAdapter.fromJson(reader)

                  mask0 = mask0 and 0xffffffbf.toInt()
              }
              7 -> {
                  localUniqueId = nullableStringAdapter.fromJson(reader)

                  mask0 = mask0 and 0xffffff7f.toInt()
              }
              8 -> {
                  localFormInput = nullableMapOfStringConjureFormInputValueItemAdapter.fromJson(reader)

                  mask0 = mask0 and 0xfffffeff.toInt()
              }
              9 -> {
                  localVersion = nullableIntAdapter.fromJson(reader)

                  mask0 = mask0 and 0xfffffdff.toInt()
              }
              10 -> {
                  localRelatedIdsV2 = nullableListOfNullableStringAdapter.fromJson(reader)

                  mask0 = mask0 and 0xfffffbff.toInt()
              }
          }
      }
      reader.endObject()
      // 0xfffff810 leaves only bit 4 and bits 11 and up set, so all ten defaulted parameters
      // arrived. Example: a body with only template_id and prompt gives 0xfffffffd, which differs,
      // so the defaults constructor fills references, topic_id and the rest with their defaults.
      if (mask0 == 0xfffff810.toInt()) {
          // All parameters with defaults are set, invoke the constructor directly
          return PostsWithTemplateRequest(localReferences, localPrompt, localTopicId, localUpdateId,
              localTemplateId ?: throw Util.missingProperty("templateId", "template_id", reader),
              localRatio, localManual, localUniqueId, localFormInput, localVersion, localRelatedIdsV2)
      } else {
          // Reflectively invoke the synthetic defaults constructor
          @Suppress("UNCHECKED_CAST")
          val localConstructor: Constructor<PostsWithTemplateRequest> =
              this.constructorRef ?:
              PostsWithTemplateRequest::class.java.getDeclaredConstructor(List::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, Boolean::class.javaObjectType, String::class.java, Map::class.java,
              Int::class.javaObjectType, List::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
          // The mask is passed as is, and null fills the marker slot.
          return localConstructor.newInstance(localReferences, localPrompt, localTopicId, localUpdateId,
              localTemplateId ?: throw Util.missingProperty("templateId", "template_id", reader),
              localRatio, localManual, localUniqueId, localFormInput, localVersion, localRelatedIdsV2,
              mask0, null)
      }
  }

  public override fun toJson(writer: JsonWriter, value_: PostsWithTemplateRequest?): Unit {
      // Null input is rejected here; wrapping with nullSafe handles nulls before this method is
      // reached.
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      // All eleven keys are written; null values appear or are dropped according to the writer's
      // serializeNulls setting.
      writer.beginObject()
      writer.name("references")
      nullableListOfStringAdapter.toJson(writer, value_.references)
      writer.name("prompt")
      nullableStringAdapter.toJson(writer, value_.prompt)
      writer.name("topic_id")
      nullableStringAdapter.toJson(writer, value_.topicId)
      writer.name("update_id")
      nullableStringAdapter.toJson(writer, value_.updateId)
      writer.name("template_id")
      stringAdapter.toJson(writer, value_.templateId)
      writer.name("ratio")
      nullableStringAdapter.toJson(writer, value_.ratio)
      writer.name("manual")
      nullableBooleanAdapter.toJson(writer, value_.manual)
      writer.name("unique_id")
      nullableStringAdapter.toJson(writer, value_.uniqueId)
      writer.name("form_input")
      nullableMapOfStringConjureFormInputValueItemAdapter.toJson(writer, value_.formInput)
      writer.name("version")
      nullableIntAdapter.toJson(writer, value_.version)
      writer.name("related_ids_v2")
      nullableListOfNullableStringAdapter.toJson(writer, value_.relatedIdsV2)
      writer.endObject()
  }
}
