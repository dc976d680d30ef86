/*
 * Converts CreateAuthSessionResponseBody to and from a JSON object with five required keys:
 * userId, sessionId, identity, type and authToken. Four are strings read through one shared String
 * adapter, and type goes through the IdentityType adapter; both are fetched once from Moshi in the
 * constructor. fromJson collects values in any key order, skips unknown keys and checks for
 * missing ones only after the object ends. toJson writes all five in the order listed in options.
 */
package com.drabeza.faster.sdk.account.request.model.response

import com.drabeza.faster.sdk.account.identity.IdentityType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateAuthSessionResponseBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CreateAuthSessionResponseBody>() {
    /**
     * Positions 0 to 4 map to the when branches in fromJson, so changing this order means
     * renumbering those branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("userId", "sessionId", "identity", "type", "authToken")

    /**
     * Although labelled userId, this single adapter serves all four String properties in both
     * directions.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "userId")

    private val identityTypeAdapter: JsonAdapter<IdentityType> =
        moshi.adapter(IdentityType::class.java, emptySet(), "type")

    override fun toString(): String = "GeneratedJsonAdapter(CreateAuthSessionResponseBody)"

    override fun fromJson(reader: JsonReader): CreateAuthSessionResponseBody? {
        // All five start null so that, after the loop, a null means the key never appeared.
        var userId: String? = null
        var sessionId: String? = null
        var identity: String? = null
        var type: IdentityType? = null
        var authToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any other key.
            when (reader.selectName(options)) {
                0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId", reader)
                1 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId", "sessionId", reader)
                2 -> identity = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identity", "identity", reader)
                // How a type string maps to an IdentityType is left to the adapter Moshi supplies
                // for that type.
                3 -> type = identityTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                4 -> authToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authToken", "authToken", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checks run in argument order, so an object missing both userId and authToken reports
        // userId.
        return CreateAuthSessionResponseBody(
            userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
            sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
            identity = identity ?: throw Util.missingProperty("identity", "identity", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            authToken = authToken ?: throw Util.missingProperty("authToken", "authToken", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: CreateAuthSessionResponseBody?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are always written in the same order, however they were ordered in any JSON that
        // was parsed.
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value.userId)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value.sessionId)
        writer.name("identity")
        stringAdapter.toJson(writer, value.identity)
        writer.name("type")
        identityTypeAdapter.toJson(writer, value.type)
        writer.name("authToken")
        stringAdapter.toJson(writer, value.authToken)
        writer.endObject()
    }
}
