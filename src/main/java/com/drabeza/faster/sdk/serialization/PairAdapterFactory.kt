/*
 * Serves only unannotated kotlin.Pair types, picking element adapters from the Pair's type
 * arguments. Reading expects a JSON array of exactly two items: endArray throws when more follow.
 * nullSafe handles a null pair on both sides.
 */
package com.drabeza.faster.sdk.serialization

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** Writes a kotlin.Pair as a two-element JSON array: [first, second]. */
class PairAdapterFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (annotations.isNotEmpty() || Types.getRawType(type) != Pair::class.java) return null
        // A raw Pair has no type arguments, so both elements fall back to Any and read as Moshi's
        // default maps, lists, strings, doubles, booleans or null.
        val arguments = (type as? ParameterizedType)?.actualTypeArguments
        val firstAdapter = moshi.adapter<Any?>(arguments?.get(0) ?: Any::class.java)
        val secondAdapter = moshi.adapter<Any?>(arguments?.get(1) ?: Any::class.java)
        return object : JsonAdapter<Pair<Any?, Any?>>() {
            override fun fromJson(reader: JsonReader): Pair<Any?, Any?> {
                reader.beginArray()
                // first is read before second, matching the order toJson writes them.
                val pair = firstAdapter.fromJson(reader) to secondAdapter.fromJson(reader)
                reader.endArray()
                return pair
            }

            override fun toJson(writer: JsonWriter, value: Pair<Any?, Any?>?) {
                writer.beginArray()
                firstAdapter.toJson(writer, value!!.first)
                secondAdapter.toJson(writer, value.second)
                writer.endArray()
            }
        }.nullSafe()
    }
}
