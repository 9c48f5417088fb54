/*
 * Converts TopicInfo objects to and from JSON objects for Moshi, using one delegate adapter per
 * property type, each built once from the Moshi instance. fromJson collects values into local
 * variables while walking the object's keys, then builds TopicInfo with named arguments once the
 * object is closed. Ten of the eleven keys are required: an explicit JSON null fails at once with
 * unexpectedNull, and a key that never appeared fails after the object ends with missingProperty.
 * Only theme_config may be null or absent. toJson writes all eleven keys in a fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TopicInfoJsonAdapter(moshi: Moshi) : JsonAdapter<TopicInfo>() {
    /**
     * selectName returns indexes 0 to 10 in this order, and each branch in fromJson matches one of
     * them, so inserting a name in the middle would shift every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("topic_id", "cover",
            "title",
            "kind", "user_participate", "description", "theme_config", "share_config",
            "generate_config", "prerequisites", "creator_name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "topicId")

    /**
     * The primitive boolean type is requested here. A missing user_participate key fails in the
     * final constructor call rather than defaulting to false.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType, emptySet(),
                    "userParticipate")

    private val nullableThemeConfigAdapter: JsonAdapter<ThemeConfig?> =
            moshi.adapter<ThemeConfig?>(ThemeConfig::class.java, emptySet(), "themeConfig")

    private val shareConfigAdapter: JsonAdapter<ShareConfig> =
            moshi.adapter<ShareConfig>(ShareConfig::class.java, emptySet(), "shareConfig")

    private val generateConfigAdapter: JsonAdapter<GenerateConfig> =
            moshi.adapter<GenerateConfig>(GenerateConfig::class.java, emptySet(),
                    "generateConfig")

    /**
     * It is requested as a parameterized MutableList<String> type so that Moshi supplies a
     * collection adapter, which reads each element with its String adapter.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter<List<String>>(Types.newParameterizedType(MutableList::class.java,
                    String::class.java), emptySet(), "prerequisites")

    /**
     * Capacity 31 is the exact length of the result: 21 characters for the prefix, 9 for TopicInfo
     * and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("TopicInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): TopicInfo {
        reader.beginObject()
        // All locals start as null and stay null until their key is read, which is how the final
        // constructor call detects missing keys. A key repeated in the input overwrites the
        // earlier value.
        var topicId: String? = null
        var cover: String? = null
        var title: String? = null
        var kind: String? = null
        var userParticipate: Boolean? = null
        var description: String? = null
        var themeConfig: ThemeConfig? = null
        var shareConfig: ShareConfig? = null
        var generateConfig: GenerateConfig? = null
        var prerequisites: List<String>? = null
        var creatorName: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not in options are skipped together with their whole value, including
                    // nested objects or arrays, so extra fields do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> topicId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("topicId",
                        "topic_id", reader)
                1 -> cover = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cover",
                        "cover", reader)
                2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "title", reader)
                3 -> kind = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kind",
                        "kind", reader)
                4 -> userParticipate = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userParticipate",
                        "user_participate", reader)
                5 -> description = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("description", "description", reader)
                // There is no null check here, so an explicit null for theme_config is stored as
                // it is, the same as leaving the key out.
                6 -> themeConfig = nullableThemeConfigAdapter.fromJson(reader)
                7 -> shareConfig = shareConfigAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("shareConfig", "share_config", reader)
                8 -> generateConfig = generateConfigAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("generateConfig", "generate_config",
                                reader)
                9 -> prerequisites = listOfStringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("prerequisites", "prerequisites", reader)
                10 -> creatorName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("creatorName", "creator_name", reader)
            }
        }
        reader.endObject()
        // Missing-key checks run in the argument order written here, so when several keys are
        // absent the error names topic_id first. themeConfig comes last only as a named argument
        // and needs no check.
        return TopicInfo(
                topicId = topicId ?: throw Util.missingProperty("topicId", "topic_id", reader),
                cover = cover ?: throw Util.missingProperty("cover", "cover", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                kind = kind ?: throw Util.missingProperty("kind", "kind", reader),
                userParticipate = userParticipate ?: throw Util.missingProperty("userParticipate",
                        "user_participate", reader),
                description = description ?: throw Util.missingProperty("description",
                        "description", reader),
                shareConfig = shareConfig ?: throw Util.missingProperty("shareConfig",
                        "share_config", reader),
                generateConfig = generateConfig
                        ?: throw Util.missingProperty("generateConfig", "generate_config",
                                reader),
                prerequisites = prerequisites ?: throw Util.missingProperty("prerequisites",
                        "prerequisites", reader),
                creatorName = creatorName ?: throw Util.missingProperty("creatorName",
                        "creator_name", reader),
                themeConfig = themeConfig
        )
    }

    override fun toJson(writer: JsonWriter, value: TopicInfo?) {
        // Rejects a null value instead of writing JSON null. Callers that need nulls wrap this
        // adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("topic_id")
        stringAdapter.toJson(writer, value.topicId)
        writer.name("cover")
        stringAdapter.toJson(writer, value.cover)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("kind")
        stringAdapter.toJson(writer, value.kind)
        writer.name("user_participate")
        booleanAdapter.toJson(writer, value.userParticipate)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("theme_config")
        nullableThemeConfigAdapter.toJson(writer, value.themeConfig)
        writer.name("share_config")
        shareConfigAdapter.toJson(writer, value.shareConfig)
        writer.name("generate_config")
        generateConfigAdapter.toJson(writer, value.generateConfig)
        writer.name("prerequisites")
        listOfStringAdapter.toJson(writer, value.prerequisites)
        writer.name("creator_name")
        stringAdapter.toJson(writer, value.creatorName)
        writer.endObject()
    }
}
