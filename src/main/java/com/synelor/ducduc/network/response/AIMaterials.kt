package com.synelor.ducduc.network.response

import android.net.Uri
import com.squareup.moshi.Json

/**
 * 帖子元素的一项 AI 素材（模板、提示词或一个输入槽位）。JSON 字段之外的几项只在本地编辑时使用，
 * 不参与解析：localUri、编辑状态、槽位显示与 UDID（本地唯一标识，同 PostElement.UDID）。
 */
data class AIMaterials(
    @Json(name = "type") val type: String = "",
    @Json(name = "text") val text: String? = null,
    @Json(name = "image") val imageUrl: String? = null,
    @Json(name = "video") val videoUrl: String? = null,
    @Json(name = "template_id") val templateId: String? = null,
    @Json(name = "input_desc") val inputDesc: String? = null,
    @Json(name = "input_type") val inputType: String? = null,
    @Json(name = "input_type_array") val inputTypeArray: List<String>? = null,
    @Json(name = "input_name") var inputName: String = "",
    @Json(name = "slot_key") val slotKey: String = "",
    @Json(name = "template_key") var templateKey: String? = null,
    @Json(name = "use_airetouch") val useAiretouch: Boolean = false,
    @Transient val localUri: Uri? = null,
    @Transient var isInEditableMode: Boolean = false,
    @Transient var showEditableModeTips: Boolean = false,
    @Transient val showSlot: Boolean = false,
    @Transient var UDID: Long = System.nanoTime(),
) {
    val udid: Long get() = UDID

    /** Other spelling of isInEditableMode used by AIMagicViewModel. */
    var inEditableMode: Boolean
        @JvmName("getInEditableModeAlias") get() = isInEditableMode
        @JvmName("setInEditableModeAlias") set(value) {
            isInEditableMode = value
        }

    /** A material picked from the device, not yet uploaded. */
    @get:JvmName("isLocalMaterial")
    val isLocal: Boolean get() = localUri != null

    fun isLocal(): Boolean = localUri != null

    val isMaterialInEditableMode: Boolean get() = isInEditableMode

    /**
     * The kind of media this material accepts: the input type of an input slot, or the material's
     * own type while it is in editable mode; null when neither applies.
     */
    val materialInputTypeOrNull: String?
        get() = inputType ?: if (isInEditableMode) type else null
}
