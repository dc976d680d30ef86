/*
 * Reads and writes RegisterAcquisitionsResponseBody JSON through Moshi. The acquisitions array
 * goes to a List<RegisteredAcquisition> adapter taken from the same Moshi instance, so how each
 * element is converted depends on that instance. acquisitions is the only recognised name. Any
 * other name is skipped, and acquisitions must be present and non-null.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

/**
 * ```
 * class RegisterAcquisitionsResponseBody(
 *   val acquisitions: List<RegisteredAcquisition>)
 * ```
 */
internal class RegisterAcquisitionsResponseBodyJsonAdapter(moshi: Moshi) :
    JsonAdapter<RegisterAcquisitionsResponseBody>() {
  /**
   * The single option maps "acquisitions" to index 0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("acquisitions")

  private val listOfRegisteredAcquisitionAdapter: JsonAdapter<List<RegisteredAcquisition>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RegisteredAcquisition::class.java),
      emptySet(), "acquisitions")

  public override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("RegisterAcquisitionsResponseBody").append(')')
  }

  public override fun fromJson(reader: JsonReader): RegisterAcquisitionsResponseBody = reader.run {
    var acquisitions: List<RegisteredAcquisition>? = null
    beginObject()
    while (hasNext()) {
      when (selectName(options)) {
        0 -> {
          // A JSON null array throws unexpectedNull here. An empty array [] is accepted and gives
          // an empty list.
          acquisitions = listOfRegisteredAcquisitionAdapter.fromJson(this@run) ?:
              throw unexpectedNull("acquisitions", "acquisitions", this@run)
        }
        -1 -> {
          // Unknown name, skip it.
          skipName()
          // An unknown value of any shape is consumed whole, so the loop goes on at the next name.
          skipValue()
        }
      }
    }
    endObject()
    // A missing acquisitions throws missingProperty once the object is closed. For example, {}
    // fails, while {"acquisitions":[],"x":1} succeeds with an empty list.
    RegisterAcquisitionsResponseBody(acquisitions =
        acquisitions ?: throw missingProperty("acquisitions", "acquisitions", this@run),)
  }

  public override fun toJson(writer: JsonWriter, value: RegisterAcquisitionsResponseBody?):
      Unit = writer.run {
    if (value == null) {
        // A null body is rejected instead of being written as JSON null.
        throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    beginObject()
    name("acquisitions")
    listOfRegisteredAcquisitionAdapter.toJson(this@run, value.acquisitions)
    endObject()
  }
}
