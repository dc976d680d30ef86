/*
 * Converts Customer to and from JSON through Moshi. The key goes to an EntityKey<UUID> adapter,
 * and name and email share one nullable-string adapter. Reading walks the object once, matches
 * each name by index against a fixed option table and skips names it doesn't know. Writing emits
 * all three names in the order key, name, email.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server.response

import com.drabeza.faster.sdk.billing.model.EntityKey
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.util.UUID

/**
 * ```
 * class Customer(
 *   val key: EntityKey<UUID>, val name: String?, val email: String?)
 * ```
 */
internal class CustomerJsonAdapter(moshi: Moshi) : JsonAdapter<Customer>() {
  /**
   * Indices 0, 1 and 2 in this list are the branch numbers in fromJson, so reordering it means
   * changing those branches too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("key", "name", "email")

  private val entityKeyOfUUIDAdapter: JsonAdapter<EntityKey<UUID>> =
      moshi.adapter(Types.newParameterizedType(EntityKey::class.java, UUID::class.java),
      emptySet(), "key")

  /**
   * Serves both name and email, so a JSON null in either one is accepted as a Kotlin null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  public override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Customer").append(')')
  }

  public override fun fromJson(reader: JsonReader): Customer = reader.run {
    var key: EntityKey<UUID>? = null
    var name: String? = null
    var email: String? = null
    beginObject()
    while (hasNext()) {
      when (selectName(options)) {
        0 -> {
          // A JSON null for key throws at once. A key that is absent throws only after the object
          // is closed. If key appears twice, the last value wins.
          key = entityKeyOfUUIDAdapter.fromJson(this@run) ?: throw unexpectedNull("key", "key",
              this@run)
        }
        1 -> name = nullableStringAdapter.fromJson(this@run)
        2 -> email = nullableStringAdapter.fromJson(this@run)
        -1 -> {
          // Unknown name, skip it.
          skipName()
          // Skipping the value as well as the name keeps the reader lined up on the next name,
          // even when the unknown value is a nested object or array.
          skipValue()
        }
      }
    }
    endObject()
    // Name and email that never appeared stay null. For example, {"key":…,"extra":1} yields a
    // Customer with name=null and email=null.
    Customer(key =
        key ?: throw missingProperty("key", "key", this@run), name = name, email = email)
  }

  public override fun toJson(writer: JsonWriter, value: Customer?): Unit = writer.run {
    if (value == null) {
        // A null Customer is rejected rather than written as JSON null. Callers who need nulls
        // wrap the adapter with nullSafe().
        throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    beginObject()
    name("key")
    entityKeyOfUUIDAdapter.toJson(this@run, value.key)
    // A null name or email is passed to the nullable adapter, not dropped, so the output always
    // holds all three names.
    name("name")
    nullableStringAdapter.toJson(this@run, value.name)
    name("email")
    nullableStringAdapter.toJson(this@run, value.email)
    endObject()
  }
}
