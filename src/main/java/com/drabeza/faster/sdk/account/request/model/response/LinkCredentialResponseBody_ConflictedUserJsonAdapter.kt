/*
 * Reads and writes one conflicted user of a link answer as a JSON object with five required
 * fields. Three of its types are String, so they share one adapter, and type has an IdentityType
 * adapter. fromJson collects the fields in any order, skips unknown names and checks after the
 * object ends that all five were seen. toJson writes the same five fields in a fixed order.
 */
package com.drabeza.faster.sdk.account.request.model.response

import com.drabeza.faster.sdk.account.identity.IdentityType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LinkCredentialResponseBody_ConflictedUserJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LinkCredentialResponseBody.ConflictedUser>() {
    /**
     * The names' order gives the indices selectName returns: userId is 0 and authToken is 4. A
     * name not listed gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userId", "sessionId",
            "identity", "type", "authToken")

    /**
     * One String adapter serves userId, sessionId, identity and authToken.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "userId")

    private val identityTypeAdapter: JsonAdapter<IdentityType> =
            moshi.adapter(IdentityType::class.java, emptySet(), "type")

    override fun toString(): String = buildString(63) {
            append("GeneratedJsonAdapter(").append("LinkCredentialResponseBody.ConflictedUser").append(')')
            }

    /**
     * Each field stays null until its name is read. An explicit JSON null throws unexpectedNull at
     * once, and a name seen twice keeps its last value.
     */
    override fun fromJson(reader: JsonReader): LinkCredentialResponseBody.ConflictedUser {
        var userId: String? = null
        var sessionId: String? = null
        var identity: String? = null
        var type: IdentityType? = null
        var authToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                        "userId", reader)

                1 -> sessionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sessionId",
                        "sessionId", reader)

                2 -> identity = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identity",
                        "identity", reader)

                3 -> type = identityTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                        "type", reader)

                4 -> authToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authToken",
                        "authToken", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The unknown value is skipped whole, nested objects included. For example,
                    // {"extra":{"a":1}} adds nothing.
                    reader.skipValue()
                }
            }
        }
        // Only after the object closes can a missing field be told apart from one that comes
        // later. For example, an object without authToken throws missingProperty here.
        reader.endObject()
        return LinkCredentialResponseBody.ConflictedUser(
            userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
            sessionId = sessionId ?: throw Util.missingProperty("sessionId", "sessionId", reader),
            identity = identity ?: throw Util.missingProperty("identity", "identity", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            authToken = authToken ?: throw Util.missingProperty("authToken", "authToken", reader)
        )
    }

    /**
     * A null value throws instead of writing JSON null.
     */
    override fun toJson(writer: JsonWriter, value: LinkCredentialResponseBody.ConflictedUser?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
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
