/*
 * Reads and writes PostElement as a JSON object through Moshi, handing each value to a per-type
 * adapter obtained from the Moshi instance at construction. fromJson matches keys against a fixed
 * name table, keeps each value in a local and, for the first 22 names, clears one bit of a mask.
 * When the object closes, the mask picks the plain constructor if every bit was cleared, and
 * otherwise a reflectively found constructor that takes the mask and applies defaults for the
 * absent keys. That constructor is cached in a volatile field after its first lookup. The
 * ai_element_template value is assigned after construction, and toJson writes all 23 keys in a
 * fixed order.
 */
package com.synelor.ducduc.network.response

import android.net.Uri
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class PostElementJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PostElement>() {
  /**
   * The position of each name here is the case number returned by selectName in fromJson, and the
   * same position is the mask bit for the first 22 names, so inserting or reordering a name shifts
   * both. Some keys differ from the property they fill: "ai" feeds isAI, "image" feeds imageUrl
   * and "asset_id" feeds sceneId, which is passed as assetId.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ai", "type", "image", "content",
      "image_shape", "content_shape", "materials", "uid", "asset_id", "ratio", "template",
      "localUri", "isLocalElement", "generatedState", "generateType", "generateFailReason",
      "process", "taskId", "isSelectImage", "isPushSuccess", "fromType", "UDID", "ai_element_template")

  /**
   * Shared by "ai" and "isLocalElement"; fromJson turns a JSON null from this adapter into an
   * unexpectedNull error, because both properties are non-null.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isAI")

  /**
   * Shared by the three non-null strings "type", "image" and "content"; a JSON null for any of
   * them is rejected in fromJson.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * Serves both image_shape and content_shape, which are non-null.
   */
  private val shapeAdapter: JsonAdapter<Shape> = moshi.adapter(Shape::class.java, emptySet(),
      "imageShape")

  private val nullableMutableListOfAIMaterialsAdapter: JsonAdapter<MutableList<AIMaterials>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, AIMaterials::class.java),
      emptySet(), "materials")

  /**
   * One instance serves every optional string key, such as uid, asset_id, ratio, generatedState
   * and taskId.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "uid")

  private val nullableTemplateAdapter: JsonAdapter<Template?> = moshi.adapter(Template::class.java,
      emptySet(), "template")

  private val nullableUriAdapter: JsonAdapter<Uri?> = moshi.adapter(Uri::class.java, emptySet(),
      "localUri")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "process")

  /**
   * Uses the boxed Boolean type so a JSON null can come back as null, unlike booleanAdapter above.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isSelectImage")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "UDID")

  private val nullableAiElementTemplateAdapter: JsonAdapter<AiElementTemplate?> =
      moshi.adapter(AiElementTemplate::class.java, emptySet(), "aiElementTemplate")

  /**
   * Holds the defaults-aware constructor once it has been found. Volatile makes a stored value
   * visible to other threads; two threads racing on the first lookup each store an equivalent
   * constructor, and either one works.
   */
  @Volatile
  private var constructorRef: Constructor<PostElement>? = null

  override fun toString(): String = "GeneratedJsonAdapter(PostElement)"

  override fun fromJson(reader: JsonReader): PostElement {
    // The starting values false, 0 and 0L are only placeholders: on the direct path every such
    // local has been overwritten, and on the reflective path the constructor ignores any argument
    // whose mask bit is still set.
    var isAI: Boolean? = false
    var type: String? = null
    var imageUrl: String? = null
    var contentUrl: String? = null
    var imageShape: Shape? = null
    var contentShape: Shape? = null
    var shapeMaterials: MutableList<AIMaterials>? = null
    var uid: String? = null
    var sceneId: String? = null
    var ratio: String? = null
    var template: Template? = null
    var localUri: Uri? = null
    var isLocalElement: Boolean? = false
    var generatedState: String? = null
    var generateType: String? = null
    var generateFailReason: String? = null
    var process: Int? = 0
    var taskId: String? = null
    var isSelectImage: Boolean? = null
    var isPushSuccess: Boolean? = null
    var fromType: String? = null
    var UDID: Long? = 0L
    var aiElementTemplate: AiElementTemplate? = null
    // Each cleared bit marks a property that was read from JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of the key in options, or -1 when the key is not in the
      // table.
      when (reader.selectName(options)) {
        0 -> {
          // A present but null value for a non-null property throws here, naming both the Kotlin
          // property and the JSON key; an absent key is handled instead by the mask.
          isAI = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isAI", "ai",
              reader)
          // Example: starting from -1 (all 32 bits set), reading "ai" clears bit 0 and leaves
          // 0xFFFFFFFE.
          mask0 = mask0 and (1 shl 0).inv()
        }

        1 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          mask0 = mask0 and (1 shl 1).inv()
        }

        2 -> {
          imageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageUrl",
              "image", reader)
          mask0 = mask0 and (1 shl 2).inv()
        }

        3 -> {
          contentUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentUrl",
              "content", reader)
          mask0 = mask0 and (1 shl 3).inv()
        }

        4 -> {
          imageShape = shapeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageShape",
              "image_shape", reader)
          mask0 = mask0 and (1 shl 4).inv()
        }

        5 -> {
          contentShape = shapeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentShape",
              "content_shape", reader)
          mask0 = mask0 and (1 shl 5).inv()
        }

        6 -> {
          // A JSON null is accepted and still clears the bit, so an explicit null replaces
          // whatever default the class declares.
          shapeMaterials = nullableMutableListOfAIMaterialsAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 6).inv()
        }
        7 -> {
          uid = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 7).inv()
        }
        8 -> {
          // The "asset_id" value is kept under the local name sceneId and passed as the assetId
          // argument.
          sceneId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 8).inv()
        }
        9 -> {
          ratio = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 9).inv()
        }
        10 -> {
          template = nullableTemplateAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 10).inv()
        }
        11 -> {
          localUri = nullableUriAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 11).inv()
        }
        12 -> {
          isLocalElement = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("isLocalElement", "isLocalElement", reader)
          mask0 = mask0 and (1 shl 12).inv()
        }

        13 -> {
          generatedState = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 13).inv()
        }
        14 -> {
          generateType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 14).inv()
        }
        15 -> {
          generateFailReason = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 15).inv()
        }
        16 -> {
          // Numbers go through Moshi's Int adapter, so a non-integer or out-of-range value fails
          // here instead of being truncated.
          process = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("process", "process",
              reader)
          mask0 = mask0 and (1 shl 16).inv()
        }

        17 -> {
          taskId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 17).inv()
        }
        18 -> {
          // Like the other optional keys, an explicit null here still clears the bit and overrides
          // the class default.
          isSelectImage = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 18).inv()
        }
        19 -> {
          isPushSuccess = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 19).inv()
        }
        20 -> {
          fromType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (1 shl 20).inv()
        }
        21 -> {
          // UDID is a non-null Long, so a JSON null is rejected just as it is for process.
          UDID = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("UDID", "UDID",
              reader)
          mask0 = mask0 and (1 shl 21).inv()
        }
        // Not a constructor property: set on the element once it is built.
        22 -> aiElementTemplate = nullableAiElementTemplateAdapter.fromJson(reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, nested objects and arrays included, so the loop
          // resumes at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only bits 0 to 21 are ever cleared, so bits 22 to 31 stay set; 0xffc00000 is exactly that
    // pattern, meaning all 22 constructor keys were seen. The non-null casts on this path hold
    // because each of those locals was assigned a value that passed its null check.
    if (mask0 == 0xffc00000.toInt()) {
      // Every property was present, so the primary constructor can be called directly.
      return PostElement(
          isAI = isAI as Boolean,
          type = type as String,
          imageUrl = imageUrl as String,
          contentUrl = contentUrl as String,
          imageShape = imageShape as Shape,
          contentShape = contentShape as Shape,
          materials = shapeMaterials,
          uid = uid,
          assetId = sceneId,
          ratio = ratio,
          template = template,
          localUri = localUri,
          isLocalElement = isLocalElement as Boolean,
          generatedState = generatedState,
          generateType = generateType,
          generateFailReason = generateFailReason,
          process = process as Int,
          taskId = taskId,
          isSelectImage = isSelectImage,
          isPushSuccess = isPushSuccess,
          fromType = fromType,
          UDID = UDID as Long
      ).also { it.aiElementTemplate = aiElementTemplate }
    }
    // Some properties are missing; the synthetic constructor fills in their defaults.
    val localConstructor: Constructor<PostElement> = this.constructorRef
        ?: PostElement::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
            String::class.java, String::class.java, String::class.java, Shape::class.java,
            Shape::class.java, List::class.java, String::class.java, String::class.java,
            String::class.java, Template::class.java, Uri::class.java,
            Boolean::class.javaPrimitiveType, String::class.java, String::class.java,
            String::class.java, Int::class.javaPrimitiveType, String::class.java,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
            Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The lookup just above must list parameter types in the same order as the constructor: List
    // rather than MutableList because the generic type is erased, boxed Boolean for the two
    // nullable flags, then the mask Int and the marker. A mismatch makes getDeclaredConstructor
    // throw. Example: JSON with only "ai" and "type" leaves mask0 = 0xFFFFFFFC, so bits 2 to 21
    // tell the constructor to use the class defaults for imageUrl through UDID.
    return localConstructor.newInstance(
        isAI,
        type,
        imageUrl,
        contentUrl,
        imageShape,
        contentShape,
        shapeMaterials,
        uid,
        sceneId,
        ratio,
        template,
        localUri,
        isLocalElement,
        generatedState,
        generateType,
        generateFailReason,
        process,
        taskId,
        isSelectImage,
        isPushSuccess,
        fromType,
        UDID,
        mask0,
        null
    ).also { it.aiElementTemplate = aiElementTemplate }
  }

  /**
   * Null elements must go through a nullSafe wrapper; a bare null throws here.
   */
  override fun toJson(writer: JsonWriter, value_: PostElement?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as the options table, under the JSON names rather than
    // the property names.
    writer.beginObject()
    writer.name("ai")
    booleanAdapter.toJson(writer, value_.isAI)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("image")
    stringAdapter.toJson(writer, value_.imageUrl)
    writer.name("content")
    stringAdapter.toJson(writer, value_.contentUrl)
    writer.name("image_shape")
    shapeAdapter.toJson(writer, value_.imageShape)
    writer.name("content_shape")
    shapeAdapter.toJson(writer, value_.contentShape)
    writer.name("materials")
    // Optional values are handed to their nullable adapters as they are; whether a null is
    // actually written depends on the writer's null setting.
    nullableMutableListOfAIMaterialsAdapter.toJson(writer, value_.materials)
    writer.name("uid")
    nullableStringAdapter.toJson(writer, value_.uid)
    writer.name("asset_id")
    nullableStringAdapter.toJson(writer, value_.assetId)
    writer.name("ratio")
    nullableStringAdapter.toJson(writer, value_.ratio)
    writer.name("template")
    nullableTemplateAdapter.toJson(writer, value_.template)
    writer.name("localUri")
    nullableUriAdapter.toJson(writer, value_.localUri)
    writer.name("isLocalElement")
    booleanAdapter.toJson(writer, value_.isLocalElement)
    writer.name("generatedState")
    nullableStringAdapter.toJson(writer, value_.generatedState)
    writer.name("generateType")
    nullableStringAdapter.toJson(writer, value_.generateType)
    writer.name("generateFailReason")
    nullableStringAdapter.toJson(writer, value_.generateFailReason)
    writer.name("process")
    intAdapter.toJson(writer, value_.process)
    writer.name("taskId")
    nullableStringAdapter.toJson(writer, value_.taskId)
    writer.name("isSelectImage")
    nullableBooleanAdapter.toJson(writer, value_.isSelectImage)
    writer.name("isPushSuccess")
    nullableBooleanAdapter.toJson(writer, value_.isPushSuccess)
    writer.name("fromType")
    nullableStringAdapter.toJson(writer, value_.fromType)
    writer.name("UDID")
    longAdapter.toJson(writer, value_.UDID)
    writer.name("ai_element_template")
    // Written even though it is not a constructor argument, so case 22 in fromJson can read it
    // back and restore it.
    nullableAiElementTemplateAdapter.toJson(writer, value_.aiElementTemplate)
    writer.endObject()
  }
}
