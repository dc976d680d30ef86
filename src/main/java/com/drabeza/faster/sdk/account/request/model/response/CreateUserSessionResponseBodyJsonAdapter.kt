/*
 * Reads and writes CreateUserSessionResponseBody as a JSON object with five string fields.
 * fromJson goes through the object one key at a time. It matches each name against options and
 * decodes each value with the one shared string adapter. It builds the body only after the object
 * closes, so a missing key can still be reported by name. toJson writes the same five names in a
 * fixed order.
 */
package com.drabeza.faster.sdk.account.request.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateUserSessionResponseBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateUserSessionResponseBody>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson must keep this order; for example "sessionId" maps to 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userId",
            "authSessionId",
            "sessionId",
            "userToken",
            "expiresAt")

    /**
     * One string adapter serves all five fields; the "userId" argument only labels it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "userId")

    override fun toString(): String = buildString(51) {
            append("GeneratedJsonAdapter(").append("CreateUserSessionResponseBody").append(')') }

    override fun fromJson(reader: JsonReader): CreateUserSessionResponseBody {
        var userId: String? = null
        var authSessionId: String? = null
        var sessionId: String? = null
        var userToken: String? = null
        var expiresAt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present with an explicit JSON null fails here at once, while an
                // absent key fails later at construction; a repeated key keeps its last value.
                0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                        "userId", reader)

                1 -> authSessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authSessionId",
                        "authSessionId", reader)

                2 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
                        "sessionId", reader)

                3 -> userToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userToken",
                        "userToken", reader)

                4 -> expiresAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresAt",
                        "expiresAt", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping only the name would leave its value to be read as the next name, so
                    // both are skipped to keep the reader aligned.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any field still null here means its key never appeared in the object, which throws
        // naming that field.
        return CreateUserSessionResponseBody(
            userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
            authSessionId = authSessionId ?: throw Util.missingProperty("authSessionId", "authSessionId",
                    reader),
            sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
            userToken = userToken ?: throw Util.missingProperty("userToken", "userToken", reader),
            expiresAt = expiresAt ?: throw Util.missingProperty("expiresAt", "expiresAt", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CreateUserSessionResponseBody?) {
        // The body must be non-null; callers that need null output must wrap the adapter in
        // nullSafe, as the message says.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId")
        stringAdapter.toJson(writer, value.userId)
        writer.name("authSessionId")
        stringAdapter.toJson(writer, value.authSessionId)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value.sessionId)
        writer.name("userToken")
        stringAdapter.toJson(writer, value.userToken)
        writer.name("expiresAt")
        stringAdapter.toJson(writer, value.expiresAt)
        writer.endObject()
    }
}
