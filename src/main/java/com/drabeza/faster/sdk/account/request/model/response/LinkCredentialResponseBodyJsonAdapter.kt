/*
 * Reads and writes LinkCredentialResponseBody, whose only key "conflict" holds an object or null.
 * fromJson records in a bit mask whether that key was seen. It passes the mask to Kotlin's
 * defaults constructor for the body, which it finds by reflection and caches, so an absent key
 * falls back to the declared default. toJson always writes "conflict", as null when there is none.
 */
package com.drabeza.faster.sdk.account.request.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LinkCredentialResponseBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LinkCredentialResponseBody>() {
    /**
     * Cached after the first lookup; concurrent first calls may each look it up and store the same
     * constructor.
     */
    @Volatile
    private var constructorRef: Constructor<LinkCredentialResponseBody>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("conflict")

    private val nullableConflictAdapter: JsonAdapter<LinkCredentialResponseBody.Conflict?> =
            moshi.adapter(LinkCredentialResponseBody.Conflict::class.java, emptySet(),
            "conflict")

    override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("LinkCredentialResponseBody").append(')') }

    override fun fromJson(reader: JsonReader): LinkCredentialResponseBody {
        var conflict: LinkCredentialResponseBody.Conflict? = null
        // All bits set means every parameter takes its default value; bit 0 stands for conflict.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    conflict = nullableConflictAdapter.fromJson(reader)
                    // Clearing bit 0 gives -2, so the value read here, even an explicit null, is
                    // passed instead of the default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<LinkCredentialResponseBody> = this.constructorRef ?:
                LinkCredentialResponseBody::class.java.getDeclaredConstructor(LinkCredentialResponseBody.Conflict::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
        return localConstructor.newInstance(
            conflict,
            mask0,
            /* DefaultConstructorMarker */ null
        )
    }

    override fun toJson(writer: JsonWriter, value: LinkCredentialResponseBody?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("conflict")
        nullableConflictAdapter.toJson(writer, value.conflict)
        writer.endObject()
    }
}
