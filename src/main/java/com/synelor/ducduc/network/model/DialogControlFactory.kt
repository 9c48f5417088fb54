/*
 * Decodes dialog-control items with Moshi by their code label. Four labels map to their own
 * subclasses. Every other label goes to a fallback adapter that reads the item as a generic JSON
 * value and builds an UnknownControl from it. Writing reverses this, emitting the header fields
 * and content as one object.
 */
package com.synelor.ducduc.network.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

/**
 * 弹窗控制数据按 "code" 选择子类型。其他 code（如 new_player_guide）解析为 UnknownControl，
 * 并保留 code、uid、priority、period，调用方据 code 分发。
 */
val DialogControlFactory: PolymorphicJsonAdapterFactory<BaseDialogControlData> =
    PolymorphicJsonAdapterFactory.of(BaseDialogControlData::class.java, "code")
        .withSubtype(SystemMessageControl::class.java, "system")
        .withSubtype(DailyCheckinControl::class.java, "daily_checkin")
        .withSubtype(VersionUpdateControl::class.java, "version_update")
        .withSubtype(ProfileEditControl::class.java, "profile_edit")
        .withFallbackJsonAdapter(UnknownControlAdapter)

private object UnknownControlAdapter : JsonAdapter<Any>() {
    override fun fromJson(reader: JsonReader): Any {
        // An item that isn't a JSON object becomes an empty map, so every field of the result is
        // null.
        val map = reader.readJsonValue() as? Map<*, *> ?: emptyMap<String, Any?>()
        return UnknownControl(content = map["content"]).apply {
            code = map["code"] as? String
            uid = map["uid"] as? String
            // Moshi's generic reader yields numbers as Double, so priority 3 arrives as 3.0 and
            // toInt() makes it 3.
            priority = (map["priority"] as? Number)?.toInt()
            period = map["period"] as? String
        }
    }

    override fun toJson(writer: JsonWriter, value: Any?) {
        val control = value as? UnknownControl
        if (control == null) {
            writer.nullValue()
            return
        }
        writer.jsonValue(
            mapOf(
                "code" to control.code,
                "uid" to control.uid,
                "priority" to control.priority,
                "period" to control.period,
                "content" to control.content,
            )
        )
    }
}
