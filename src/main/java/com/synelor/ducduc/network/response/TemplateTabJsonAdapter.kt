/*
 * Reads and writes TemplateTab as a JSON object whose four keys are all required. fromJson matches
 * each key to a position in options, decodes it with the Boolean adapter or the shared String
 * adapter, and builds the tab only once the object closes, so key order does not matter. A null
 * value fails as soon as it is read, and an absent key fails at construction. toJson writes the
 * same four keys in a fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TemplateTabJsonAdapter(moshi: Moshi) : JsonAdapter<TemplateTab>() {

    /**
     * Indices 0 to 3 here are the branch numbers in fromJson, so reordering these names means
     * renumbering the when branches.
     */
    private val options = JsonReader.Options.of("default_tab", "code", "pull_type", "label")
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet(), "defaultTab")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "code")

    override fun fromJson(reader: JsonReader): TemplateTab {
        // These locals record which keys were seen: one still null after the loop means its key
        // never appeared.
        var defaultTab: Boolean? = null
        var code: String? = null
        var pullType: String? = null
        var label: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats in the object, it is read again and the last value wins.
            when (reader.selectName(options)) {
                0 -> {
                    defaultTab = booleanAdapter.fromJson(reader)
                    if (defaultTab == null) {
                        throw Util.unexpectedNull("defaultTab", "default_tab", reader)
                    }
                }
                1 -> {
                    code = stringAdapter.fromJson(reader)
                    if (code == null) {
                        throw Util.unexpectedNull("code", "code", reader)
                    }
                }
                2 -> {
                    pullType = stringAdapter.fromJson(reader)
                    if (pullType == null) {
                        throw Util.unexpectedNull("pullType", "pull_type", reader)
                    }
                }
                3 -> {
                    label = stringAdapter.fromJson(reader)
                    if (label == null) {
                        throw Util.unexpectedNull("label", "label", reader)
                    }
                }
                -1 -> {
                    // An unknown key is skipped together with its whole value, including any
                    // nested object.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Any key still missing throws here, and the error names both the property and its JSON
        // key.
        return TemplateTab(
            defaultTab = defaultTab ?: throw Util.missingProperty("defaultTab", "default_tab", reader),
            code = code ?: throw Util.missingProperty("code", "code", reader),
            pullType = pullType ?: throw Util.missingProperty("pullType", "pull_type", reader),
            label = label ?: throw Util.missingProperty("label", "label", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: TemplateTab?) {
        // Writing a null tab throws instead of emitting JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("default_tab")
        booleanAdapter.toJson(writer, value.defaultTab)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("pull_type")
        stringAdapter.toJson(writer, value.pullType)
        writer.name("label")
        stringAdapter.toJson(writer, value.label)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(TemplateTab)"
}
