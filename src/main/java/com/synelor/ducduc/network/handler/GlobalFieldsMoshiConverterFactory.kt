/*
 * Wraps the next Retrofit response body converter: each body is read fully into a string and
 * scanned as a JSON object for top-level task_awards and toast fields. Those fields become
 * SideEffect values posted through GlobalResponseHandler.sendEffect. A fresh body with the same
 * text and content type is then handed to the delegate, which produces the real result. Scan
 * errors are only logged, so the delegate still runs. This factory has to be registered before the
 * converter that does the real decoding, because it looks up the next one.
 */
package com.synelor.ducduc.network.handler

import android.util.Log
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.synelor.ducduc.domain.RewardItem
import com.synelor.ducduc.domain.TaskAwards
import okhttp3.ResponseBody
import okio.Buffer
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type
import java.nio.charset.Charset

/**
 * 使用Moshi提取全局字段的响应体
 *
 * @param moshi moshi
 */
class GlobalFieldsMoshiConverterFactory private constructor(
    private val moshi: Moshi,
) : Converter.Factory() {
    companion object {
        @JvmStatic
        fun create(moshi: Moshi = Moshi.Builder().build()) =
            GlobalFieldsMoshiConverterFactory(moshi)
    }

    /**
     * Accepts every type; nextResponseBodyConverter skips this factory, so the delegate is the
     * first later factory that handles the type, and Retrofit throws if none does.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // 获取下一个响应体转换器
        val delegate = retrofit.nextResponseBodyConverter<Any>(this, type, annotations)

        return object : Converter<ResponseBody, Any> {
            override fun convert(value: ResponseBody): Any {
                val source = value.source()
                // Requesting Long.MAX_VALUE pulls the whole body into the source buffer before
                // copying, because the stream can be read only once.
                source.request(Long.MAX_VALUE)
                val buffer = Buffer().apply {
                    writeAll(source)
                }
                // Keeping the text as a String lets it be used twice: once for this scan and once
                // to rebuild the body at the end.
                val bufferedString = buffer.readString(Charset.defaultCharset())
                val jsonReader = JsonReader.of(Buffer().apply { writeUtf8(bufferedString) })
                try {
                    // If the top level is not an object, for example an array response, this
                    // throws into the catch and only the delegate conversion happens.
                    jsonReader.beginObject()
                    while (jsonReader.hasNext()) {
                        when (jsonReader.nextName()) {
                            "task_awards" -> {
                                // A task_awards that is null or not an object is skipped, and no
                                // event is sent.
                                if (jsonReader.peek() == JsonReader.Token.BEGIN_OBJECT) {
                                    jsonReader.beginObject()
                                    // Missing fields keep these defaults, an empty name and zero
                                    // counts.
                                    var name = ""
                                    var finishCount = 0
                                    var maxRewardNumber = 0
                                    val rewards = mutableListOf<RewardItem>()
                                    while (jsonReader.hasNext()) {
                                        val fieldName = jsonReader.nextName()
                                        when (fieldName) {
                                            "name" -> name = jsonReader.nextString()
                                            "finish_count" -> finishCount = jsonReader.nextInt()
                                            "max_reward_number" -> maxRewardNumber =
                                                jsonReader.nextInt()

                                            "rewards" -> {
                                                jsonReader.beginArray()
                                                while (jsonReader.hasNext()) {
                                                    // Every array element must be an object, or the
                                                    // whole scan aborts into the catch; an element with
                                                    // only number 3 becomes RewardItem(3, "").
                                                    jsonReader.beginObject()
                                                    var number = 0
                                                    var targetType = ""
                                                    while (jsonReader.hasNext()) {
                                                        val elementField = jsonReader.nextName()
                                                        if (elementField == "number") {
                                                            number = jsonReader.nextInt()
                                                        } else if (elementField == "target_type") {
                                                            targetType = jsonReader.nextString()
                                                        } else jsonReader.skipValue()
                                                    }
                                                    jsonReader.endObject()
                                                    rewards.add(RewardItem(number, targetType))
                                                }
                                                jsonReader.endArray()
                                            }

                                            else -> jsonReader.skipValue()
                                        }
                                    }
                                    jsonReader.endObject()
                                    val awards = TaskAwards(
                                        name = name,
                                        finishCount = finishCount,
                                        maxRewardNumber = maxRewardNumber,
                                        rewards = rewards
                                    )
                                    // Emitted as soon as the object closes, before the delegate
                                    // converts the body.
                                    GlobalResponseHandler.sendEffect(SideEffect.TaskAwardsReceived(awards))
                                } else
                                    jsonReader.skipValue()
                            }

                            "toast" -> {
                                // Only a string toast counts; blank strings are dropped and other
                                // value types are skipped.
                                if (jsonReader.peek() == JsonReader.Token.STRING) {
                                    val toast = jsonReader.nextString()
                                    if (toast.isNotBlank())
                                        GlobalResponseHandler.sendEffect(SideEffect.Toast(toast))
                                } else {
                                    jsonReader.skipValue()
                                }
                            }

                            else -> {
                                // 跳过未识别字段
                                jsonReader.skipValue()
                            }
                        }
                    }
                    jsonReader.endObject()
                } catch (e: Exception) {
                    // Malformed JSON and any other failure are logged and swallowed; effects sent
                    // before the failure stay sent.
                    Log.e("GlobalFieldsMoshiConverterFactory", "Exception    $e")
                }
                // 创建新的ResponseBody供Retrofit使用(不可复用原流)
                return ResponseBody.create(value.contentType(), bufferedString).use { body ->
                    delegate.convert(body) as Any
                }
            }
        }
    }
}
