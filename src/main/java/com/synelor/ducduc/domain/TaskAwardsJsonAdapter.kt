/*
 * Converts TaskAwards to and from a JSON object with four keys. Reading fills local variables that
 * start as null, one per key, and builds the data class after the object closes. Writing emits all
 * four keys in a fixed order. Nested rewards go through a list adapter that the Moshi instance
 * resolves for RewardItem.
 */
package com.synelor.ducduc.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TaskAwardsJsonAdapter(moshi: Moshi) : JsonAdapter<TaskAwards>() {
    /**
     * Positions 0 to 3 match the when branches in fromJson, so reordering these names means
     * reordering those branches too.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("number", "finish_count", "max_reward_number", "rewards")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
        String::class.java, emptySet(), "name"
    )

    /**
     * One adapter serves both integer fields, finish_count and max_reward_number, because they
     * share a type.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(
        Int::class.javaObjectType, emptySet(), "finishCount"
    )

    private val nullableListOfRewardItemAdapter: JsonAdapter<List<RewardItem>?> =
        moshi.adapter<List<RewardItem>?>(
            Types.newParameterizedType(
                List::class.java,
                RewardItem::class.java
            ), emptySet(
            ), "rewards"
        )

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("TaskAwards").append(')')
    }

    override fun fromJson(reader: JsonReader): TaskAwards {

        var name: String? = null
        var finishCount: Int? = null
        var maxRewardNumber: Int? = null
        var rewards: List<RewardItem>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key not in options, and that key's name and whole value,
            // nested objects included, are skipped so the reader stays aligned.
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> finishCount = nullableIntAdapter.fromJson(reader)
                2 -> maxRewardNumber = nullableIntAdapter.fromJson(reader)
                3 -> rewards = nullableListOfRewardItemAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TaskAwards(
            name = name,
            finishCount = finishCount,
            maxRewardNumber = maxRewardNumber,
            rewards = rewards,
        )
    }

    override fun toJson(writer: JsonWriter, value: TaskAwards?) {
        // Writing a null TaskAwards throws, so callers who want JSON null must wrap this adapter
        // with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("number")
        nullableStringAdapter.toJson(writer, value.name)

        writer.name("finish_count")
        nullableIntAdapter.toJson(writer, value.finishCount)

        writer.name("max_reward_number")
        nullableIntAdapter.toJson(writer, value.maxRewardNumber)

        // Whether null fields appear in the output depends on the writer's serializeNulls setting.
        writer.name("rewards")
        nullableListOfRewardItemAdapter.toJson(writer, value.rewards)

        writer.endObject()
    }
}
