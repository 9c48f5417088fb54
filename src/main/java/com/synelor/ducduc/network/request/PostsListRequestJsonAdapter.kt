/*
 * Converts PostsListRequest to and from a JSON object with snake_case keys, using one delegate
 * adapter per value type obtained from the Moshi instance. fromJson reads keys in any order into
 * locals by matching them against the options table, and clears one bit of an int mask for each
 * defaulted parameter it reads. When every defaulted parameter was present it calls the primary
 * constructor; otherwise it calls Kotlin's synthetic defaults constructor through reflection,
 * passing the mask so absent parameters take their declared defaults. toJson writes all twenty
 * properties in a fixed order.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PostsListRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PostsListRequest>() {
  /**
   * The position of a key here is the index selectName returns, and it is also the constructor
   * parameter number whose mask bit fromJson clears, so inserting or reordering a key means
   * renumbering the when branches, the mask constants and the constructor argument order together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("feed", "condition", "user_id",
      "parent_id", "family_id", "template_id", "tag", "topic_type", "topic_id", "last_min_id",
      "last_session_id", "page_number", "sort", "mine", "remix", "community", "original",
      "recommend", "current_session_uuid", "api_version")

  /**
   * Shared by the non-null booleans feed, community, original and recommend; fromJson still guards
   * each of them with unexpectedNull.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "feed")

  /**
   * Shared by every nullable string property, so a JSON null for any of them is stored as null
   * rather than rejected.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "condition")

  /**
   * Boxed Long type lets last_min_id hold null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "lastMinId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "pageNumber")

  /**
   * Boxed type, unlike booleanAdapter, so mine and remix can be null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "mine")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "apiVersion")

  /**
   * Synthetic constructor is looked up on first need and then cached; volatile so other threads
   * see the cached value, and a race between threads only repeats the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PostsListRequest>? = null

  /**
   * Capacity 38 is exactly the length of the resulting text.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("PostsListRequest").append(')')
    }

  /**
   * Throws if feed is absent, or if feed, page_number, community, original or recommend holds an
   * explicit JSON null.
   */
  override fun fromJson(reader: JsonReader): PostsListRequest {
    // Nullable only so that an absent required feed can be detected after the loop.
    var feed: Boolean? = null
    var condition: String? = null
    var userId: String? = null
    var parentId: String? = null
    var familyId: String? = null
    var templateId: String? = null
    var tag: String? = null
    var topicType: String? = null
    var topicId: String? = null
    var lastMinId: Long? = null
    var lastSessionId: String? = null
    // Starting values of non-null defaulted parameters only matter when their key was read; when
    // it is absent the mask bit stays set and the defaults constructor substitutes the declared
    // default.
    var pageNumber: Int = 0
    var sort: String? = null
    var mine: Boolean? = null
    var remix: Boolean? = null
    var community: Boolean = false
    var original: Boolean = false
    var recommend: Boolean = false
    var currentSessionUUID: String? = null
    var apiVersion: Int? = null
    // All 32 bits start set; any bit n still set at the end tells the defaults constructor that
    // parameter n was not supplied.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's position in options, or -1 for a name that is not in the
      // table.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys and their values, including nested objects, are consumed and ignored, so
          // extra fields do not fail parsing.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // feed clears no mask bit because it has no default; a JSON null fails here at once,
          // while an absent key fails later when the constructor arguments are built.
          feed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("feed", "feed",
              reader)
        }
        1 -> {
          condition = nullableStringAdapter.fromJson(reader)
          // 0xfffffffd is every bit except bit 1, so -1 becomes 0xfffffffd; each later branch
          // likewise clears the bit equal to its option index.
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          userId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          parentId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          familyId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          templateId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          tag = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          topicType = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          topicId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          lastMinId = nullableLongAdapter.fromJson(reader)
          mask = mask and 0xfffffdff.toInt()
        }
        10 -> {
          lastSessionId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffbff.toInt()
        }
        11 -> {
          // page_number may be omitted, but when present it must not be null.
          pageNumber = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pageNumber",
              "page_number", reader)
          mask = mask and 0xfffff7ff.toInt()
        }
        12 -> {
          sort = nullableStringAdapter.fromJson(reader)
          // sort has no default value, so its mask bit stays set.
        }
        13 -> {
          mine = nullableBooleanAdapter.fromJson(reader)
          mask = mask and 0xffffdfff.toInt()
        }
        14 -> {
          remix = nullableBooleanAdapter.fromJson(reader)
          mask = mask and 0xffffbfff.toInt()
        }
        15 -> {
          community = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("community",
              "community", reader)
          mask = mask and 0xffff7fff.toInt()
        }
        16 -> {
          original = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("original",
              "original", reader)
          mask = mask and 0xfffeffff.toInt()
        }
        17 -> {
          recommend = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("recommend",
              "recommend", reader)
          mask = mask and 0xfffdffff.toInt()
        }
        18 -> {
          currentSessionUUID = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffbffff.toInt()
        }
        19 -> {
          apiVersion = nullableIntAdapter.fromJson(reader)
          mask = mask and 0xfff7ffff.toInt()
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // 0xfff01001 keeps only bit 0 (feed), bit 12 (sort) and the unused bits 20 to 31, so it
    // matches only when all eighteen defaulted keys were read. If only tag is missing, bit 6 stays
    // set, the mask is 0xfff01041 and the reflective path runs.
    if (mask == 0xfff01001.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return PostsListRequest(
        feed = feed ?: throw Util.missingProperty("feed", "feed", reader),
        condition = condition,
        userId = userId,
        parentId = parentId,
        familyId = familyId,
        templateId = templateId,
        tag = tag,
        topicType = topicType,
        topicId = topicId,
        lastMinId = lastMinId,
        lastSessionId = lastSessionId,
        pageNumber = pageNumber,
        sort = sort,
        mine = mine,
        remix = remix,
        community = community,
        original = original,
        recommend = recommend,
        currentSessionUUID = currentSessionUUID,
        apiVersion = apiVersion
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          PostsListRequest::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Long::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
          String::class.java, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaObjectType,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // Caching after the first lookup keeps the reflective search off later calls.
        this.constructorRef = it
      }
      // Arguments follow the constructor's parameter order, then the mask and a null marker; for
      // any parameter whose bit is still set, the value passed here, such as pageNumber 0, is
      // replaced by its declared default.
      return localConstructor.newInstance(
          feed ?: throw Util.missingProperty("feed", "feed", reader),
          condition,
          userId,
          parentId,
          familyId,
          templateId,
          tag,
          topicType,
          topicId,
          lastMinId,
          lastSessionId,
          pageNumber,
          sort,
          mine,
          remix,
          community,
          original,
          recommend,
          currentSessionUUID,
          apiVersion,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Every property is written under its JSON key in options order; null values are handed to the
   * writer, whose serializeNulls setting decides whether they appear in the output.
   */
  override fun toJson(writer: JsonWriter, value: PostsListRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("feed")
    booleanAdapter.toJson(writer, value.feed)
    writer.name("condition")
    nullableStringAdapter.toJson(writer, value.condition)
    writer.name("user_id")
    nullableStringAdapter.toJson(writer, value.userId)
    writer.name("parent_id")
    nullableStringAdapter.toJson(writer, value.parentId)
    writer.name("family_id")
    nullableStringAdapter.toJson(writer, value.familyId)
    writer.name("template_id")
    nullableStringAdapter.toJson(writer, value.templateId)
    writer.name("tag")
    nullableStringAdapter.toJson(writer, value.tag)
    writer.name("topic_type")
    nullableStringAdapter.toJson(writer, value.topicType)
    writer.name("topic_id")
    nullableStringAdapter.toJson(writer, value.topicId)
    writer.name("last_min_id")
    nullableLongAdapter.toJson(writer, value.lastMinId)
    writer.name("last_session_id")
    nullableStringAdapter.toJson(writer, value.lastSessionId)
    writer.name("page_number")
    intAdapter.toJson(writer, value.pageNumber)
    writer.name("sort")
    nullableStringAdapter.toJson(writer, value.sort)
    writer.name("mine")
    nullableBooleanAdapter.toJson(writer, value.mine)
    writer.name("remix")
    nullableBooleanAdapter.toJson(writer, value.remix)
    writer.name("community")
    booleanAdapter.toJson(writer, value.community)
    writer.name("original")
    booleanAdapter.toJson(writer, value.original)
    writer.name("recommend")
    booleanAdapter.toJson(writer, value.recommend)
    writer.name("current_session_uuid")
    nullableStringAdapter.toJson(writer, value.currentSessionUUID)
    writer.name("api_version")
    nullableIntAdapter.toJson(writer, value.apiVersion)
    writer.endObject()
  }
}
