/*
 * Converts JSON objects into GetInviteInfoResponse and back with Moshi, mapping snake_case keys to
 * the class's properties. fromJson accepts keys in any order, matches each by its index in options
 * and decodes it with the adapter for that property's type. Nested objects go through
 * npcResponseAdapter and nullableUserModelAdapter. Five properties are required and three may be
 * null or absent. The result is built with a direct constructor call, so no defaults are applied
 * and missing optional keys become null. toJson writes all eight keys back in a fixed order.
 */
package com.synelor.ducduc.network.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.synelor.ducduc.network.model.UserModel

class GetInviteInfoResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetInviteInfoResponse>() {
    /**
     * Key order here fixes the indices that selectName returns, so the when branches 0 to 7 must
     * follow the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("invitation_code",
            "invitee_number", "invite_add_conjure_number", "conjure_refresh_time",
            "currency_refresh_time", "invite_add_currency_number", "npc", "inviter")

    /**
     * This non-null String adapter is shared by invitation_code and conjure_refresh_time, and both
     * must be present and non-null.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "invitationCode")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "inviteeNumber")

    /**
     * Used only for currency_refresh_time, so a JSON null and an absent key both leave the value
     * null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "currencyRefreshTime")

    /**
     * Uses the boxed Int type so that invite_add_currency_number may be JSON null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "inviteAddCurrencyNumber")

    /**
     * npc is required, so a null or missing object throws.
     */
    private val npcResponseAdapter: JsonAdapter<NpcResponse> =
            moshi.adapter(NpcResponse::class.java, emptySet(), "npc")

    private val nullableUserModelAdapter: JsonAdapter<UserModel?> =
            moshi.adapter(UserModel::class.java, emptySet(), "inviter")

    override fun toString(): String = "GeneratedJsonAdapter(GetInviteInfoResponse)"

    override fun fromJson(reader: JsonReader): GetInviteInfoResponse {
        var invitationCode: String? = null
        var inviteeNumber: Int? = null
        var inviteAddConjureNumber: Int? = null
        var conjureRefreshTime: String? = null
        var currencyRefreshTime: String? = null
        var inviteAddCurrencyNumber: Int? = null
        var npc: NpcResponse? = null
        var inviter: UserModel? = null
        // Required locals are only ever assigned non-null values, so a null left after the loop
        // means that key never appeared.
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys are skipped. For a repeated key, the later value overwrites the earlier
            // one.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null here fails at once with the path of that value, rather than
                    // later at construction.
                    invitationCode = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("invitationCode", "invitation_code", reader)
                }
                1 -> {
                    inviteeNumber = this.intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("inviteeNumber", "invitee_number", reader)
                }
                2 -> {
                    inviteAddConjureNumber = this.intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("inviteAddConjureNumber",
                                    "invite_add_conjure_number", reader)
                }
                3 -> {
                    conjureRefreshTime = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("conjureRefreshTime", "conjure_refresh_time",
                                    reader)
                }
                4 -> {
                    // There is no null check, so an absent key and an explicit null give the same
                    // result.
                    currencyRefreshTime = this.nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    inviteAddCurrencyNumber = this.nullableIntAdapter.fromJson(reader)
                }
                6 -> {
                    npc = this.npcResponseAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("npc", "npc", reader)
                }
                7 -> {
                    inviter = this.nullableUserModelAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // Required values are checked after endObject, so a missing key is reported only after the
        // whole object has been read. Optional values pass through as read.
        return GetInviteInfoResponse(
                invitationCode = invitationCode ?: throw
                        Util.missingProperty("invitationCode", "invitation_code", reader),
                inviteeNumber = inviteeNumber ?: throw
                        Util.missingProperty("inviteeNumber", "invitee_number", reader),
                inviteAddConjureNumber = inviteAddConjureNumber ?: throw
                        Util.missingProperty("inviteAddConjureNumber",
                                "invite_add_conjure_number", reader),
                conjureRefreshTime = conjureRefreshTime ?: throw
                        Util.missingProperty("conjureRefreshTime", "conjure_refresh_time",
                                reader),
                currencyRefreshTime = currencyRefreshTime,
                inviteAddCurrencyNumber = inviteAddCurrencyNumber,
                npc = npc ?: throw Util.missingProperty("npc", "npc", reader),
                inviter = inviter
        )
    }

    override fun toJson(writer: JsonWriter, value: GetInviteInfoResponse?) {
        // Null values are rejected; a caller that needs to write null must use nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options, whatever order they had in the input.
        writer.beginObject()
        writer.name("invitation_code")
        this.stringAdapter.toJson(writer, value.invitationCode)
        writer.name("invitee_number")
        this.intAdapter.toJson(writer, value.inviteeNumber)
        writer.name("invite_add_conjure_number")
        this.intAdapter.toJson(writer, value.inviteAddConjureNumber)
        writer.name("conjure_refresh_time")
        this.stringAdapter.toJson(writer, value.conjureRefreshTime)
        writer.name("currency_refresh_time")
        this.nullableStringAdapter.toJson(writer, value.currencyRefreshTime)
        writer.name("invite_add_currency_number")
        this.nullableIntAdapter.toJson(writer, value.inviteAddCurrencyNumber)
        writer.name("npc")
        this.npcResponseAdapter.toJson(writer, value.npc)
        writer.name("inviter")
        this.nullableUserModelAdapter.toJson(writer, value.inviter)
        writer.endObject()
    }
}
