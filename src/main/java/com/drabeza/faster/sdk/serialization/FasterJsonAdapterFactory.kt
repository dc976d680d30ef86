/*
 * Moshi asks this factory for an adapter per type: unannotated UUID, Date and RequestBody get the
 * local adapters, and every other unannotated type goes to Moshi's reflective Kotlin factory.
 * Request bodies are written with their runtime class's adapter but always read back as a
 * MapRequestBody, so a round trip keeps the JSON but not the class.
 */
package com.drabeza.faster.sdk.serialization

import com.drabeza.faster.sdk.services.http.v2.MapRequestBody
import com.drabeza.faster.sdk.services.http.v2.RequestBody
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * What the SDK's models need that Moshi lacks: UUIDs and dates as text, request bodies of any
 * class, and Kotlin classes that ship no generated adapter.
 */
class FasterJsonAdapterFactory : JsonAdapter.Factory {

    private val kotlinFactory = KotlinJsonAdapterFactory()

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Returning null lets Moshi try its next factory for annotated types.
        if (annotations.isNotEmpty()) return null
        // Matching is on the exact raw class, so a subclass such as MapRequestBody does not match
        // RequestBody here and falls to the Kotlin factory.
        return when (Types.getRawType(type)) {
            UUID::class.java -> UuidAdapter.nullSafe()
            Date::class.java -> DateAdapter.nullSafe()
            RequestBody::class.java -> RequestBodyAdapter(moshi).nullSafe()
            else -> kotlinFactory.create(type, annotations, moshi)
        }
    }

    private object UuidAdapter : JsonAdapter<UUID>() {
        override fun fromJson(reader: JsonReader): UUID = UUID.fromString(reader.nextString())
        override fun toJson(writer: JsonWriter, value: UUID?) {
            writer.value(value.toString())
        }
    }

    /** ISO 8601 in UTC with milliseconds, e.g. 2024-05-01T12:30:00.000Z. */
    private object DateAdapter : JsonAdapter<Date>() {
        /**
         * A new formatter per call, because SimpleDateFormat is not thread-safe and this adapter
         * object is shared by every Moshi user.
         */
        private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        override fun fromJson(reader: JsonReader): Date = format().parse(reader.nextString())!!
        override fun toJson(writer: JsonWriter, value: Date?) {
            writer.value(format().format(value!!))
        }
    }

    /** Writes a body with its own class's adapter; reads any body back as a [MapRequestBody]. */
    private class RequestBodyAdapter(private val moshi: Moshi) : JsonAdapter<RequestBody>() {
        /**
         * The Any adapter writes maps, lists, strings, numbers, booleans and nulls as plain JSON
         * values.
         */
        private val valueAdapter = moshi.adapter(Any::class.java)

        @Suppress("UNCHECKED_CAST")
        override fun fromJson(reader: JsonReader): RequestBody =
            MapRequestBody(reader.readJsonValue() as Map<String, Any?>)

        override fun toJson(writer: JsonWriter, value: RequestBody?) {
            // Map bodies write their content as is; any other body asks Moshi for its own class's
            // adapter, generated or reflective.
            if (value is MapRequestBody) {
                valueAdapter.toJson(writer, value.content)
            } else {
                @Suppress("UNCHECKED_CAST")
                (moshi.adapter(value!!.javaClass) as JsonAdapter<RequestBody>).toJson(writer, value)
            }
        }
    }
}
