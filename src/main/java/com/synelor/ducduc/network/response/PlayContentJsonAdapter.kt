/*
 * Converts PlayContent objects to and from JSON objects with Moshi. Reading matches each key
 * against a fixed name table, passes the value to a delegate adapter for its type, and keeps the
 * result in a local. After the object closes, it checks that every required field was seen and
 * builds the instance. Only content may be absent: a bitmask records whether it was read, and this
 * picks either the plain constructor or a reflective constructor that fills defaults, whose lookup
 * is cached in a volatile field shared across calls. Writing emits all ten keys in a fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlayContentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PlayContent>() {
  /**
   * The position of each name is the index selectName returns, so this order must stay in step
   * with the when branches in fromJson; the two cover sizes use snake_case keys.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uid", "name", "type",
      "description", "cover", "cover_width", "cover_height", "degree", "content", "style")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  /**
   * One Int delegate serves cover_width, cover_height and degree; the trailing name only labels
   * it.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "coverWidth")

  private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
      Any::class.java), emptySet(), "content")

  private val styleAdapter: JsonAdapter<Style> = moshi.adapter(Style::class.java, emptySet(),
      "style")

  /**
   * Holds the reflective constructor, filled on first use; it is volatile so other threads see it,
   * and a race at worst repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<PlayContent>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("PlayContent").append(')')
  }

  /**
   * Each field is held as a nullable local so an absent key can be detected once the object ends.
   */
  override fun fromJson(reader: JsonReader): PlayContent {
    var uid: String? = null
    var name: String? = null
    var type: String? = null
    var description: String? = null
    var cover: String? = null
    var coverWidth: Int? = null
    var coverHeight: Int? = null
    var degree: Int? = null
    var content: Map<String, Any>? = null
    var style: Style? = null
    reader.beginObject()
    // All bits start set; for the default-argument constructor, a set bit means use the default
    // for that parameter.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for any field throws at once, before the rest of the object is
        // read.
        0 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
            reader)
        2 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        3 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
            "description", reader)
        4 -> cover = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cover", "cover",
            reader)
        5 -> coverWidth = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coverWidth",
            "cover_width", reader)
        6 -> coverHeight = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coverHeight",
            "cover_height", reader)
        7 -> degree = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("degree", "degree",
            reader)
        8 -> {
          content = mapOfStringAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
              "content", reader)
          // Clears bit 8 (value 256), which matches content, the ninth constructor parameter,
          // marking it as supplied.
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> style = styleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("style", "style",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the unknown name and its whole value are skipped so reading resumes at the next
          // key instead of failing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equality holds only when content was read: -1 and 0xfffffeff leaves 0xfffffeff, so the
    // primary constructor receives every value directly.
    if (mask0 == 0xfffffeff.toInt()) {
      return PlayContent(
          uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
          name = name ?: throw Util.missingProperty("name", "name", reader),
          type = type ?: throw Util.missingProperty("type", "type", reader),
          description = description ?: throw Util.missingProperty("description", "description",
              reader),
          cover = cover ?: throw Util.missingProperty("cover", "cover", reader),
          coverWidth = coverWidth ?: throw Util.missingProperty("coverWidth", "cover_width",
              reader),
          coverHeight = coverHeight ?: throw Util.missingProperty("coverHeight", "cover_height",
              reader),
          degree = degree ?: throw Util.missingProperty("degree", "degree", reader),
          content = content as Map<String, Any>,
          style = style ?: throw Util.missingProperty("style", "style", reader)
      )
    } else {
      // Content was absent, so Kotlin's default-argument constructor is looked up; its parameter
      // types must match PlayContent's in order, followed by the Int mask and the marker type, or
      // the lookup throws.
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<PlayContent> = this.constructorRef ?:
          PlayContent::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Map::class.java,
          Style::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // Required fields still throw if missing; content goes in as null and is replaced by its
      // default because bit 8 stays set.
      return localConstructor.newInstance(
          uid ?: throw Util.missingProperty("uid", "uid", reader),
          name ?: throw Util.missingProperty("name", "name", reader),
          type ?: throw Util.missingProperty("type", "type", reader),
          description ?: throw Util.missingProperty("description", "description", reader),
          cover ?: throw Util.missingProperty("cover", "cover", reader),
          coverWidth ?: throw Util.missingProperty("coverWidth", "cover_width", reader),
          coverHeight ?: throw Util.missingProperty("coverHeight", "cover_height", reader),
          degree ?: throw Util.missingProperty("degree", "degree", reader),
          content,
          style ?: throw Util.missingProperty("style", "style", reader),
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: PlayContent?) {
    // Null values are rejected here; callers that need null output must wrap the adapter with
    // nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written, content included, with the same keys the reader expects, so output
    // read back by fromJson takes the primary-constructor path.
    writer.beginObject()
    writer.name("uid")
    stringAdapter.toJson(writer, value_.uid)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("cover")
    stringAdapter.toJson(writer, value_.cover)
    writer.name("cover_width")
    intAdapter.toJson(writer, value_.coverWidth)
    writer.name("cover_height")
    intAdapter.toJson(writer, value_.coverHeight)
    writer.name("degree")
    intAdapter.toJson(writer, value_.degree)
    writer.name("content")
    mapOfStringAnyAdapter.toJson(writer, value_.content)
    writer.name("style")
    styleAdapter.toJson(writer, value_.style)
    writer.endObject()
  }
}
