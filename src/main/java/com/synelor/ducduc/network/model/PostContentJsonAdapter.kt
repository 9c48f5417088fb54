/*
 * Reads and writes PostContent as a JSON object whose snake_case keys are listed in the options
 * table, handing each value to a Moshi adapter built once per value type in the constructor.
 * fromJson matches each key to an index, stores the decoded value in a local holder and clears
 * that index's bit in an Int mask. Once the object closes, the mask chooses between two
 * constructors: the ordinary one when every key was seen, or Kotlin's defaults-filling
 * constructor, looked up by reflection and cached in constructorRef. toJson walks the properties
 * in the same key order and writes a name for each.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.domain.PromptStruct
import java.lang.reflect.Constructor

class PostContentJsonAdapter(moshi: Moshi) : JsonAdapter<PostContent>() {
    /**
     * Index order here ties the file together: selectName returns a key's position, the when
     * branch with that number stores the value, and bit n of the mask stands for the same field. A
     * new key must take the same index in all three places. The 26 keys already use 26 of the 32
     * bits in the single Int mask.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "image", "text", "parent_image",
        "user_reference_images",
        "user_reference_images_v2",
        "system_reference_images",
        "user_prompt", "manual",
        "template_id", "original_image_path", "artwork_path",
        "graffiti_path", "style_path", "reference_path", "stroke_path",
        "generation_status", "prompt", "num_stroke", "prompt_struct",
        "mode", "background_path", "stroke_mask_path", "seed",
        "images", "related_update_id", "image_metadata"
    )

    /**
     * One adapter instance serves every property of its type: this String adapter handles image,
     * text, prompt, mode and all the path fields, not only image.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "image")
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "userReferenceImages")
    private val nullableListOfUserReferenceImageItemAdapter: JsonAdapter<List<UserReferenceImageItem>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, UserReferenceImageItem::class.java), emptySet(), "userReferenceImagesV2")
    /**
     * Boxed Java types are requested here and for Int and Long below, so a JSON null decodes to
     * Kotlin null instead of failing as a primitive would.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "manual")
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "generationStatus")
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "numStroke")
    private val nullablePromptStructAdapter: JsonAdapter<PromptStruct?> =
        moshi.adapter(PromptStruct::class.java, emptySet(), "promptStruct")
    private val nullableImageMetaAdapter: JsonAdapter<ImageMeta?> =
        moshi.adapter(ImageMeta::class.java, emptySet(), "imageMetadata")

    @Volatile
    private var constructorRef: Constructor<PostContent>? = null

    /**
     * Fixed debugging label; 33 is the exact length of the text.
     */
    override fun toString(): String = buildString(33) { append("GeneratedJsonAdapter(PostContent)") }

    override fun fromJson(reader: JsonReader): PostContent {
        // Capture values during name-based lookup
        data class Result(
            var image: String? = null,
            var text: String? = null,
            var parentImage: String? = null,
            var userRefImages: List<String>? = null,
            var userRefImagesV2: List<UserReferenceImageItem>? = null,
            var systemRefImages: List<String>? = null,
            var userPrompt: String? = null,
            var manual: Boolean? = null,
            var templateId: String? = null,
            var originalImagePath: String? = null,
            var artworkPath: String? = null,
            var graffitiPath: String? = null,
            var stylePath: String? = null,
            var referencePath: String? = null,
            var strokePath: String? = null,
            var generationStatus: Int? = null,
            var prompt: String? = null,
            var numStroke: Long? = null,
            var promptStruct: PromptStruct? = null,
            var mode: String? = null,
            var backgroundPath: String? = null,
            var strokeMaskPath: String? = null,
            var seed: Int? = null,
            var images: List<String>? = null,
            var relatedUpdateId: String? = null,
            var imageMetadata: ImageMeta? = null,
        )
        val r = Result()
        // Bit n stays set while field n is absent, so the constructor default applies to it
        var mask0 = -1
        // beginObject throws unless the next token opens an object, so an array or a bare string
        // is rejected before any field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // Duplicate keys are accepted: the later value overwrites the slot and the bit is
            // cleared again. Unknown keys give -1 and are skipped along with their value, so extra
            // server fields do not fail the parse.
            when (reader.selectName(options)) {
                // Each branch clears one bit. For key 0, mask0 goes from -1 (0xffffffff) to
                // 0xfffffffe. A key that is present with a null value still clears its bit, so
                // null reaches the constructor instead of the default.
                0 -> { r.image = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 0).inv() }
                1 -> { r.text = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 1).inv() }
                2 -> { r.parentImage = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 2).inv() }
                3 -> { r.userRefImages = nullableListOfStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 3).inv() }
                4 -> { r.userRefImagesV2 = nullableListOfUserReferenceImageItemAdapter.fromJson(reader); mask0 = mask0 and (1 shl 4).inv() }
                5 -> { r.systemRefImages = nullableListOfStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 5).inv() }
                6 -> { r.userPrompt = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 6).inv() }
                7 -> { r.manual = nullableBooleanAdapter.fromJson(reader); mask0 = mask0 and (1 shl 7).inv() }
                8 -> { r.templateId = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 8).inv() }
                9 -> { r.originalImagePath = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 9).inv() }
                10 -> { r.artworkPath = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 10).inv() }
                11 -> { r.graffitiPath = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 11).inv() }
                12 -> { r.stylePath = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 12).inv() }
                13 -> { r.referencePath = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 13).inv() }
                14 -> { r.strokePath = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 14).inv() }
                15 -> { r.generationStatus = nullableIntAdapter.fromJson(reader); mask0 = mask0 and (1 shl 15).inv() }
                16 -> { r.prompt = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 16).inv() }
                17 -> { r.numStroke = nullableLongAdapter.fromJson(reader); mask0 = mask0 and (1 shl 17).inv() }
                18 -> { r.promptStruct = nullablePromptStructAdapter.fromJson(reader); mask0 = mask0 and (1 shl 18).inv() }
                19 -> { r.mode = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 19).inv() }
                20 -> { r.backgroundPath = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 20).inv() }
                21 -> { r.strokeMaskPath = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 21).inv() }
                22 -> { r.seed = nullableIntAdapter.fromJson(reader); mask0 = mask0 and (1 shl 22).inv() }
                23 -> { r.images = nullableListOfStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 23).inv() }
                24 -> { r.relatedUpdateId = nullableStringAdapter.fromJson(reader); mask0 = mask0 and (1 shl 24).inv() }
                25 -> { r.imageMetadata = nullableImageMetaAdapter.fromJson(reader); mask0 = mask0 and (1 shl 25).inv() }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // With all 26 keys present, bits 0–25 are cleared and only the six unused top bits remain,
        // giving 0xfc000000. No default is then needed, and the plain constructor runs without
        // reflection.
        if (mask0 == 0xfc000000.toInt()) {
            return PostContent(
                image = r.image,
                text = r.text,
                parentImage = r.parentImage,
                userReferenceImages = r.userRefImages,
                userReferenceImagesV2 = r.userRefImagesV2,
                systemReferenceImages = r.systemRefImages,
                userPrompt = r.userPrompt,
                manual = r.manual,
                templateId = r.templateId,
                originalImagePath = r.originalImagePath,
                artworkPath = r.artworkPath,
                graffitiPath = r.graffitiPath,
                stylePath = r.stylePath,
                referencePath = r.referencePath,
                strokePath = r.strokePath,
                generationStatus = r.generationStatus,
                prompt = r.prompt,
                numStroke = r.numStroke,
                promptStruct = r.promptStruct,
                mode = r.mode,
                backgroundPath = r.backgroundPath,
                strokeMaskPath = r.strokeMaskPath,
                seed = r.seed,
                images = r.images,
                relatedUpdateId = r.relatedUpdateId,
                imageMetadata = r.imageMetadata,
            )
        }
        // The synthetic constructor takes the 26 properties in the same order as the arguments
        // below, then the Int mask and a marker. If PostContent's constructor gains, loses or
        // reorders a parameter, this list must change too, or getDeclaredConstructor throws
        // NoSuchMethodException.
        val localConstructor: Constructor<PostContent> = this.constructorRef
            ?: PostContent::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, List::class.java, List::class.java,
                List::class.java, String::class.java, Boolean::class.javaObjectType, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, Int::class.javaObjectType, String::class.java, Long::class.javaObjectType,
                PromptStruct::class.java, String::class.java, String::class.java, String::class.java,
                Int::class.javaObjectType, List::class.java, String::class.java, ImageMeta::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Example: input {"image":"a","text":"b"} leaves mask0 = 0xfffffffc. The constructor keeps
        // image and text and applies PostContent's defaults to the other 24 positions. The final
        // null fills the marker slot.
        return localConstructor.newInstance(
            r.image,
            r.text,
            r.parentImage,
            r.userRefImages,
            r.userRefImagesV2,
            r.systemRefImages,
            r.userPrompt,
            r.manual,
            r.templateId,
            r.originalImagePath,
            r.artworkPath,
            r.graffitiPath,
            r.stylePath,
            r.referencePath,
            r.strokePath,
            r.generationStatus,
            r.prompt,
            r.numStroke,
            r.promptStruct,
            r.mode,
            r.backgroundPath,
            r.strokeMaskPath,
            r.seed,
            r.images,
            r.relatedUpdateId,
            r.imageMetadata,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: PostContent?) {
        // A null PostContent is refused rather than written as JSON null, so nullable output needs
        // the nullSafe wrapper the message names.
        if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Every property's name is written even when its value is null. Whether that pair appears
        // in the output depends on the writer's serializeNulls setting; when it is off, the
        // pending name is dropped with the null.
        writer.name("image"); nullableStringAdapter.toJson(writer, value.image)
        writer.name("text"); nullableStringAdapter.toJson(writer, value.text)
        writer.name("parent_image"); nullableStringAdapter.toJson(writer, value.parentImage)
        writer.name("user_reference_images"); nullableListOfStringAdapter.toJson(writer, value.userReferenceImages)
        writer.name("user_reference_images_v2"); nullableListOfUserReferenceImageItemAdapter.toJson(writer, value.userReferenceImagesV2)
        writer.name("system_reference_images"); nullableListOfStringAdapter.toJson(writer, value.systemReferenceImages)
        writer.name("user_prompt"); nullableStringAdapter.toJson(writer, value.userPrompt)
        writer.name("manual"); nullableBooleanAdapter.toJson(writer, value.manual)
        writer.name("template_id"); nullableStringAdapter.toJson(writer, value.templateId)
        writer.name("original_image_path"); nullableStringAdapter.toJson(writer, value.originalImagePath)
        writer.name("artwork_path"); nullableStringAdapter.toJson(writer, value.artworkPath)
        writer.name("graffiti_path"); nullableStringAdapter.toJson(writer, value.graffitiPath)
        writer.name("style_path"); nullableStringAdapter.toJson(writer, value.stylePath)
        writer.name("reference_path"); nullableStringAdapter.toJson(writer, value.referencePath)
        writer.name("stroke_path"); nullableStringAdapter.toJson(writer, value.strokePath)
        writer.name("generation_status"); nullableIntAdapter.toJson(writer, value.generationStatus)
        writer.name("prompt"); nullableStringAdapter.toJson(writer, value.prompt)
        writer.name("num_stroke"); nullableLongAdapter.toJson(writer, value.numStroke)
        writer.name("prompt_struct"); nullablePromptStructAdapter.toJson(writer, value.promptStruct)
        writer.name("mode"); nullableStringAdapter.toJson(writer, value.mode)
        writer.name("background_path"); nullableStringAdapter.toJson(writer, value.backgroundPath)
        writer.name("stroke_mask_path"); nullableStringAdapter.toJson(writer, value.strokeMaskPath)
        writer.name("seed"); nullableIntAdapter.toJson(writer, value.seed)
        writer.name("images"); nullableListOfStringAdapter.toJson(writer, value.images)
        writer.name("related_update_id"); nullableStringAdapter.toJson(writer, value.relatedUpdateId)
        writer.name("image_metadata"); nullableImageMetaAdapter.toJson(writer, value.imageMetadata)
        writer.endObject()
    }
}
