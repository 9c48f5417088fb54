/*
 * Reads and writes one search-result JSON object with the keys kind, id, highlights and object,
 * and maps object onto the user property of UserSearchResultItem. fromJson accepts the keys in any
 * order and hands each value to a per-type adapter that is fetched from Moshi when the adapter is
 * built. It records in mask0 whether highlights appeared, then builds the result with either the
 * primary constructor or a cached reflective default-argument constructor. toJson writes the same
 * four keys in a fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.model.UserModel
import java.lang.reflect.Constructor

public class UserSearchResultItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserSearchResultItem>() {
  /**
   * Each index here selects a when branch in fromJson: 0 is kind, 1 is id, 2 is highlights and 3
   * is object, and any other key yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("kind", "id", "highlights",
      "object")

  /**
   * Used for both kind and id; because both are non-null, a JSON null for either is rejected right
   * after it is read.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "kind")

  private val nullableListOfHighLightItemAdapter: JsonAdapter<List<HighLightItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, HighLightItem::class.java),
      emptySet(), "highlights")

  private val userModelAdapter: JsonAdapter<UserModel> = moshi.adapter(UserModel::class.java,
      emptySet(), "user")

  /**
   * Set on the first parse that lacks highlights. It is volatile so that other threads see the
   * stored constructor, and two first calls at once only repeat the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<UserSearchResultItem>? = null

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("UserSearchResultItem").append(')') }

  public override fun fromJson(reader: JsonReader): UserSearchResultItem {
    var kind: String? = null
    var id: String? = null
    var highlights: List<HighLightItem>? = null
    var user: UserModel? = null
    // A set bit means that parameter takes its default; only bit 0x4, the third parameter
    // highlights, is ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            kind = stringAdapter.fromJson(reader)
            if (kind == null) {
                throw Util.unexpectedNull("kind", "kind", reader)
            }
        }
        1 -> {
            id = stringAdapter.fromJson(reader)
            if (id == null) {
                throw Util.unexpectedNull("id", "id", reader)
            }
        }
        2 -> {
            highlights = nullableListOfHighLightItemAdapter.fromJson(reader)
            // The bit is cleared even when the value is an explicit null, so a present null is
            // kept rather than replaced by the default.
            mask0 = mask0 and (0x4.inv())
        }
        3 -> {
            user = userModelAdapter.fromJson(reader)
            if (user == null) {
                throw Util.unexpectedNull("user", "object", reader)
            }
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with bit 0x4 cleared is -5, meaning highlights was present. Input that carries only kind,
    // id and object leaves mask0 at -1 and takes the else branch.
    return if (mask0 == -5) {
        UserSearchResultItem(
            kind = kind ?: throw Util.missingProperty("kind", "kind", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            highlights = highlights,
            user = user ?: throw Util.missingProperty("user", "object", reader)
        )
    } else {
        // Defaults are applied by the synthetic constructor, looked up once and cached.
        val localConstructor: Constructor<UserSearchResultItem> = this.constructorRef
            ?: UserSearchResultItem::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, List::class.java, UserModel::class.java, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // mask0 tells this constructor which arguments to replace with defaults, and the trailing
        // null fills the marker parameter.
        localConstructor.newInstance(
            kind ?: throw Util.missingProperty("kind", "kind", reader),
            id ?: throw Util.missingProperty("id", "id", reader),
            highlights,
            user ?: throw Util.missingProperty("user", "object", reader),
            mask0,
            null
        )
    }
  }

  /**
   * highlights is written even when it is null, so whether that pair shows up depends on how the
   * writer handles nulls.
   */
  public override fun toJson(writer: JsonWriter, value_: UserSearchResultItem?) {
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
    userModelAdapter.toJson(writer, value_.user)
    writer.endObject()
  }
}
