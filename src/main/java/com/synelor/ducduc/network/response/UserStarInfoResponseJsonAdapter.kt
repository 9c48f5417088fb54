/*
 * Converts UserStarInfoResponse to and from a JSON object with nine optional keys. fromJson reads
 * the keys in any order and passes each value to an adapter fetched from Moshi when this adapter
 * is built. Each key it sees clears one bit of mask0. Every field is nullable, so no key is
 * required and no null is rejected; the mask only decides whether the primary constructor or a
 * cached reflective default-argument constructor builds the result. toJson writes all nine keys
 * back in declaration order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class UserStarInfoResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UserStarInfoResponse>() {
  /**
   * This order matches both the when branches and the constructor parameters, so the key at index
   * n pairs with mask bit 1 shl n. Keys not listed here make selectName return -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("age", "sobriquet", "level", "name",
      "avatar", "tags", "recommends", "new_player_topic", "new_player_post_text")

  /**
   * This one adapter serves age, sobriquet, level, name, avatar and newPlayerPostText, all plain
   * nullable strings.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "age")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "tags")

  private val nullableListOfRecommendItemAdapter: JsonAdapter<List<RecommendItem>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RecommendItem::class.java),
      emptySet(), "recommends")

  private val nullableTopicModelAdapter: JsonAdapter<TopicModel?> = moshi.adapter(TopicModel::class.java,
      emptySet(), "newPlayerTopic")

  /**
   * Looked up on the first parse that misses at least one key and reused after that. It is
   * volatile so that every thread sees the cached constructor.
   */
  @Volatile
  private var constructorRef: Constructor<UserStarInfoResponse>? = null

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("UserStarInfoResponse").append(')') }

  public override fun fromJson(reader: JsonReader): UserStarInfoResponse {
    var age: String? = null
    var sobriquet: String? = null
    var level: String? = null
    var name: String? = null
    var avatar: String? = null
    var tags: List<String>? = null
    var recommends: List<RecommendItem>? = null
    var newPlayerTopic: TopicModel? = null
    var newPlayerPostText: String? = null
    // Starts with all bits set, so every parameter takes its default until its key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            age = nullableStringAdapter.fromJson(reader)
            // An explicit null still clears the bit. A repeated key overwrites the earlier value
            // and clears the same bit again.
            mask0 = mask0 and (0x1.inv())
        }
        1 -> {
            sobriquet = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (0x2.inv())
        }
        2 -> {
            level = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (0x4.inv())
        }
        3 -> {
            name = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (0x8.inv())
        }
        4 -> {
            avatar = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (0x10.inv())
        }
        5 -> {
            tags = nullableListOfStringAdapter.fromJson(reader)
            mask0 = mask0 and (0x20.inv())
        }
        6 -> {
            recommends = nullableListOfRecommendItemAdapter.fromJson(reader)
            mask0 = mask0 and (0x40.inv())
        }
        7 -> {
            newPlayerTopic = nullableTopicModelAdapter.fromJson(reader)
            mask0 = mask0 and (0x80.inv())
        }
        8 -> {
            newPlayerPostText = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and (0x100.inv())
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing the low nine bits of -1 gives -512, so this branch runs only when all nine keys
    // appeared. For example, if tags is missing, bit 0x20 stays set, mask0 is -480, and the
    // defaults constructor builds the result.
    return if (mask0 == -512) {
        UserStarInfoResponse(
            age = age,
            sobriquet = sobriquet,
            level = level,
            name = name,
            avatar = avatar,
            tags = tags,
            recommends = recommends,
            newPlayerTopic = newPlayerTopic,
            newPlayerPostText = newPlayerPostText
        )
    } else {
        // Defaults are applied by the synthetic constructor, looked up once and cached.
        val localConstructor: Constructor<UserStarInfoResponse> = this.constructorRef
            ?: UserStarInfoResponse::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
            List::class.java, List::class.java, TopicModel::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // mask0 marks which parameters take their default, and the final null fills the marker
        // slot. Because every default in the class is null, both branches produce the same field
        // values.
        localConstructor.newInstance(
            age,
            sobriquet,
            level,
            name,
            avatar,
            tags,
            recommends,
            newPlayerTopic,
            newPlayerPostText,
            mask0, 
            null
        )
    }
  }

  /**
   * A null value is rejected here instead of being written as JSON null. Each field is written
   * through the same adapter that reads it, so field nulls go straight to the writer.
   */
  public override fun toJson(writer: JsonWriter, value_: UserStarInfoResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("age")
    nullableStringAdapter.toJson(writer, value_.age)
    writer.name("sobriquet")
    nullableStringAdapter.toJson(writer, value_.sobriquet)
    writer.name("level")
    nullableStringAdapter.toJson(writer, value_.level)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("avatar")
    nullableStringAdapter.toJson(writer, value_.avatar)
    writer.name("tags")
    nullableListOfStringAdapter.toJson(writer, value_.tags)
    writer.name("recommends")
    nullableListOfRecommendItemAdapter.toJson(writer, value_.recommends)
    writer.name("new_player_topic")
    nullableTopicModelAdapter.toJson(writer, value_.newPlayerTopic)
    writer.name("new_player_post_text")
    nullableStringAdapter.toJson(writer, value_.newPlayerPostText)
    writer.endObject()
  }
}
