/*
 * Converts between JSON objects and Request values with Moshi, handing each field to an adapter
 * taken from the given Moshi instance. fromJson reads fields in any order, uses a bit mask to
 * record which defaulted fields (body, priority, createdAt) appeared, and then builds the Request
 * through either the primary constructor or a reflective defaults constructor cached in
 * constructorRef. toJson always writes all five fields in a fixed order.
 */
package com.drabeza.faster.sdk.services.http.v2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class RequestJsonAdapter(moshi: Moshi) : JsonAdapter<Request>() {
  /**
   * Volatile so that a constructor cached by one thread is seen by others; if two threads race,
   * each simply looks the constructor up once.
   */
  @Volatile
  private var constructorRef: Constructor<Request>? = null

  /**
   * The position of each name here is the index that selectName returns, so the when branches 0 to
   * 4 in fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("method", "path", "body",
      "priority", "createdAt")

  private val httpMethodAdapter: JsonAdapter<HttpMethod> = moshi.adapter(HttpMethod::class.java,
      emptySet(), "method")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "path")

  private val nullableRequestBodyAdapter: JsonAdapter<RequestBody?> =
      moshi.adapter(RequestBody::class.java, emptySet(), "body")

  private val requestPriorityAdapter: JsonAdapter<RequestPriority> =
      moshi.adapter(RequestPriority::class.java, emptySet(), "priority")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
      "createdAt")

  public override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Request").append(')')
    }

  public override fun fromJson(reader: JsonReader): Request? {
    var method: HttpMethod? = null
    var path: String? = null
    var body: RequestBody? = null
    var priority: RequestPriority? = null
    var createdAt: Date? = null
    // Starts with every bit set; reading body, priority or createdAt clears bit 2, 3 or 4
    // respectively.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          method = httpMethodAdapter.fromJson(reader)
          if (method == null) {
            throw Util.unexpectedNull("method", "method", reader)
          }
        }
        1 -> {
          path = stringAdapter.fromJson(reader)
          if (path == null) {
            throw Util.unexpectedNull("path", "path", reader)
          }
        }
        2 -> {
          body = nullableRequestBodyAdapter.fromJson(reader)
          // No null check here, so an explicit JSON null for body still clears its bit and counts
          // as present.
          mask0 = mask0 and (0xffffffff.toInt() xor 0x00000004)
        }
        3 -> {
          priority = requestPriorityAdapter.fromJson(reader)
          if (priority == null) {
            // An explicit null priority throws rather than falling back to the default; only an
            // absent key uses the default.
            throw Util.unexpectedNull("priority", "priority", reader)
          }
          mask0 = mask0 and (0xffffffff.toInt() xor 0x00000008)
        }
        4 -> {
          createdAt = dateAdapter.fromJson(reader)
          if (createdAt == null) {
            throw Util.unexpectedNull("createdAt", "createdAt", reader)
          }
          mask0 = mask0 and (0xffffffff.toInt() xor 0x00000010)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing bits 2, 3 and 4 from -1 gives 0xffffffe3. For example, JSON holding only method,
    // path and priority leaves the mask at 0xffffffeb, so the defaults path is taken.
    if (mask0 == 0xffffffe3.toInt()) {
      // All parameters with defaults are present.
      return Request(
          method = method ?: throw Util.missingProperty("method", "method", reader),
          path = path ?: throw Util.missingProperty("path", "path", reader),
          body = body,
          priority = priority!!,
          createdAt = createdAt!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          Request::class.java.getDeclaredConstructor(HttpMethod::class.java, String::class.java,
          RequestBody::class.java, RequestPriority::class.java, Date::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // The mask tells the defaults constructor which parameters to default, and the trailing null
      // fills the marker parameter.
      return localConstructor.newInstance(
          method ?: throw Util.missingProperty("method", "method", reader),
          path ?: throw Util.missingProperty("path", "path", reader),
          body,
          priority,
          createdAt,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: Request?) {
    // Request values are non-null here; nullSafe() wraps this adapter to write JSON null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("method")
    httpMethodAdapter.toJson(writer, value_.method)
    writer.name("path")
    stringAdapter.toJson(writer, value_.path)
    writer.name("body")
    nullableRequestBodyAdapter.toJson(writer, value_.body)
    writer.name("priority")
    requestPriorityAdapter.toJson(writer, value_.priority)
    writer.name("createdAt")
    dateAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }
}
