/*
 * Converts CreateAuthSessionWithTokenBody to and from a JSON object holding identityProvider,
 * credentials and an optional deviceInfo, through Moshi. Three delegate adapters are resolved once
 * in the constructor and shared by all later reads and writes. fromJson collects values into
 * nullable locals in whatever key order arrives and then builds the body. It requires
 * identityProvider and credentials but lets deviceInfo stay null. toJson writes the three keys of
 * an existing body in a fixed order.
 */
package com.drabeza.faster.sdk.account.request.model.request

import com.drabeza.faster.sdk.account.identity.IdentityProvider
import com.drabeza.faster.sdk.account.model.DeviceInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class CreateAuthSessionWithTokenBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateAuthSessionWithTokenBody>() {
    /**
     * Order matters here, because selectName returns the position in this list and the when
     * branches below match on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "identityProvider",
        "credentials",
        "deviceInfo",
    )

    private val identityProviderAdapter: JsonAdapter<IdentityProvider> =
        moshi.adapter(IdentityProvider::class.java, emptySet(), "identityProvider")

    /**
     * Typed as a map from String to Any, so credentials can carry values of any JSON shape; on
     * reading, Moshi's Object handling turns nested objects into maps, arrays into lists and
     * numbers into Double.
     */
    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                Any::class.java,
            ),
            emptySet(),
            "credentials",
        )

    /**
     * Unlike the other delegates, this adapter's result is used without a null check, so
     * deviceInfo may be JSON null.
     */
    private val nullableDeviceInfoAdapter: JsonAdapter<DeviceInfo> =
        moshi.adapter(DeviceInfo::class.java, emptySet(), "deviceInfo")

    /**
     * Capacity 52 equals the result length: 21 for the prefix, 30 for the class name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("CreateAuthSessionWithTokenBody").append(')')
    }

    override fun fromJson(reader: JsonReader): CreateAuthSessionWithTokenBody {
        var identityProvider: IdentityProvider? = null
        var credentials: Map<String, Any>? = null
        var deviceInfo: DeviceInfo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> identityProvider = this.identityProviderAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "identityProvider",
                        "identityProvider",
                        reader
                    )
                1 -> credentials = this.mapOfStringAnyAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("credentials", "credentials", reader)
                // A JSON null and a missing deviceInfo key both leave deviceInfo null without
                // raising an error.
                2 -> deviceInfo = this.nullableDeviceInfoAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only the two required fields can throw here; an empty credentials object passes, since
        // only null or absence is checked.
        return CreateAuthSessionWithTokenBody(
            identityProvider = identityProvider
                ?: throw Util.missingProperty(
                    "identityProvider",
                    "identityProvider",
                    reader
                ),
            credentials = credentials ?: throw Util.missingProperty(
                "credentials",
                "credentials",
                reader
            ),
            deviceInfo = deviceInfo,
        )
    }

    override fun toJson(writer: JsonWriter, value: CreateAuthSessionWithTokenBody?) {
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("identityProvider")
        this.identityProviderAdapter.toJson(writer, value.identityProvider)
        writer.name("credentials")
        this.mapOfStringAnyAdapter.toJson(writer, value.credentials)
        writer.name("deviceInfo")
        // deviceInfo is handed over even when null, so how a null gets written is left to the
        // DeviceInfo adapter and the writer's settings.
        this.nullableDeviceInfoAdapter.toJson(writer, value.deviceInfo)
        writer.endObject()
    }
}
