/*
 * Converts a CreateAuthSessionWithEmailRequest to and from a JSON object with the keys
 * identityProvider, email and password, using Moshi. The delegate adapters are fetched once from
 * the Moshi instance when this adapter is constructed, then reused by every fromJson and toJson
 * call. Reading accepts the keys in any order and skips unknown ones. All three fields are
 * required, so reading fails on a null or absent value for any of them. Writing always emits all
 * three keys in a fixed order.
 */
package com.drabeza.faster.sdk.account.request.model.request

import com.drabeza.faster.sdk.account.identity.IdentityProvider
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateAuthSessionWithEmailRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateAuthSessionWithEmailRequest>() {
    /**
     * selectName returns a key's position in this list, so the when branches 0, 1 and 2 below must
     * stay in the same order as these names.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "identityProvider",
        "email",
        "password",
    )

    private val identityProviderAdapter: JsonAdapter<IdentityProvider> =
        moshi.adapter(IdentityProvider::class.java, emptySet(), "identityProvider")

    /**
     * One String adapter serves both email and password; the name passed to the lookup only labels
     * it.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "email")

    /**
     * Capacity 55 is the exact length of the result: 21 characters for the prefix, 33 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(55) {
        append("GeneratedJsonAdapter(").append("CreateAuthSessionWithEmailRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): CreateAuthSessionWithEmailRequest {
        var identityProvider: IdentityProvider? = null
        var email: String? = null
        var password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one, because each
            // branch simply reassigns its local.
            when (reader.selectName(this.options)) {
                0 -> identityProvider = this.identityProviderAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "identityProvider",
                        "identityProvider",
                        reader
                    )
                1 -> email = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("email", "email", reader)
                2 -> password = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("password", "password", reader)

                -1 -> {
                    // selectName gives -1 for names not in options; the name and its whole value
                    // are skipped, so extra fields are ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null and ends in a missing-property error
        // here, which is a different error from the unexpected-null thrown above for an explicit
        // JSON null.
        return CreateAuthSessionWithEmailRequest(
            identityProvider = identityProvider
                ?: throw Util.missingProperty(
                    "identityProvider",
                    "identityProvider",
                    reader
                ),
            email = email ?: throw Util.missingProperty("email", "email", reader),
            password = password ?: throw Util.missingProperty("password", "password", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: CreateAuthSessionWithEmailRequest?) {
        // Null is rejected outright; callers that need to write null must wrap the adapter, as the
        // message says.
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("identityProvider")
        this.identityProviderAdapter.toJson(writer, value.identityProvider)
        writer.name("email")
        this.stringAdapter.toJson(writer, value.email)
        writer.name("password")
        this.stringAdapter.toJson(writer, value.password)
        writer.endObject()
    }
}
