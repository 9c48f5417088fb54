/*
 * Reads and writes Template as JSON through Moshi, mapping snake_case keys such as sort_rank and
 * default_selected onto Template's properties. fromJson reads the object once and matches each key
 * by its position in options. It keeps values in locals and clears one bit of mask0 for each
 * nullable key it meets. After the object closes, it calls Template's constructor directly when
 * all eleven nullable keys were present; otherwise it reflects on the defaults constructor and
 * passes mask0, so absent keys take Template's defaults. toJson writes all 21 keys back in a fixed
 * order, and the child adapters and cached constructor are fields reused across calls.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TemplateJsonAdapter(moshi: Moshi) : JsonAdapter<Template>() {
  /**
   * The index of each name here is what selectName returns, so the order must stay in step with
   * the when branches in fromJson and with the mask bits: the key at index n clears bit n, for
   * example placeholder at index 4 clears 0x10 and labels at index 20 clears 0x100000.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uid", "name", "sort_rank",
      "freestyle", "placeholder", "thumbnail_image", "thumbnail_video", "aggregation_page_cover",
      "type", "default_ratio", "ratio_alternatives", "form_schema", "tags", "feature", "online",
      "execute_type", "form_type", "prompt_schema", "cost", "default_selected", "labels")

  /**
   * One adapter serves every non-null String key: uid, name, thumbnail_image, thumbnail_video and
   * type. Non-null is enforced by the null checks in fromJson, not by this adapter.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  /**
   * Used only for sort_rank.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "sortRank")

  /**
   * Shared by freestyle and online; both are required, so a JSON null for either throws in
   * fromJson.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "freestyle")

  /**
   * Shared by the six nullable String keys: placeholder, aggregation_page_cover, default_ratio,
   * execute_type, form_type and prompt_schema.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "placeholder")

  /**
   * Same List<String> type as the labels adapter; ratio_alternatives is required only because
   * fromJson rejects null for it.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "ratioAlternatives")

  private val nullableTemplateFormSchemaAdapter: JsonAdapter<TemplateFormSchema?> = moshi.adapter(TemplateFormSchema::class.java, emptySet(), "formSchema")

  private val listOfTemplateTagAdapter: JsonAdapter<List<TemplateTag>> = moshi.adapter(Types.newParameterizedType(List::class.java, TemplateTag::class.java), emptySet(), "tags")

  private val nullableFeatureAdapter: JsonAdapter<Feature?> = moshi.adapter(Feature::class.java, emptySet(), "feature")

  /**
   * Looked up with the boxed Long class so that cost can be read and written as null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "cost")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isDefaultSelected")

  /**
   * Unlike listOfStringAdapter, its result is stored without a null check, so labels may end up
   * null.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "labels")

  @Volatile
  private var constructorRef: Constructor<Template>? = null

  /**
   * The capacity of 30 equals the length of the result, GeneratedJsonAdapter(Template).
   */
  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Template").append(')') }

  /**
   * Expects the reader at the start of a JSON object and consumes it through its closing brace,
   * returning a new Template or throwing; unknown keys are skipped, not rejected.
   */
  override fun fromJson(reader: JsonReader): Template {
      var uid: String? = null
      var name: String? = null
      var sortRank: Int? = null
      var freestyle: Boolean? = null
      var placeholder: String? = null
      var thumbnailImage: String? = null
      var thumbnailVideo: String? = null
      var aggregationPageCover: String? = null
      var type: String? = null
      var defaultRatio: String? = null
      var ratioAlternatives: List<String>? = null
      var formSchema: TemplateFormSchema? = null
      var tags: List<TemplateTag>? = null
      var feature: Feature? = null
      var online: Boolean? = null
      var executeType: String? = null
      var formType: String? = null
      var promptSchema: String? = null
      var cost: Long? = null
      var isDefaultSelected: Boolean? = null
      var labels: List<String>? = null
      // Every bit starts set, meaning use the default for that constructor parameter; each
      // nullable key that appears clears the bit at its options index.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
          // selectName gives the key's index in options, or -1 for a name not listed. A key that
          // appears twice is read twice, and the later value replaces the earlier one.
          when (reader.selectName(options)) {
              -1 ->
                  {
                      // Unknown name, skip it.
                      reader.skipName()
                      reader.skipValue()
                  }
              0 ->
                  {
                      uid = stringAdapter.fromJson(reader)
                      if (uid == null) {
                          // A required key present as JSON null fails here with its Kotlin and
                          // JSON names; the same key left out entirely fails only after the loop,
                          // via missingProperty.
                          throw Util.unexpectedNull("uid", "uid", reader)
                      }
                  }
              1 ->
                  {
                      name = stringAdapter.fromJson(reader)
                      if (name == null) {
                          throw Util.unexpectedNull("name", "name", reader)
                      }
                  }
              2 ->
                  {
                      sortRank = intAdapter.fromJson(reader)
                      if (sortRank == null) {
                          throw Util.unexpectedNull("sortRank", "sort_rank", reader)
                      }
                  }
              3 ->
                  {
                      freestyle = booleanAdapter.fromJson(reader)
                      if (freestyle == null) {
                          throw Util.unexpectedNull("freestyle", "freestyle", reader)
                      }
                  }
              4 ->
                  {
                      placeholder = nullableStringAdapter.fromJson(reader)
                      // The bit is cleared even when the value is JSON null, so an explicit null
                      // replaces Template's default for placeholder, while an absent key keeps the
                      // default. The other nullable branches follow the same rule.
                      mask0 = mask0 and (0x10.inv())
                  }
              5 -> {
                  thumbnailImage = stringAdapter.fromJson(reader)
                  if (thumbnailImage == null) {
                      throw Util.unexpectedNull("thumbnailImage", "thumbnail_image", reader)
                  }
              }
              6 ->
                  {
                      thumbnailVideo = stringAdapter.fromJson(reader)
                      if (thumbnailVideo == null) {
                          throw Util.unexpectedNull("thumbnailVideo", "thumbnail_video", reader)
                      }
                  }
              7 ->
                  {
                      aggregationPageCover = nullableStringAdapter.fromJson(reader)
                      mask0 = mask0 and (0x80.inv())
                  }
              8 ->
                  {
                      type = stringAdapter.fromJson(reader)
                      if (type == null) {
                          throw Util.unexpectedNull("type", "type", reader)
                      }
                  }
              9 ->
                  {
                      defaultRatio = nullableStringAdapter.fromJson(reader)
                      mask0 = mask0 and (0x200.inv())
                  }
              10 ->
                  {
                      ratioAlternatives = listOfStringAdapter.fromJson(reader)
                      if (ratioAlternatives == null) {
                          throw Util.unexpectedNull("ratioAlternatives", "ratio_alternatives",
                              reader)
                      }
                  }
              11 ->
                  {
                      formSchema = nullableTemplateFormSchemaAdapter.fromJson(reader)
                      mask0 = mask0 and (0x800.inv())
                  }
              12 ->
                  {
                      tags = listOfTemplateTagAdapter.fromJson(reader)
                      if (tags == null) {
                          throw Util.unexpectedNull("tags", "tags", reader)
                      }
                  }
              13 ->
                  {
                      feature = nullableFeatureAdapter.fromJson(reader)
                      mask0 = mask0 and (0x2000.inv())
                  }
              14 ->
                  {
                      online = booleanAdapter.fromJson(reader)
                      if (online == null) {
                          throw Util.unexpectedNull("online", "online", reader)
                      }
                  }
              15 ->
                  {
                      executeType = nullableStringAdapter.fromJson(reader)
                      mask0 = mask0 and (0x8000.inv())
                  }
              16 ->
                  {
                      formType = nullableStringAdapter.fromJson(reader)
                      mask0 = mask0 and (0x10000.inv())
                  }
              17 ->
                  {
                      promptSchema = nullableStringAdapter.fromJson(reader)
                      mask0 = mask0 and (0x20000.inv())
                  }
              18 ->
                  {
                      cost = nullableLongAdapter.fromJson(reader)
                      mask0 = mask0 and (0x40000.inv())
                  }
              19 ->
                  {
                      isDefaultSelected = nullableBooleanAdapter.fromJson(reader)
                      mask0 = mask0 and (0x80000.inv())
                  }
              20 ->
                  {
                      // labels is the last key, index 20, so its bit 0x100000 is the highest one
                      // fromJson clears.
                      labels = nullableListOfStringAdapter.fromJson(reader)
                      mask0 = mask0 and (0x100000.inv())
                  }
          }
      }
      // Closing the object before building the Template leaves the reader past this value, so an
      // enclosing read can go on to its next key.
      reader.endObject()
      // The eleven nullable keys own bits 0x10, 0x80, 0x200, 0x800, 0x2000, 0x8000, 0x10000,
      // 0x20000, 0x40000, 0x80000 and 0x100000, which sum to 0x1FAA90; -1 with all of them cleared
      // is ~0x1FAA90, which is -0x1FAA91. So this branch runs only when every nullable key
      // appeared, and any absent one sends the read to the reflective path.
      if (mask0 == -0x1faa91) {
          // All parameters with defaults are set, invoke the constructor directly
          @Suppress("UNCHECKED_CAST")
          return Template(
              uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
              name = name ?: throw Util.missingProperty("name", "name", reader),
              sortRank = sortRank ?: throw Util.missingProperty("sortRank", "sort_rank",
                  reader),
              freestyle = freestyle ?: throw Util.missingProperty("freestyle", "freestyle",
                  reader),
              placeholder = placeholder,
              thumbnailImage = thumbnailImage ?: throw
                  Util.missingProperty("thumbnailImage", "thumbnail_image", reader),
              thumbnailVideo = thumbnailVideo ?: throw
                  Util.missingProperty("thumbnailVideo", "thumbnail_video", reader),
              aggregationPageCover = aggregationPageCover,
              type = type ?: throw Util.missingProperty("type", "type", reader),
              defaultRatio = defaultRatio,
              ratioAlternatives = ratioAlternatives ?: throw
                  Util.missingProperty("ratioAlternatives", "ratio_alternatives", reader),
              formSchema = formSchema,
              tags = tags ?: throw Util.missingProperty("tags", "tags", reader),
              feature = feature,
              online = online ?: throw Util.missingProperty("online", "online", reader),
              executeType = executeType,
              formType = formType,
              promptSchema = promptSchema,
              cost = cost,
              isDefaultSelected = isDefaultSelected,
              labels = labels
          )
      } else {
          // Reflectively invoke the synthetic defaults constructor
          @Suppress("UNCHECKED_CAST")
          val localConstructor: Constructor<Template> = this.constructorRef ?:
              Template::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, String::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              String::class.java, List::class.java, TemplateFormSchema::class.java,
              List::class.java, Feature::class.java, Boolean::class.javaPrimitiveType,
              String::class.java, String::class.java, String::class.java, Long::class.javaObjectType,
              Boolean::class.javaObjectType, List::class.java, List::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
          // Arguments follow the constructor's parameter order. The null after labels fills
          // Template's twenty-second parameter, a List with no JSON key; its bit 0x200000 is never
          // cleared, so the defaults constructor uses its default. For JSON that lacks only cost,
          // mask0 is ~0x1BAA90, that is -0x1BAA91, and cost alone among the read keys falls back
          // to its default.
          return localConstructor.newInstance(
              uid ?: throw Util.missingProperty("uid", "uid", reader),
              name ?: throw Util.missingProperty("name", "name", reader),
              sortRank ?: throw Util.missingProperty("sortRank", "sort_rank", reader),
              freestyle ?: throw Util.missingProperty("freestyle", "freestyle", reader),
              placeholder,
              thumbnailImage ?: throw Util.missingProperty("thumbnailImage", "thumbnail_image",
                  reader),
              thumbnailVideo ?: throw Util.missingProperty("thumbnailVideo", "thumbnail_video",
                  reader),
              aggregationPageCover,
              type ?: throw Util.missingProperty("type", "type", reader),
              defaultRatio,
              ratioAlternatives ?: throw Util.missingProperty("ratioAlternatives",
                  "ratio_alternatives", reader),
              formSchema,
              tags ?: throw Util.missingProperty("tags", "tags", reader),
              feature,
              online ?: throw Util.missingProperty("online", "online", reader),
              executeType,
              formType,
              promptSchema,
              cost,
              isDefaultSelected,
              labels,
              null,
              mask0,
              /* DefaultConstructorMarker */ null
          )
      }
  }

  /**
   * Writes every property under its JSON key in the order of options. A null Template is rejected;
   * wrapping this adapter with nullSafe() handles it instead.
   */
  override fun toJson(writer: JsonWriter, value_: Template?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("uid")
      stringAdapter.toJson(writer, value_.uid)
      writer.name("name")
      stringAdapter.toJson(writer, value_.name)
      writer.name("sort_rank")
      intAdapter.toJson(writer, value_.sortRank)
      writer.name("freestyle")
      booleanAdapter.toJson(writer, value_.freestyle)
      writer.name("placeholder")
      // Nullable properties are always passed on; whether a null one shows up as "placeholder":
      // null or is dropped depends on the writer's serializeNulls setting.
      nullableStringAdapter.toJson(writer, value_.placeholder)
      writer.name("thumbnail_image")
      stringAdapter.toJson(writer, value_.thumbnailImage)
      writer.name("thumbnail_video")
      stringAdapter.toJson(writer, value_.thumbnailVideo)
      writer.name("aggregation_page_cover")
      nullableStringAdapter.toJson(writer, value_.aggregationPageCover)
      writer.name("type")
      stringAdapter.toJson(writer, value_.type)
      writer.name("default_ratio")
      nullableStringAdapter.toJson(writer, value_.defaultRatio)
      writer.name("ratio_alternatives")
      listOfStringAdapter.toJson(writer, value_.ratioAlternatives)
      writer.name("form_schema")
      nullableTemplateFormSchemaAdapter.toJson(writer, value_.formSchema)
      writer.name("tags")
      listOfTemplateTagAdapter.toJson(writer, value_.tags)
      writer.name("feature")
      nullableFeatureAdapter.toJson(writer, value_.feature)
      writer.name("online")
      booleanAdapter.toJson(writer, value_.online)
      writer.name("execute_type")
      nullableStringAdapter.toJson(writer, value_.executeType)
      writer.name("form_type")
      nullableStringAdapter.toJson(writer, value_.formType)
      writer.name("prompt_schema")
      nullableStringAdapter.toJson(writer, value_.promptSchema)
      writer.name("cost")
      nullableLongAdapter.toJson(writer, value_.cost)
      writer.name("default_selected")
      nullableBooleanAdapter.toJson(writer, value_.isDefaultSelected)
      writer.name("labels")
      nullableListOfStringAdapter.toJson(writer, value_.labels)
      writer.endObject()
  }
}
