/*
 * Converts RegisterAcquisitionsRequestBody to and from a JSON object with Moshi. The list is
 * handled by a parameterized List<SkuAcquisition> adapter, which delegates each element to
 * whatever adapter Moshi has for SkuAcquisition. fromJson accepts the two keys in any order and
 * ignores any other key, and it rejects a missing or null value for either one.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.UUID

class RegisterAcquisitionsRequestBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegisterAcquisitionsRequestBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("billingPlatformId",
        "acquisitions")

    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(),
        "billingPlatformId")

    /**
     * Types.newParameterizedType keeps the element type SkuAcquisition, which a raw List class
     * would lose. Moshi needs that type to pick the adapter for each element.
     */
    private val listOfSkuAcquisitionAdapter: JsonAdapter<List<SkuAcquisition>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, SkuAcquisition::class.java),
            emptySet(), "acquisitions")

    /**
     * Capacity 53 is the exact result length: 21 characters of prefix, 31 of class name and 1
     * closing parenthesis.
     */
    override fun toString(): String = StringBuilder(53)
        .append("GeneratedJsonAdapter(").append("RegisterAcquisitionsRequestBody")
        .append(')').toString()

    override fun fromJson(reader: JsonReader): RegisterAcquisitionsRequestBody {
        // Both fields are required, so both start null and are checked once the object is closed.
        // A repeated key keeps its last value.
        var billingPlatformId: UUID? = null
        var acquisitions: List<SkuAcquisition>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> billingPlatformId = uUIDAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("billingPlatformId", "billingPlatformId",
                        reader)
                // A null list throws, but an empty array [] is accepted and yields an empty list.
                1 -> acquisitions = listOfSkuAcquisitionAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("acquisitions", "acquisitions",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Consumes the unmatched name and then discards its value, so unknown keys are
                    // ignored instead of causing a failure.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"acquisitions":[]} leaves billingPlatformId null, so missingProperty
        // throws for it here.
        return RegisterAcquisitionsRequestBody(
            billingPlatformId = billingPlatformId ?: throw Util.missingProperty("billingPlatformId",
                "billingPlatformId", reader),
            acquisitions = acquisitions ?: throw Util.missingProperty("acquisitions",
                "acquisitions", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RegisterAcquisitionsRequestBody?) {
        if (value == null) {
            // Writing a null body needs the nullSafe wrapper.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("billingPlatformId")
        uUIDAdapter.toJson(writer, value.billingPlatformId)
        writer.name("acquisitions")
        // Writes the list as a JSON array, with each element written by the SkuAcquisition
        // adapter.
        listOfSkuAcquisitionAdapter.toJson(writer, value.acquisitions)
        writer.endObject()
    }
}
