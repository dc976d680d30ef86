/*
 * Reads and writes SkuAcquisition as a JSON object, one field at a time. skuId and purchaseToken
 * must be present and not null. The two price fields may be null or absent. A bit mask records
 * which price fields the JSON supplied. When either is absent, the class's default-filling
 * constructor is called through reflection, and the mask tells it which values to default.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class SkuAcquisitionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SkuAcquisition>() {
    /**
     * The when in fromJson matches on these indexes: 0 is skuId, 1 is purchaseToken, 2 is
     * priceCurrencyCode and 3 is priceAmountMicros. Reordering the list would misassign fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("skuId", "purchaseToken",
        "priceCurrencyCode", "priceAmountMicros")

    /**
     * This adapter rejects nulls, and both required fields use it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "skuId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "priceCurrencyCode")

    /**
     * Uses the boxed Long type so that a JSON null can be read as null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "priceAmountMicros")

    /**
     * The synthetic constructor that fills in defaults, looked up once when first needed.
     */
    @Volatile
    private var constructorRef: Constructor<SkuAcquisition>? = null

    /**
     * 36 is only the builder's starting capacity.
     */
    override fun toString(): String = StringBuilder(36)
        .append("GeneratedJsonAdapter(").append("SkuAcquisition").append(')').toString()

    /**
     * For example, {"skuId":"a","purchaseToken":"t"} leaves bits 2 and 3 set, so the reflective
     * path fills in both price defaults.
     */
    override fun fromJson(reader: JsonReader): SkuAcquisition {
        // All four start as null, so a field missing from the JSON can still be told apart after
        // the loop.
        var skuId: String? = null
        var purchaseToken: String? = null
        var priceCurrencyCode: String? = null
        var priceAmountMicros: Long? = null
        // A cleared bit marks a parameter with a default that the JSON did give.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, with the JSON path. A field that is
                // absent is caught only after the object ends.
                0 -> skuId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("skuId", "skuId", reader)
                1 -> purchaseToken = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("purchaseToken", "purchaseToken", reader)
                // Bit 2 is cleared even when the value read is null, so an explicit null is kept
                // instead of being replaced by the default.
                2 -> {
                    priceCurrencyCode = nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and (1 shl 2).inv()
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                // Bit 3 is cleared the same way for the micros field, null or not.
                3 -> {
                    priceAmountMicros = nullableLongAdapter.fromJson(reader)
                    // $mask = $mask and (1 shl 3).inv()
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name means unknown nested objects or
                    // arrays are passed over whole.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff3 is -1 with bits 2 and 3 cleared. The mask reaches it only when both price
        // names appeared in the JSON, even with null values.
        if (mask0 == 0xfffffff3.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return SkuAcquisition(
                skuId = skuId ?: throw Util.missingProperty("skuId", "skuId", reader),
                purchaseToken = purchaseToken ?: throw Util.missingProperty("purchaseToken",
                    "purchaseToken", reader),
                priceCurrencyCode = priceCurrencyCode,
                priceAmountMicros = priceAmountMicros
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<SkuAcquisition> = this.constructorRef
                ?: SkuAcquisition::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Long::class.javaObjectType,
                    Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask is passed so the constructor uses defaults only for bits still set. The
            // required fields are checked before the call.
            return localConstructor.newInstance(
                skuId ?: throw Util.missingProperty("skuId", "skuId", reader),
                purchaseToken ?: throw Util.missingProperty("purchaseToken", "purchaseToken", reader),
                priceCurrencyCode,
                priceAmountMicros,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Writes the four names in the same order as the options list.
     */
    override fun toJson(writer: JsonWriter, value: SkuAcquisition?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("skuId")
        stringAdapter.toJson(writer, value.skuId)
        writer.name("purchaseToken")
        stringAdapter.toJson(writer, value.purchaseToken)
        writer.name("priceCurrencyCode")
        nullableStringAdapter.toJson(writer, value.priceCurrencyCode)
        writer.name("priceAmountMicros")
        nullableLongAdapter.toJson(writer, value.priceAmountMicros)
        writer.endObject()
    }
}
