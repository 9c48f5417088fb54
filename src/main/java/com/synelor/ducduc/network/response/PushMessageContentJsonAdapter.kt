/*
 * Converts push-message payloads between JSON objects and PushMessageContent for Moshi. fromJson
 * takes the object's keys in whatever order they arrive, maps each one to an index through the
 * options table, decodes its value with a per-type delegate adapter, and clears that index's bit
 * in mask0. The final mask picks either the plain constructor or a reflected defaults constructor,
 * which is cached in constructorRef. toJson writes all 17 keys in one fixed order through the same
 * delegates. The delegates are fetched once when the adapter is built, so the cached constructor
 * is the only state shared between calls.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.model.CommentModel
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.TaskGenerateModel
import com.synelor.ducduc.network.model.UserModel
import java.lang.reflect.Constructor

class PushMessageContentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PushMessageContent>() {
    /**
     * A name's position in this list is the index selectName returns, so it drives both the when
     * branches in fromJson and the bit each key clears: "scene", at index 16, clears 0x10000.
     * Inserting or reordering a name shifts every later index and bit.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("task_id", "task",
            "entry_point_post_id", "entry_point_post", "parent_id", "parent", "carriage_post_id",
            "carriage_post", "post_id", "post", "comment_id", "comment", "user_id", "user", "topic",
            "circle", "scene")

    /**
     * This one String delegate decodes all eight String properties, the seven ids and scene,
     * whatever the "taskId" label says. The empty set means no qualifier annotations.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "taskId")

    private val nullableTaskGenerateModelAdapter: JsonAdapter<TaskGenerateModel?> =
        moshi.adapter(TaskGenerateModel::class.java, emptySet(), "task")

    /**
     * Shared by the four PostModel properties: entryPointPost, parentPost, carriagePost and post.
     */
    private val nullablePostModelAdapter: JsonAdapter<PostModel?> = moshi.adapter(PostModel::class.java,
        emptySet(), "entryPointPost")

    private val nullableCommentModelAdapter: JsonAdapter<CommentModel?> =
        moshi.adapter(CommentModel::class.java, emptySet(), "comment")

    private val nullableUserModelAdapter: JsonAdapter<UserModel?> =
        moshi.adapter(UserModel::class.java, emptySet(), "user")

    private val nullableTopicModelAdapter: JsonAdapter<TopicModel?> =
        moshi.adapter(TopicModel::class.java, emptySet(), "topic")

    private val nullableCircleModelAdapter: JsonAdapter<CircleModel?> =
        moshi.adapter(CircleModel::class.java, emptySet(), "circle")

    @Volatile
    private var constructorRef: Constructor<PushMessageContent>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("PushMessageContent").append(')')
    }

    /**
     * Every local starts null, matching the property defaults, and is overwritten only when its
     * key appears. A key that is present with a JSON null still clears its bit, so the property
     * receives null explicitly; since every default is also null, the result is the same. If a key
     * repeats, the later value wins.
     */
    override fun fromJson(reader: JsonReader): PushMessageContent? {
        var taskId: String? = null
        var task: TaskGenerateModel? = null
        var entryPointPostId: String? = null
        var entryPointPost: PostModel? = null
        var parentId: String? = null
        var parentPost: PostModel? = null
        var carriagePostId: String? = null
        var carriagePost: PostModel? = null
        var postId: String? = null
        var post: PostModel? = null
        var commentId: String? = null
        var comment: CommentModel? = null
        var userId: String? = null
        var user: UserModel? = null
        var topic: TopicModel? = null
        var circle: CircleModel? = null
        var scene: String? = null
        // -1 has all 32 bits set. A set bit i means the key at options index i was never read, and
        // bits 17 to 31 are never cleared.
        var mask0 = -1
        // The payload must be a JSON object; any other token makes beginObject throw before a
        // field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Keys not in options are skipped, name and value together, so extra fields
                    // are ignored instead of failing the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    taskId = this.nullableStringAdapter.fromJson(reader)
                    // inv() turns 0x1 into a mask with only bit 0 clear, so and-ing it marks
                    // task_id as read: -1 becomes 0xfffffffe.
                    mask0 = mask0 and (0x1.inv())
                }
                1 -> {
                    task = this.nullableTaskGenerateModelAdapter.fromJson(reader)
                    mask0 = mask0 and (0x2.inv())
                }
                2 -> {
                    entryPointPostId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x4.inv())
                }
                3 -> {
                    entryPointPost = this.nullablePostModelAdapter.fromJson(reader)
                    mask0 = mask0 and (0x8.inv())
                }
                4 -> {
                    parentId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x10.inv())
                }
                5 -> {
                    // The key "parent" fills parentPost, the one property whose name differs from
                    // its key; its bit is 0x20.
                    parentPost = this.nullablePostModelAdapter.fromJson(reader)
                    mask0 = mask0 and (0x20.inv())
                }
                6 -> {
                    carriagePostId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x40.inv())
                }
                7 -> {
                    carriagePost = this.nullablePostModelAdapter.fromJson(reader)
                    mask0 = mask0 and (0x80.inv())
                }
                8 -> {
                    postId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x100.inv())
                }
                9 -> {
                    post = this.nullablePostModelAdapter.fromJson(reader)
                    mask0 = mask0 and (0x200.inv())
                }
                10 -> {
                    commentId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x400.inv())
                }
                11 -> {
                    comment = this.nullableCommentModelAdapter.fromJson(reader)
                    mask0 = mask0 and (0x800.inv())
                }
                12 -> {
                    userId = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (0x1000.inv())
                }
                13 -> {
                    user = this.nullableUserModelAdapter.fromJson(reader)
                    mask0 = mask0 and (0x2000.inv())
                }
                14 -> {
                    topic = this.nullableTopicModelAdapter.fromJson(reader)
                    mask0 = mask0 and (0x4000.inv())
                }
                15 -> {
                    circle = this.nullableCircleModelAdapter.fromJson(reader)
                    mask0 = mask0 and (0x8000.inv())
                }
                16 -> {
                    scene = this.nullableStringAdapter.fromJson(reader)
                    // scene is the last option, so 0x10000 is the highest bit any branch clears.
                    mask0 = mask0 and (0x10000.inv())
                }
            }
        }
        // Consumes the closing brace so the reader sits after this object, letting an enclosing
        // object, such as PushMessageResponse's content, keep being read.
        reader.endObject()
        // 0xfffe0000 is -1 with the low 17 bits cleared, meaning every key was read, so the plain
        // constructor is enough.
        if (mask0 == 0xfffe0000.toInt()) {
            // The arguments follow the declaration order, which matches the options order. Adding
            // a property therefore means changing the options, this call, the reflected parameter
            // list and the newInstance arguments together.
            return PushMessageContent(
                taskId,
                task,
                entryPointPostId,
                entryPointPost,
                parentId,
                parentPost,
                carriagePostId,
                carriagePost,
                postId,
                post,
                commentId,
                comment,
                userId,
                user,
                topic,
                circle,
                scene
            )
        } else {
            // This is Kotlin's defaults constructor: the 17 properties, then the bitmask, then a
            // marker parameter passed as null. Example: if only task_id and post were read, mask0
            // = -1 and not 0x201 = 0xfffffdfe, so the other 13 parameters take their defaults.
            val localConstructor: Constructor<PushMessageContent> = this.constructorRef ?: PushMessageContent::class.java.getDeclaredConstructor(String::class.java,
                TaskGenerateModel::class.java, String::class.java, PostModel::class.java, String::class.java,
                PostModel::class.java, String::class.java, PostModel::class.java, String::class.java, PostModel::class.java,
                String::class.java, CommentModel::class.java, String::class.java, UserModel::class.java, TopicModel::class.java,
                CircleModel::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            // Reflection checks these 19 arguments only at run time, so their count and order must
            // match the getDeclaredConstructor types exactly. A mismatch still compiles but fails
            // on payloads that lack at least one key.
            return localConstructor.newInstance(
                taskId,
                task,
                entryPointPostId,
                entryPointPost,
                parentId,
                parentPost,
                carriagePostId,
                carriagePost,
                postId,
                post,
                commentId,
                comment,
                userId,
                user,
                topic,
                circle,
                scene,
                mask0,
                null
            )
        }
    }

    /**
     * Writes every key in options order and passes null values to the delegates too; whether a
     * null-valued key appears in the output is left to the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: PushMessageContent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("task_id")
        this.nullableStringAdapter.toJson(writer, value_.taskId)
        writer.name("task")
        this.nullableTaskGenerateModelAdapter.toJson(writer, value_.task)
        writer.name("entry_point_post_id")
        this.nullableStringAdapter.toJson(writer, value_.entryPointPostId)
        writer.name("entry_point_post")
        this.nullablePostModelAdapter.toJson(writer, value_.entryPointPost)
        writer.name("parent_id")
        this.nullableStringAdapter.toJson(writer, value_.parentId)
        // Mirrors the read side: parentPost goes out under "parent", so fromJson can read the
        // output back.
        writer.name("parent")
        this.nullablePostModelAdapter.toJson(writer, value_.parentPost)
        writer.name("carriage_post_id")
        this.nullableStringAdapter.toJson(writer, value_.carriagePostId)
        writer.name("carriage_post")
        this.nullablePostModelAdapter.toJson(writer, value_.carriagePost)
        writer.name("post_id")
        this.nullableStringAdapter.toJson(writer, value_.postId)
        writer.name("post")
        this.nullablePostModelAdapter.toJson(writer, value_.post)
        writer.name("comment_id")
        this.nullableStringAdapter.toJson(writer, value_.commentId)
        writer.name("comment")
        this.nullableCommentModelAdapter.toJson(writer, value_.comment)
        writer.name("user_id")
        this.nullableStringAdapter.toJson(writer, value_.userId)
        writer.name("user")
        this.nullableUserModelAdapter.toJson(writer, value_.user)
        writer.name("topic")
        this.nullableTopicModelAdapter.toJson(writer, value_.topic)
        writer.name("circle")
        this.nullableCircleModelAdapter.toJson(writer, value_.circle)
        writer.name("scene")
        this.nullableStringAdapter.toJson(writer, value_.scene)
        writer.endObject()
    }
}
