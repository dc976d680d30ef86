/*
 * Reads and writes RetrieveCustomerResponseBody as a JSON object with a single customer field. The
 * field's contents are handled by a Customer adapter taken from Moshi at construction. Unknown
 * names are skipped, while a null or absent customer makes reading fail.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RetrieveCustomerResponseBodyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RetrieveCustomerResponseBody>() {
    /**
     * selectName returns 0 for customer and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("customer")

    private val customerAdapter: JsonAdapter<Customer> = moshi.adapter(Customer::class.java,
            emptySet(), "customer")

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("RetrieveCustomerResponseBody").append(')')
    }

    override fun fromJson(reader: JsonReader): RetrieveCustomerResponseBody {
        var customer: Customer? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, unlike an absent field, which is only
                // caught after the object closes.
                0 -> customer = customerAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("customer", "customer", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If customer never appeared, as in an empty object, this throws a missing-property
        // exception instead of returning a body.
        return RetrieveCustomerResponseBody(
            customer = customer ?: throw Util.missingProperty("customer", "customer", reader)
        )
    }

    /**
     * Output always has exactly one field, customer, whatever extra fields were skipped while
     * reading.
     */
    override fun toJson(writer: JsonWriter, value: RetrieveCustomerResponseBody?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("customer")
        customerAdapter.toJson(writer, value.customer)
        writer.endObject()
    }
}
