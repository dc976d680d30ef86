/*
 * Converts PurchaseRegisterRequestBody to and from a JSON object with Moshi, handing each field to
 * a per-type adapter looked up once at construction. fromJson reads fields in any order into
 * nullable locals and only builds the object after the closing brace. It fails if a required field
 * is missing or null. toJson writes all five names in fixed order.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.UUID

class PurchaseRegisterRequestBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PurchaseRegisterRequestBody>() {
    /**
     * Position in this list is the number selectName returns, so it must match the when branches
     * in fromJson: 0 for billingPlatformId through 4 for priceAmountMicros, and -1 for any name
     * not listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("billingPlatformId",
        "skuId", "purchaseToken", "priceCurrencyCode", "priceAmountMicros")

    private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(),
        "billingPlatformId")

    /**
     * Serves both skuId and purchaseToken, since both are non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "skuId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "priceCurrencyCode")

    /**
     * javaObjectType gives the boxed java.lang.Long, so a JSON null can be read and written. An
     * adapter for primitive long would not accept null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "priceAmountMicros")

    /**
     * Capacity 49 is the exact result length: 21 characters of prefix, 27 of class name and 1
     * closing parenthesis.
     */
    override fun toString(): String = StringBuilder(49)
        .append("GeneratedJsonAdapter(").append("PurchaseRegisterRequestBody").append(')')
        .toString()

    override fun fromJson(reader: JsonReader): PurchaseRegisterRequestBody {
        // Locals start as null so that a field absent from the JSON can be told apart after the
        // loop. If a name appears twice, the last value wins.
        var billingPlatformId: UUID? = null
        var skuId: String? = null
        var purchaseToken: String? = null
        var priceCurrencyCode: String? = null
        var priceAmountMicros: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field throws right here, while a field that
                // is absent throws later in the constructor call.
                0 -> billingPlatformId = uUIDAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("billingPlatformId", "billingPlatformId", reader)
                1 -> skuId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("skuId", "skuId", reader)
                2 -> purchaseToken = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("purchaseToken", "purchaseToken",
                        reader)
                // An explicit null or an absent key both leave the price fields null without
                // error.
                3 -> priceCurrencyCode = nullableStringAdapter.fromJson(reader)
                4 -> priceAmountMicros = nullableLongAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so skipName consumes it first
                    // and skipValue then drops its whole value, even a nested one.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"skuId":"a","purchaseToken":"t"} finishes the loop with billingPlatformId
        // still null, so missingProperty throws for it here.
        return PurchaseRegisterRequestBody(
            billingPlatformId = billingPlatformId ?: throw Util.missingProperty("billingPlatformId",
                "billingPlatformId", reader),
            skuId = skuId ?: throw Util.missingProperty("skuId", "skuId", reader),
            purchaseToken = purchaseToken ?: throw Util.missingProperty("purchaseToken",
                "purchaseToken", reader),
            priceCurrencyCode = priceCurrencyCode,
            priceAmountMicros = priceAmountMicros
        )
    }

    override fun toJson(writer: JsonWriter, value: PurchaseRegisterRequestBody?) {
        if (value == null) {
            // The top-level value must be non-null. A caller that needs to write null uses the
            // nullSafe wrapper.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("billingPlatformId")
        uUIDAdapter.toJson(writer, value.billingPlatformId)
        writer.name("skuId")
        stringAdapter.toJson(writer, value.skuId)
        writer.name("purchaseToken")
        stringAdapter.toJson(writer, value.purchaseToken)
        // Null prices pass through the nullable adapters. Whether the name is then emitted with a
        // null value or dropped depends on the writer's serializeNulls setting.
        writer.name("priceCurrencyCode")
        nullableStringAdapter.toJson(writer, value.priceCurrencyCode)
        writer.name("priceAmountMicros")
        nullableLongAdapter.toJson(writer, value.priceAmountMicros)
        writer.endObject()
    }
}
