/*
 * Converts PushPostOrCommentRequest to and from a JSON object with ten snake_case keys, using one
 * Moshi adapter per value type, each created once in the constructor. fromJson accepts keys in any
 * order and records in a bit mask which ones appeared. When every key is present it calls the
 * constructor directly; otherwise it calls a cached reflective constructor that takes the mask, so
 * Kotlin defaults fill the absent parameters. toJson writes all ten keys in the options order. The
 * cached constructor is the only mutable state the adapter shares between calls.
 */
package com.synelor.ducduc.network.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PushPostOrCommentRequestJsonAdapter(moshi: Moshi) : JsonAdapter<PushPostOrCommentRequest>() {
  /**
   * The order of this table is the contract with fromJson: selectName returns the position of a
   * matched key, and position i owns mask bit i, so text is 0x1 and new_player is 0x200.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("text", "parent_id", "version",
      "entry_point_post_id", "carriage_post_id", "elements", "topics", "circle", "number",
      "new_player")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "text")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "version")

  private val nullableMutableListOfPostElementInfoAdapter:
      JsonAdapter<MutableList<PostElementInfo>?> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      PostElementInfo::class.java), emptySet(), "elements")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "topics")

  /**
   * The boxed Integer type lets number be JSON null, unlike version.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "number")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "newPlayer")

  @Volatile
  private var constructorRef: Constructor<PushPostOrCommentRequest>? = null

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("PushPostOrCommentRequest").append(')') }

  override fun fromJson(reader: JsonReader): PushPostOrCommentRequest {
    var text: String? = null
    var parentId: String? = null
    var version: Int = 0
    var entryPostId: String? = null
    var carriagePostId: String? = null
    var elements: MutableList<PostElementInfo>? = null
    var topics: List<String>? = null
    var circleId: String? = null
    var number: Int? = null
    var newPlayer: Boolean? = null
    // All bits start set. Each recognised key clears its bit, so a cleared bit means the key was
    // present, even if its value was null, and a set bit means the default applies.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for a name that is not in options. A repeated key is read again, and
      // the later value overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> {
          text = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x000001.inv()
        }
        1 -> {
          parentId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x000002.inv()
        }
        2 -> {
          // version is a primitive, so a JSON null is rejected here. An absent key just leaves 0
          // in the local and bit 0x4 set.
          version = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version",
              reader)
          mask0 = mask0 and 0x000004.inv()
        }
        3 -> {
          entryPostId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x000008.inv()
        }
        4 -> {
          // The wire key carriage_post_id is held here as carriagePostId and becomes the
          // entryCommentId constructor argument below.
          carriagePostId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x000010.inv()
        }
        5 -> {
          elements = nullableMutableListOfPostElementInfoAdapter.fromJson(reader)
          mask0 = mask0 and 0x000020.inv()
        }
        6 -> {
          topics = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x000040.inv()
        }
        7 -> {
          circleId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x000080.inv()
        }
        8 -> {
          number = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0x000100.inv()
        }
        9 -> {
            newPlayer = nullableBooleanAdapter.fromJson(reader)
            mask0 = mask0 and 0x000200.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value drops the whole unknown member, so the loop
          // resumes at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0x3ff covers bits 0 through 9, so this test holds only when all ten keys appeared. For
    // example, a body with only text and version leaves mask0 = ~0x5, so it takes the reflective
    // branch.
    if (mask0 == 0x0003ff.inv()) {
      return PushPostOrCommentRequest(
          text = text,
          parentId = parentId,
          version = version,
          entryPostId = entryPostId,
          entryCommentId = carriagePostId,
          elements = elements,
          topics = topics,
          circleId = circleId,
          number = number,
          newPlayer = newPlayer
      )
    } else {
      @Suppress("UNCHECKED_CAST") val localConstructor = this.constructorRef ?:
          PushPostOrCommentRequest::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java,
          MutableList::class.java, List::class.java, String::class.java, Int::class.javaObjectType,
          Boolean::class.javaObjectType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      // Each set bit in mask0 makes the constructor ignore the value passed here and use that
      // parameter's default, so a placeholder 0 or null for a missing key is replaced. The
      // trailing null fills the marker slot.
      return localConstructor.newInstance(
          text,              // 0
          parentId,          // 1
          version,           // 2
          entryPostId,       // 3
          carriagePostId,    // 4
          elements,          // 5
          topics,            // 6
          circleId,          // 7
          number,            // 8
          newPlayer,         // 9
          mask0,             // 10
          null               // 11
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: PushPostOrCommentRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("text")
    nullableStringAdapter.toJson(writer, value.text)
    writer.name("parent_id")
    nullableStringAdapter.toJson(writer, value.parentId)
    writer.name("version")
    intAdapter.toJson(writer, value.version)
    writer.name("entry_point_post_id")
    nullableStringAdapter.toJson(writer, value.entryPostId)
    writer.name("carriage_post_id")
    nullableStringAdapter.toJson(writer, value.entryCommentId)
    writer.name("elements")
    // toMutableList copies elements into a fresh MutableList to match the adapter's declared type;
    // a null list stays null.
    nullableMutableListOfPostElementInfoAdapter.toJson(writer, value.elements?.toMutableList())
    writer.name("topics")
    nullableListOfStringAdapter.toJson(writer, value.topics)
    writer.name("circle")
    nullableStringAdapter.toJson(writer, value.circleId)
    writer.name("number")
    nullableIntAdapter.toJson(writer, value.number)
    writer.name("new_player")
    nullableBooleanAdapter.toJson(writer, value.newPlayer)
    writer.endObject()
  }
}
