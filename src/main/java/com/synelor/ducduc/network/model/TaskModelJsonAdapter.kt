/*
 * Converts TaskModel to and from JSON with Moshi, mapping snake_case keys such as cur_progress
 * onto the model's properties. fromJson reads keys in any order into local nullable variables. It
 * throws when one of the seven required fields is null or absent, and it records in a bit mask
 * which of the seven defaulted fields appeared. When all of them appeared, it calls the primary
 * constructor. Otherwise it finds the Kotlin defaults constructor by reflection once, caches it in
 * constructorRef, and passes the mask so that absent fields take their declared defaults. toJson
 * writes every property back under its JSON key.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TaskModelJsonAdapter(moshi: Moshi) : JsonAdapter<TaskModel>() {
    /**
     * Key order here fixes the indices that selectName returns in fromJson, from 0 for id through
     * 13 for max_reward_number, so adding or reordering a key means renumbering the when branches
     * to match.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name",
            "description", "type", "icon", "status", "reward", "finish", "redirect",
            "cur_progress", "max_progress", "show_progress", "reward_count", "max_reward_number")

    /**
     * id is a non-null Int, so it uses the primitive type, while the optional counters get a
     * separate boxed adapter below.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "id")

    /**
     * One non-null String adapter serves name, description, type, icon and status.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "name")

    private val listOfTaskRewardAdapter: JsonAdapter<List<TaskReward>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, TaskReward::class.java),
            emptySet(), "reward")

    /**
     * Shared by finish and show_progress; a JSON null read through it is stored as null rather
     * than raising an error.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
            moshi.adapter(Boolean::class.javaObjectType, emptySet(), "finish")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "redirect")

    /**
     * Shared by the four optional counters: cur_progress, max_progress, reward_count and
     * max_reward_number.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "curProgress")

    @Volatile
    private var constructorRef: Constructor<TaskModel>? = null

    override fun toString(): String {
        return StringBuilder(31).apply {
            append("GeneratedJsonAdapter(").append("TaskModel").append(')')
        }.toString()
    }

    override fun fromJson(reader: JsonReader): TaskModel? {
        reader.beginObject()
        var id: Int? = null
        var name: String? = null
        var description: String? = null
        var type: String? = null
        var icon: String? = null
        var status: String? = null
        var reward: List<TaskReward>? = null
        var finish: Boolean? = null
        var redirect: String? = null
        var curProgress: Int? = null
        var maxProgress: Int? = null
        var showProgress: Boolean? = null
        var rewardCount: Int? = null
        var maxRewardNumber: Int? = null
        // Starts with all bits set. Each optional key that is read clears its own bit, from bit 7
        // for finish through bit 13 for max_reward_number, matching those parameters' positions in
        // the constructor. Example: if only finish is present, -1 and -129 gives -129, with bit 7
        // cleared.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not listed in options are skipped together with their values, including
                    // nested objects or arrays, so unknown fields do not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A required field sent as an explicit null fails here at once; a required
                    // field that is absent is caught only after the loop, by missingProperty.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name",
                            "name", reader)
                }
                2 -> {
                    description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "description", "description", reader)
                }
                3 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                            "type", reader)
                }
                4 -> {
                    icon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icon",
                            "icon", reader)
                }
                5 -> {
                    status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                            "status", reader)
                }
                6 -> {
                    reward = listOfTaskRewardAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("reward", "reward", reader)
                }
                7 -> {
                    finish = nullableBooleanAdapter.fromJson(reader)
                    // -129 is ~128, so this clears bit 7 even when the value read is null; an
                    // explicit null finish therefore stays null instead of becoming the default
                    // false.
                    mask0 = mask0 and -129
                }
                8 -> {
                    redirect = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and -257
                }
                9 -> {
                    curProgress = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and -513
                }
                10 -> {
                    maxProgress = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and -1025
                }
                11 -> {
                    showProgress = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and -2049
                }
                12 -> {
                    rewardCount = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and -4097
                }
                13 -> {
                    maxRewardNumber = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and -8193
                }
            }
        }
        reader.endObject()
        // Every defaulted property was present, so the primary constructor can be used directly
        return if (mask0 == -16257) {
            // -16257 is -1 with bits 7 through 13 cleared (128 + … + 8192 = 16256), so this branch
            // runs only when all seven optional keys were present; required fields still throw
            // missingProperty if they are absent.
            TaskModel(
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    name = name ?: throw Util.missingProperty("name", "name", reader),
                    description = description ?: throw Util.missingProperty("description",
                            "description", reader),
                    type = type ?: throw Util.missingProperty("type", "type", reader),
                    icon = icon ?: throw Util.missingProperty("icon", "icon", reader),
                    status = status ?: throw Util.missingProperty("status", "status", reader),
                    reward = reward ?: throw Util.missingProperty("reward", "reward", reader),
                    finish = finish,
                    redirect = redirect,
                    curProgress = curProgress,
                    maxProgress = maxProgress,
                    showProgress = showProgress,
                    rewardCount = rewardCount,
                    maxRewardNumber = maxRewardNumber
            )
        } else {
            // At least one optional key was missing. The Kotlin-generated constructor takes the
            // fourteen properties plus an Int mask and a DefaultConstructorMarker, and it uses a
            // property's declared default where that property's mask bit is set. Example: if only
            // redirect is absent, mask0 is -16001 with bit 8 still set, so redirect gets its
            // default of null.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<TaskModel> = this.constructorRef ?:
            TaskModel::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, List::class.java, Boolean::class.javaObjectType,
                    String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                    Boolean::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        // Cached so that later decodes skip the reflective lookup.
                        this.constructorRef = it
                    }
            // Arguments follow the declared parameter order, then the mask; the trailing null
            // fills the DefaultConstructorMarker slot.
            localConstructor.newInstance(
                    id ?: throw Util.missingProperty("id", "id", reader),
                    name ?: throw Util.missingProperty("name", "name", reader),
                    description ?: throw Util.missingProperty("description", "description",
                    reader),
                    type ?: throw Util.missingProperty("type", "type", reader),
                    icon ?: throw Util.missingProperty("icon", "icon", reader),
                    status ?: throw Util.missingProperty("status", "status", reader),
                    reward ?: throw Util.missingProperty("reward", "reward", reader),
                    finish,
                    redirect,
                    curProgress,
                    maxProgress,
                    showProgress,
                    rewardCount,
                    maxRewardNumber,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter,
        value_: TaskModel?) {
        // Writing a null TaskModel throws; to write null, callers must wrap this adapter with
        // nullSafe(), as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written under its JSON key in declaration order. Nullable ones are
        // passed to the writer even when they are null, and whether such keys appear in the output
        // depends on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("icon")
        stringAdapter.toJson(writer, value_.icon)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("reward")
        listOfTaskRewardAdapter.toJson(writer, value_.reward)
        writer.name("finish")
        nullableBooleanAdapter.toJson(writer, value_.finish)
        writer.name("redirect")
        nullableStringAdapter.toJson(writer, value_.redirect)
        writer.name("cur_progress")
        nullableIntAdapter.toJson(writer, value_.curProgress)
        writer.name("max_progress")
        nullableIntAdapter.toJson(writer, value_.maxProgress)
        writer.name("show_progress")
        nullableBooleanAdapter.toJson(writer, value_.showProgress)
        writer.name("reward_count")
        nullableIntAdapter.toJson(writer, value_.rewardCount)
        writer.name("max_reward_number")
        nullableIntAdapter.toJson(writer, value_.maxRewardNumber)
        writer.endObject()
    }
}
