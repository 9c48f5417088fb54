/*
 * Converts ArtworkModel to and from JSON objects with snake_case keys, using Moshi. fromJson reads
 * each key into a local variable, matching names by their position in options. It then checks the
 * required values and builds the model in one constructor call. toJson writes all thirty-two keys
 * back in that same fixed order. The child adapters are created once from the Moshi instance and
 * shared by both directions: required keys map to non-null properties and fail the read when
 * absent or null, and the rest come out as null.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class ArtworkModelJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ArtworkModel>() {
  /**
   * The position of each name is the index selectName returns in fromJson, so index 0 is user_id
   * and index 31 is user_avatar_frame. Inserting or reordering a name here shifts every later
   * branch of the when, and those branches would then have to be renumbered. Names are matched
   * exactly, so a key differing only in case counts as unknown.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user_id", "user_name",
      "user_avatar", "work_id", "type", "update_time", "graffiti", "artwork", "title", "mode",
      "album_id", "is_spotlight", "is_nsfw", "description", "num_like", "num_fork", "template_id",
      "prompt", "prompt_ui", "generation_status", "background", "stroke", "reference",
      "style_reference", "height", "width", "seed", "like_detail", "cover_video_path",
      "cover_display_type", "prompt_struct", "user_avatar_frame")

  /**
   * One instance serves every required text key, not only user_id, although it is created under
   * the name userId.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  /**
   * Uses the boxed Int type (javaObjectType) so values can be null; it serves type and
   * template_id, while intAdapter below uses the primitive type for required numbers.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "mode")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "isSpotlight")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "numLike")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java,
      emptySet(), "height")

  /**
   * JSON object names are always strings, so under like_detail a name such as "3" is read by the
   * Int key adapter as the map key 3, and each entry's value goes through Moshi's adapter for
   * LikeDetail.
   */
  private val nullableMapOfIntLikeDetailAdapter: JsonAdapter<Map<Int, LikeDetail>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, Int::class.javaObjectType,
      LikeDetail::class.java), emptySet(), "likeDetail")

  private val nullablePromptStructModelAdapter: JsonAdapter<PromptStructModel?> =
      moshi.adapter(PromptStructModel::class.java, emptySet(), "promptStruct")

  private val nullableUserAvatarFrameAdapter: JsonAdapter<UserAvatarFrame?> =
      moshi.adapter(UserAvatarFrame::class.java, emptySet(), "userAvatarFrame")

  /**
   * Capacity 34 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(", 12
   * for "ArtworkModel" and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ArtworkModel").append(')') }

  /**
   * Reads one JSON object in two phases: the loop only records values in locals, and required keys
   * are checked after endObject, so keys may arrive in any order. If a key repeats, the later
   * value replaces the earlier one, since each branch simply assigns.
   */
  public override fun fromJson(reader: JsonReader): ArtworkModel {
    var userId: String? = null
    var userName: String? = null
    var userAvatar: String? = null
    var workId: String? = null
    var type: Int? = null
    var updateTime: String? = null
    var graffiti: String? = null
    var artwork: String? = null
    var title: String? = null
    var mode: String? = null
    var albumId: String? = null
    var isSpotlight: Boolean? = null
    var isNSFW: Boolean? = null
    var description: String? = null
    var numLike: Int? = null
    var numFork: Int? = null
    var templateId: Int? = null
    var prompt: String? = null
    var promptUi: String? = null
    var generationStatus: Int? = null
    var background: String? = null
    var stroke: String? = null
    var reference: String? = null
    var styleReference: String? = null
    var height: Float? = null
    var width: Float? = null
    var seed: Int? = null
    var likeDetail: Map<Int, LikeDetail>? = null
    var coverVideoPath: String? = null
    var coverDisplayType: String? = null
    var promptStruct: PromptStructModel? = null
    var userAvatarFrame: UserAvatarFrame? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the options index of the current name, or -1 when it is not listed; for
      // {"user_id":"a","foo":1} it yields 0 and then -1.
      when (reader.selectName(options)) {
        // For required keys, a JSON null is rejected at once with a JsonDataException naming both
        // the Kotlin property and the JSON key, instead of leaving the local null and reporting it
        // later as missing.
        0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "user_id",
            reader)
        1 -> userName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userName",
            "user_name", reader)
        2 -> userAvatar = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userAvatar",
            "user_avatar", reader)
        3 -> workId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("workId",
            "work_id", reader)
        // For optional keys, an explicit JSON null and an absent key both end as null, so the
        // built model cannot tell them apart.
        4 -> type = nullableIntAdapter.fromJson(reader)
        5 -> updateTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updateTime",
            "update_time", reader)
        6 -> graffiti = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("graffiti",
            "graffiti", reader)
        7 -> artwork = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("artwork",
            "artwork", reader)
        8 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        9 -> mode = nullableStringAdapter.fromJson(reader)
        10 -> albumId = nullableStringAdapter.fromJson(reader)
        11 -> isSpotlight = nullableBooleanAdapter.fromJson(reader)
        12 -> isNSFW = nullableBooleanAdapter.fromJson(reader)
        13 -> description = nullableStringAdapter.fromJson(reader)
        14 -> numLike = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("numLike",
            "num_like", reader)
        15 -> numFork = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("numFork",
            "num_fork", reader)
        16 -> templateId = nullableIntAdapter.fromJson(reader)
        17 -> prompt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("prompt",
            "prompt", reader)
        18 -> promptUi = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("promptUi",
            "prompt_ui", reader)
        19 -> generationStatus = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("generationStatus", "generation_status", reader)
        20 -> background = nullableStringAdapter.fromJson(reader)
        21 -> stroke = nullableStringAdapter.fromJson(reader)
        22 -> reference = nullableStringAdapter.fromJson(reader)
        23 -> styleReference = nullableStringAdapter.fromJson(reader)
        24 -> height = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
            "height", reader)
        25 -> width = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width",
            reader)
        26 -> seed = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("seed", "seed", reader)
        27 -> likeDetail = nullableMapOfIntLikeDetailAdapter.fromJson(reader)
        28 -> coverVideoPath = nullableStringAdapter.fromJson(reader)
        29 -> coverDisplayType = nullableStringAdapter.fromJson(reader)
        30 -> promptStruct = nullablePromptStructModelAdapter.fromJson(reader)
        31 -> userAvatarFrame = nullableUserAvatarFrameAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be consumed along with the name, or the next selectName would land on
          // this value instead of on the following key.
          reader.skipValue()
        }
      }
    }
    // A missing key can only be known once the whole object has been read, so the closing brace is
    // consumed before any required value is checked.
    reader.endObject()
    // A required local that is still null here means its key never appeared, which
    // Util.missingProperty turns into an exception; optional locals pass straight through.
    // Arguments are evaluated in order, so an object lacking both seed and height fails on height,
    // the earlier of the two.
    return ArtworkModel(
        userId = userId ?: throw Util.missingProperty("userId", "user_id", reader),
        userName = userName ?: throw Util.missingProperty("userName", "user_name", reader),
        userAvatar = userAvatar ?: throw Util.missingProperty("userAvatar", "user_avatar", reader),
        workId = workId ?: throw Util.missingProperty("workId", "work_id", reader),
        type = type,
        updateTime = updateTime ?: throw Util.missingProperty("updateTime", "update_time", reader),
        graffiti = graffiti ?: throw Util.missingProperty("graffiti", "graffiti", reader),
        artwork = artwork ?: throw Util.missingProperty("artwork", "artwork", reader),
        title = title ?: throw Util.missingProperty("title", "title", reader),
        mode = mode,
        albumId = albumId,
        isSpotlight = isSpotlight,
        isNSFW = isNSFW,
        description = description,
        numLike = numLike ?: throw Util.missingProperty("numLike", "num_like", reader),
        numFork = numFork ?: throw Util.missingProperty("numFork", "num_fork", reader),
        templateId = templateId,
        prompt = prompt ?: throw Util.missingProperty("prompt", "prompt", reader),
        promptUi = promptUi ?: throw Util.missingProperty("promptUi", "prompt_ui", reader),
        generationStatus = generationStatus ?: throw Util.missingProperty("generationStatus",
            "generation_status", reader),
        background = background,
        stroke = stroke,
        reference = reference,
        styleReference = styleReference,
        height = height ?: throw Util.missingProperty("height", "height", reader),
        width = width ?: throw Util.missingProperty("width", "width", reader),
        seed = seed ?: throw Util.missingProperty("seed", "seed", reader),
        likeDetail = likeDetail,
        coverVideoPath = coverVideoPath,
        coverDisplayType = coverDisplayType,
        promptStruct = promptStruct,
        userAvatarFrame = userAvatarFrame
    )
  }

  /**
   * Writes each property under its JSON key in the same order as options, through the adapter
   * matching its nullability. Nullable properties that hold null are written as JSON null values,
   * which Moshi's JsonWriter drops together with their name unless serializeNulls is enabled.
   */
  public override fun toJson(writer: JsonWriter, value_: ArtworkModel?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user_id")
    stringAdapter.toJson(writer, value_.userId)
    writer.name("user_name")
    stringAdapter.toJson(writer, value_.userName)
    writer.name("user_avatar")
    stringAdapter.toJson(writer, value_.userAvatar)
    writer.name("work_id")
    stringAdapter.toJson(writer, value_.workId)
    writer.name("type")
    nullableIntAdapter.toJson(writer, value_.type)
    writer.name("update_time")
    stringAdapter.toJson(writer, value_.updateTime)
    writer.name("graffiti")
    stringAdapter.toJson(writer, value_.graffiti)
    writer.name("artwork")
    stringAdapter.toJson(writer, value_.artwork)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("mode")
    nullableStringAdapter.toJson(writer, value_.mode)
    writer.name("album_id")
    nullableStringAdapter.toJson(writer, value_.albumId)
    writer.name("is_spotlight")
    nullableBooleanAdapter.toJson(writer, value_.isSpotlight)
    writer.name("is_nsfw")
    nullableBooleanAdapter.toJson(writer, value_.isNSFW)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("num_like")
    intAdapter.toJson(writer, value_.numLike)
    writer.name("num_fork")
    intAdapter.toJson(writer, value_.numFork)
    writer.name("template_id")
    nullableIntAdapter.toJson(writer, value_.templateId)
    writer.name("prompt")
    stringAdapter.toJson(writer, value_.prompt)
    writer.name("prompt_ui")
    stringAdapter.toJson(writer, value_.promptUi)
    writer.name("generation_status")
    intAdapter.toJson(writer, value_.generationStatus)
    writer.name("background")
    nullableStringAdapter.toJson(writer, value_.background)
    writer.name("stroke")
    nullableStringAdapter.toJson(writer, value_.stroke)
    writer.name("reference")
    nullableStringAdapter.toJson(writer, value_.reference)
    writer.name("style_reference")
    nullableStringAdapter.toJson(writer, value_.styleReference)
    writer.name("height")
    floatAdapter.toJson(writer, value_.height)
    writer.name("width")
    floatAdapter.toJson(writer, value_.width)
    writer.name("seed")
    intAdapter.toJson(writer, value_.seed)
    writer.name("like_detail")
    // Int map keys are written back as JSON names, so the key 3 becomes "3", matching how fromJson
    // reads them.
    nullableMapOfIntLikeDetailAdapter.toJson(writer, value_.likeDetail)
    writer.name("cover_video_path")
    nullableStringAdapter.toJson(writer, value_.coverVideoPath)
    writer.name("cover_display_type")
    nullableStringAdapter.toJson(writer, value_.coverDisplayType)
    writer.name("prompt_struct")
    nullablePromptStructModelAdapter.toJson(writer, value_.promptStruct)
    writer.name("user_avatar_frame")
    nullableUserAvatarFrameAdapter.toJson(writer, value_.userAvatarFrame)
    writer.endObject()
  }
}
