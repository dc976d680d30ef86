/*
 * Converts CreateAuthSessionWithTokenRequest to and from a JSON object with the keys
 * identityProvider, type and token via Moshi. Each of the three values has its own delegate
 * adapter, looked up once when this adapter is constructed. Reading tolerates any key order and
 * extra keys. All three fields are required, so a null or missing one stops parsing with an
 * exception. Writing emits the three keys in the same order as they appear in options.
 */
package com.drabeza.faster.sdk.account.request.model.request

import com.drabeza.faster.sdk.account.identity.CredentialType
import com.drabeza.faster.sdk.account.identity.IdentityProvider
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateAuthSessionWithTokenRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateAuthSessionWithTokenRequest>() {
    /**
     * selectName returns 0, 1 or 2 by position in this list, and the when branches below rely on
     * that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "identityProvider",
        "type",
        "token",
    )

    private val identityProviderAdapter: JsonAdapter<IdentityProvider> =
        moshi.adapter(IdentityProvider::class.java, emptySet(), "identityProvider")

    private val credentialTypeAdapter: JsonAdapter<CredentialType> =
        moshi.adapter(CredentialType::class.java, emptySet(), "type")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "token")

    /**
     * Capacity 55 matches the output exactly: 21 characters of prefix, 33 of class name and one
     * parenthesis.
     */
    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("CreateAuthSessionWithTokenRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): CreateAuthSessionWithTokenRequest {
        var identityProvider: IdentityProvider? = null
        var type: CredentialType? = null
        var token: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the last value wins, because each branch simply reassigns
            // its local.
            when (reader.selectName(this.options)) {
                0 -> identityProvider = this.identityProviderAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "identityProvider",
                        "identityProvider",
                        reader
                    )
                1 -> type = this.credentialTypeAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                2 -> token = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("token", "token", reader)
                -1 -> {
                    // Unrecognised names come back as -1 and are dropped together with their
                    // values, rather than failing the read.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys are detected only here, after endObject has consumed the whole object, so a
        // missing-property error is raised after any unknown keys have already been skipped.
        return CreateAuthSessionWithTokenRequest(
            identityProvider = identityProvider
                ?: throw Util.missingProperty(
                    "identityProvider",
                    "identityProvider",
                    reader
                ),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            token = token ?: throw Util.missingProperty("token", "token", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: CreateAuthSessionWithTokenRequest?) {
        // Passing null throws; a nullable value needs the adapter wrapped with nullSafe().
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // No field of the output can be null, since all three properties of the data class are
        // non-null types.
        writer.beginObject()
        writer.name("identityProvider")
        this.identityProviderAdapter.toJson(writer, value.identityProvider)
        writer.name("type")
        this.credentialTypeAdapter.toJson(writer, value.type)
        writer.name("token")
        this.stringAdapter.toJson(writer, value.token)
        writer.endObject()
    }
}
