/*
 * Reads and writes AuthSignOutResponseBody as a JSON object with one required boolean key,
 * success. fromJson scans every key, keeps success and skips the rest, then builds the body after
 * the object closes. toJson writes that same single key.
 */
package com.drabeza.faster.sdk.account.request.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AuthSignOutResponseBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<AuthSignOutResponseBody>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("success")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")

    override fun toString(): String = "GeneratedJsonAdapter(AuthSignOutResponseBody)"

    override fun fromJson(reader: JsonReader): AuthSignOutResponseBody? {
        // Stays null until the key appears, which lets the check after the loop tell a missing key
        // apart from false.
        var success: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for success is an error, not false.
                0 -> success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success", "success", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"success":true,"extra":1} yields success = true, while {} throws the
        // missing-property error.
        return AuthSignOutResponseBody(
            success = success ?: throw Util.missingProperty("success", "success", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: AuthSignOutResponseBody?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.endObject()
    }
}
