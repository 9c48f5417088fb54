/*
 * Converts between a JSON object and JumpTarget, whose six fields are all nullable. fromJson reads
 * keys in any order, hands each value to the adapter for its type and records which keys were seen
 * in a bit mask. After the object closes, the mask decides between the primary constructor and a
 * cached reflective one. toJson writes all six keys in a fixed order through the same adapters.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.model.PostModel
import com.synelor.ducduc.network.model.UserModel
import java.lang.reflect.Constructor

/**
 * ## JumpTarget 的 Moshi 适配器
 *
 * 按 Moshi 生成适配器的方式读写 JumpTarget 的六个可空字段。
 */
class JumpTargetJsonAdapter(moshi: Moshi) : JsonAdapter<JumpTarget>() {

    /**
     * ### `options`：JSON 字段名映射表
     *
     * `selectName(options)` 返回的是字段在 options 列表中的索引位置（0, 1, 2, ...），
     * 便于 `when` 按下标分支：
     *
     * | 索引 | 对应字段 |
     * |------|---------|
     * | 0 | "template" |
     * | 1 | "post" |
     * | 2 | "topic" |
     * | 3 | "user" |
     * | 4 | "circle" |
     * | 5 | "h5" |
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("template", "post", "topic", "user", "circle", "h5")

    /**
     * ### 各字段的适配器：可空类型（`adapter(Type, annotations, name)`）
     *
     * 每个子字段各自的 JsonAdapter，用于后续 fromJson / toJson 时调用。
     * 注意是可空的，因为每个字段都可能为 null。
     *
     * 这些适配器在初始化时取一次，之后在 fromJson/toJson 中反复使用。
     */
    private val nullableTemplateAdapter: JsonAdapter<Template?> =
        moshi.adapter(Template::class.java, emptySet(), "template")
    private val nullablePostModelAdapter: JsonAdapter<PostModel?> =
        moshi.adapter(PostModel::class.java, emptySet(), "post")
    private val nullableTopicModelAdapter: JsonAdapter<TopicModel?> =
        moshi.adapter(TopicModel::class.java, emptySet(), "topic")
    private val nullableUserModelAdapter: JsonAdapter<UserModel?> =
        moshi.adapter(UserModel::class.java, emptySet(), "user")
    private val nullableCircleModelAdapter: JsonAdapter<CircleModel?> =
        moshi.adapter(CircleModel::class.java, emptySet(), "circle")
    private val nullableH5ModelAdapter: JsonAdapter<H5Model?> =
        moshi.adapter(H5Model::class.java, emptySet(), "h5")

    /**
     * ### `constructorRef` — 反射构造器缓存
     *
     * 首次需要时通过反射获取 JumpTarget 的带位掩码构造器后缓存，后续复用。
     * `@Volatile` 保证多线程下写入的值对其他线程可见。
     */
    @Volatile
    private var constructorRef: Constructor<JumpTarget>? = null

    override fun toString(): String = "GeneratedJsonAdapter(JumpTarget)"

    /**
     * ##### 位掩码
     *
     * `mask0` 初始为 -1（所有位为 1），读到第 n 个字段就清除第 n 位。
     * 六个字段都读到时值为 -64，直接调用主构造器；
     * 否则通过带位掩码的构造器创建，让缺失的字段使用默认值。
     */
    override fun fromJson(reader: JsonReader): JumpTarget {
        // Each local starts as null. A null value here cannot tell a missing key from an explicit
        // JSON null, so mask0 tracks which keys were present.
        var template: Template? = null
        var post: PostModel? = null
        var topic: TopicModel? = null
        var user: UserModel? = null
        var circle: CircleModel? = null
        var h5: H5Model? = null
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one. Its bit is cleared a
            // second time, which leaves the mask unchanged.
            when (reader.selectName(options)) {
                -1 -> { reader.skipName(); reader.skipValue() }

                // Bit n matches options index n, so 0xfffffffe clears bit 0 for template. An
                // explicit null still clears the bit, so the field is passed as null rather than
                // getting a default.
                0 -> { template = nullableTemplateAdapter.fromJson(reader); mask0 = mask0 and 0xfffffffe.toInt() }
                1 -> { post = nullablePostModelAdapter.fromJson(reader); mask0 = mask0 and 0xfffffffd.toInt() }
                2 -> { topic = nullableTopicModelAdapter.fromJson(reader); mask0 = mask0 and 0xfffffffb.toInt() }
                3 -> { user = nullableUserModelAdapter.fromJson(reader); mask0 = mask0 and 0xfffffff7.toInt() }
                4 -> { circle = nullableCircleModelAdapter.fromJson(reader); mask0 = mask0 and 0xffffffef.toInt() }
                5 -> { h5 = nullableH5ModelAdapter.fromJson(reader); mask0 = mask0 and 0xffffffdf.toInt() }
            }
        }
        reader.endObject()

        // Example: JSON with only post and user gives -1 with bits 1 and 3 cleared, which is -11.
        // That is not -64, so the reflective path runs, and bits 0, 2, 4 and 5 stay set for
        // template, topic, circle and h5.
        if (mask0 == -64) {
            return JumpTarget(template, post, topic, user, circle, h5)
        }

        // The volatile field is read once into a local. If two threads both find it null, each
        // looks up the constructor and stores it.
        var ref = constructorRef
        if (ref == null) {
            // This looks up Kotlin's synthetic defaults constructor: the six field types, then an
            // int mask, then the marker type.
            ref = JumpTarget::class.java.getDeclaredConstructor(
                Template::class.java, PostModel::class.java, TopicModel::class.java,
                UserModel::class.java, CircleModel::class.java, H5Model::class.java,
                Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        }
        // mask0 fills the int parameter, and null fills the marker parameter.
        return ref.newInstance(template, post, topic, user, circle, h5, mask0, null)
    }

    /**
     * Null fields are still passed to their adapters, so whether their keys appear in the output
     * depends on the writer's null setting.
     */
    override fun toJson(writer: JsonWriter, value_: JumpTarget?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("template")
        nullableTemplateAdapter.toJson(writer, value_.template)
        writer.name("post")
        nullablePostModelAdapter.toJson(writer, value_.post)
        writer.name("topic")
        nullableTopicModelAdapter.toJson(writer, value_.topic)
        writer.name("user")
        nullableUserModelAdapter.toJson(writer, value_.user)
        writer.name("circle")
        nullableCircleModelAdapter.toJson(writer, value_.circle)
        writer.name("h5")
        nullableH5ModelAdapter.toJson(writer, value_.h5)
        writer.endObject()
    }
}
