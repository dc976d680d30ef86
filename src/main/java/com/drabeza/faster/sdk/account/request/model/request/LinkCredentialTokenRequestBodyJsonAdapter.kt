/*
 * Converts LinkCredentialTokenRequestBody to and from a JSON object with the keys identityProvider
 * and credentials using Moshi. fromJson matches each key against options and hands its value to
 * one of two child adapters fetched from the Moshi instance in the constructor. It builds the body
 * only after the object closes. toJson writes both keys in a fixed order through the same child
 * adapters.
 */
package com.drabeza.faster.sdk.account.request.model.request

import com.drabeza.faster.sdk.account.identity.IdentityProvider
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LinkCredentialTokenRequestBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LinkCredentialTokenRequestBody>() {
    /**
     * Index order here fixes the when branches in fromJson: 0 is identityProvider and 1 is
     * credentials, so reordering one without the other swaps the fields.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("identityProvider", "credentials")

    private val identityProviderAdapter: JsonAdapter<IdentityProvider> =
        moshi.adapter(IdentityProvider::class.java, emptySet(), "identityProvider")

    /**
     * Credentials is read as a free-form map whose value types are decided by Moshi's adapter for
     * Any, so nested objects and arrays pass through untyped.
     */
    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java), emptySet(), "credentials")

    override fun toString(): String = "GeneratedJsonAdapter(LinkCredentialTokenRequestBody)"

    override fun fromJson(reader: JsonReader): LinkCredentialTokenRequestBody? {
        // Both locals stay null until their key is seen, and a duplicate key simply overwrites the
        // earlier value.
        var identityProvider: IdentityProvider? = null
        var credentials: Map<String, Any>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected at once rather than treated as an absent key.
                0 -> identityProvider = identityProviderAdapter.fromJson(reader) ?: throw Util.unexpectedNull("identityProvider", "identityProvider", reader)
                1 -> credentials = mapOfStringAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("credentials", "credentials", reader)
                -1 -> {
                    // Keys not in options are dropped, and skipValue consumes the whole nested
                    // value so the loop resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are detected only here, after the whole object is consumed, so an object
        // lacking credentials fails with a missing-property error naming that key.
        return LinkCredentialTokenRequestBody(
            identityProvider = identityProvider ?: throw Util.missingProperty("identityProvider", "identityProvider", reader),
            credentials = credentials ?: throw Util.missingProperty("credentials", "credentials", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: LinkCredentialTokenRequestBody?) {
        if (value == null) {
            // Null is refused, so callers who want null output must wrap this adapter with
            // nullSafe.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("identityProvider")
        identityProviderAdapter.toJson(writer, value.identityProvider)
        writer.name("credentials")
        mapOfStringAnyAdapter.toJson(writer, value.credentials)
        writer.endObject()
    }
}
