/*
 * Builds the app's Moshi configuration in one place. Factories added with add are queried in
 * registration order: the Uri adapter, then the fallback for missing generated adapters, then the
 * polymorphic model factories. KotlinJsonAdapterFactory is added with addLast, so it is queried
 * after every add factory, including any the caller adds later.
 */
package com.synelor.ducduc.ui.utils.creator

import android.net.Uri
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.synelor.ducduc.network.model.DialogControlFactory
import com.synelor.ducduc.network.model.MessageFactory
import com.synelor.ducduc.network.response.UserStarInfoFactory
import com.synelor.ducduc.network.response.searchResultFactory

/**
 * 应用统一的 Moshi 构建入口：注册多态模型的工厂，KotlinJsonAdapterFactory 放在最后兜底
 * （没有生成 adapter 的模型走反射）。调用方可以继续 add 自己的 adapter，它们排在兜底之前。
 */
object MoshiBuilder {
    fun create(): Moshi.Builder = Moshi.Builder()
        .add(Uri::class.java, UriJsonAdapter.nullSafe())
        .add(reflectiveWhenNotGenerated)
        .add(searchResultFactory)
        .add(MessageFactory)
        .add(UserStarInfoFactory)
        .add(DialogControlFactory)
        .addLast(KotlinJsonAdapterFactory())

    private val kotlinFactory = KotlinJsonAdapterFactory()

    /**
     * 标了 @JsonClass(generateAdapter = true) 却没有对应 XxxJsonAdapter 的模型：Moshi 内置工厂会因找不到
     * 生成类而抛错，所以在内置工厂之前改走反射。
     */
    private val reflectiveWhenNotGenerated = JsonAdapter.Factory { type, annotations, moshi ->
        val rawType = Types.getRawType(type)
        val jsonClass = rawType.getAnnotation(JsonClass::class.java)
        // Returning null hands the type to the next factory, so qualified types and classes that
        // do not ask for generated adapters are left alone.
        if (annotations.isNotEmpty() || jsonClass == null || !jsonClass.generateAdapter) {
            return@Factory null
        }
        val generated = try {
            // Follows codegen naming, so Outer$Inner is looked up as Outer_InnerJsonAdapter.
            // Passing false skips class initialization.
            Class.forName(rawType.name.replace('$', '_') + "JsonAdapter", false, rawType.classLoader)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
        if (generated) null else kotlinFactory.create(type, annotations, moshi)
    }

    /** Uri 按字符串读写（本地选图的 Uri 也会随模型一起缓存） */
    private object UriJsonAdapter : JsonAdapter<Uri>() {
        /**
         * nullSafe in create handles JSON null, so this method only sees strings.
         */
        override fun fromJson(reader: JsonReader): Uri? = Uri.parse(reader.nextString())

        override fun toJson(writer: JsonWriter, value: Uri?) {
            writer.value(value?.toString())
        }
    }
}
