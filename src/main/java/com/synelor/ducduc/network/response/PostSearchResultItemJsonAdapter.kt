/*
 * Converts PostSearchResultItem to and from a JSON object with Moshi: strings for kind and id, a
 * list adapter for highlights and a PostModel adapter for the value under "object". fromJson
 * accepts the keys in any order and skips unknown ones. It fails when kind, id or object is null
 * or absent, while highlights may be either.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.model.PostModel

public class PostSearchResultItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PostSearchResultItem>() {
  /**
   * The index of each name is its case number in fromJson; "object" fills the post property.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("kind", "id", "highlights",
      "object")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "kind")

  private val nullableListOfHighLightItemAdapter: JsonAdapter<List<HighLightItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, HighLightItem::class.java),
      emptySet(), "highlights")

  private val postModelAdapter: JsonAdapter<PostModel> = moshi.adapter(PostModel::class.java,
      emptySet(), "post")

  override fun toString(): String = "GeneratedJsonAdapter(PostSearchResultItem)"

  override fun fromJson(reader: JsonReader): PostSearchResultItem {
    var kind: String? = null
    var id: String? = null
    var highlights: List<HighLightItem>? = null
    var post: PostModel? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> kind = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kind", "kind",
            reader)

        1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        2 -> highlights = nullableListOfHighLightItemAdapter.fromJson(reader)
        // A null "object" value throws here with unexpectedNull, before any missing-key check
        // runs.
        3 -> post = postModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("post", "object",
            reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A required key that never appeared leaves its local null and throws missingProperty here. A
    // missing highlights key passes null, which matches the declared default.
    return PostSearchResultItem(
        kind = kind ?: throw Util.missingProperty("kind", "kind", reader),
        id = id ?: throw Util.missingProperty("id", "id", reader),
        highlights = highlights,
        post = post ?: throw Util.missingProperty("post", "object", reader)
    )
  }

  /**
   * A bare null throws; nullable values need a nullSafe wrapper.
   */
  override fun toJson(writer: JsonWriter, value_: PostSearchResultItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("kind")
    stringAdapter.toJson(writer, value_.kind)
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("highlights")
    nullableListOfHighLightItemAdapter.toJson(writer, value_.highlights)
    writer.name("object")
    postModelAdapter.toJson(writer, value_.post)
    writer.endObject()
  }
}
