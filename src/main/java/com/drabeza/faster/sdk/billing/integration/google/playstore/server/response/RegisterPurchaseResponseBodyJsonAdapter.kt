/*
 * Converts RegisterPurchaseResponseBody to and from JSON through Moshi. skuId uses a non-null
 * String adapter, and type uses whatever adapter the Moshi instance supplies for
 * GooglePlayExternalSkuType. Reading matches names by index, skips unknown names, and requires
 * both fields to be present and non-null. Writing emits skuId and then type.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

/**
 * ```
 * class RegisterPurchaseResponseBody(
 *   val skuId: String, val type: GooglePlayExternalSkuType)
 * ```
 */
internal class RegisterPurchaseResponseBodyJsonAdapter(moshi: Moshi) :
    JsonAdapter<RegisterPurchaseResponseBody>() {
  /**
   * Index 0 is skuId and index 1 is type, matching the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("skuId", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "skuId")

  private val googlePlayExternalSkuTypeAdapter: JsonAdapter<GooglePlayExternalSkuType> =
      moshi.adapter(GooglePlayExternalSkuType::class.java, emptySet(), "type")

  public override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("RegisterPurchaseResponseBody").append(')')
  }

  public override fun fromJson(reader: JsonReader): RegisterPurchaseResponseBody = reader.run {
    var skuId: String? = null
    var type: GooglePlayExternalSkuType? = null
    beginObject()
    while (hasNext()) {
      when (selectName(options)) {
        0 -> {
          // A JSON null skuId throws at once. A repeated skuId keeps the last value.
          skuId = stringAdapter.fromJson(this@run) ?: throw unexpectedNull("skuId", "skuId",
              this@run)
        }
        1 -> {
          // A null type throws here. A value the type adapter can't map fails inside that adapter,
          // before this check is reached.
          type = googlePlayExternalSkuTypeAdapter.fromJson(this@run) ?:
              throw unexpectedNull("type", "type", this@run)
        }
        -1 -> {
          // Unknown name, skip it.
          skipName()
          skipValue()
        }
      }
    }
    endObject()
    // Each field that never appeared throws missingProperty, checked in order skuId then type. So
    // {"type":…} reports skuId as missing, and {"skuId":"a"} reports type.
    RegisterPurchaseResponseBody(skuId = skuId ?: throw missingProperty("skuId", "skuId", this@run),
        type = type ?: throw missingProperty("type", "type", this@run))
  }

  public override fun toJson(writer: JsonWriter, value: RegisterPurchaseResponseBody?): Unit =
      writer.run {
    if (value == null) {
        // A null body is rejected. Callers who need null output use nullSafe().
        throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    beginObject()
    name("skuId")
    stringAdapter.toJson(this@run, value.skuId)
    name("type")
    googlePlayExternalSkuTypeAdapter.toJson(this@run, value.type)
    endObject()
  }
}
