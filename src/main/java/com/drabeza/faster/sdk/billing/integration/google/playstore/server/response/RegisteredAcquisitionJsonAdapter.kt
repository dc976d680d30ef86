/*
 * Converts RegisteredAcquisition to and from a JSON object with the fields key, skuId, type and
 * purchaseToken, using Moshi. Each field's value is read and written by a delegate adapter
 * obtained from the Moshi instance at construction, and skuId and purchaseToken share one String
 * adapter. Reading collects fields in any order into nullable locals and skips unknown names. The
 * object is built only after the closing brace is consumed, so a JSON null or an absent field both
 * end in an exception. Writing emits the four fields in a fixed order and rejects a null value.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server.response

import com.drabeza.faster.sdk.billing.model.EntityKey
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.UUID

public class RegisteredAcquisitionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RegisteredAcquisition>() {
    /**
     * The indices of these names are what selectName returns in fromJson, so their order must
     * match the when branches 0 to 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("key", "skuId", "type",
            "purchaseToken")

    /**
     * Built from the parameterized type EntityKey<UUID>, so Moshi resolves an adapter for that
     * exact generic type rather than a raw EntityKey.
     */
    private val entityKeyOfUUIDAdapter: JsonAdapter<EntityKey<UUID>> =
            moshi.adapter(Types.newParameterizedType(EntityKey::class.java, UUID::class.java),
            emptySet(), "key")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "skuId")

    private val googlePlayExternalSkuTypeAdapter: JsonAdapter<GooglePlayExternalSkuType> =
            moshi.adapter(GooglePlayExternalSkuType::class.java, emptySet(), "type")

    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("RegisteredAcquisition").append(')')
    }

    override fun fromJson(reader: JsonReader): RegisteredAcquisition {
        var key: EntityKey<UUID>? = null
        var skuId: String? = null
        var type: GooglePlayExternalSkuType? = null
        var purchaseToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unmatched name yields -1. A repeated name overwrites the earlier value, so the
            // last occurrence wins.
            when (reader.selectName(options)) {
                0 -> key = entityKeyOfUUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key",
                        "key", reader)
                1 -> skuId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("skuId",
                        "skuId", reader)
                2 -> type = googlePlayExternalSkuTypeAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("type", "type", reader)
                3 -> purchaseToken = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("purchaseToken", "purchaseToken", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Missing-field checks run after endObject so that fields may arrive in any order; for
        // example, an object holding only skuId fails below on key.
        reader.endObject()
        return RegisteredAcquisition(
            key = key ?: throw Util.missingProperty("key", "key", reader),
            skuId = skuId ?: throw Util.missingProperty("skuId", "skuId", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            purchaseToken = purchaseToken ?: throw Util.missingProperty("purchaseToken",
                    "purchaseToken", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RegisteredAcquisition?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("key")
        entityKeyOfUUIDAdapter.toJson(writer, value.key)
        writer.name("skuId")
        stringAdapter.toJson(writer, value.skuId)
        writer.name("type")
        googlePlayExternalSkuTypeAdapter.toJson(writer, value.type)
        writer.name("purchaseToken")
        stringAdapter.toJson(writer, value.purchaseToken)
        writer.endObject()
    }
}
