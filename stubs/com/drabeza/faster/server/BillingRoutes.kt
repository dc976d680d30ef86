/*
 * Part of the Faster server stand-in (see FasterServerStandIn): the billing routes.
 * Google Play purchases are registered as acquisitions for the customer whose auth session the
 * request names, each with a key of its own and the type its SKU has in the Play Billing
 * stand-in's catalogue; once consumed or acknowledged they are reported as purchases.
 */
package com.drabeza.faster.server

import com.android.billingclient.api.SkuCatalogue
import com.drabeza.faster.sdk.account.request.FasterAccountServerAPI
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.request.PurchaseRegisterRequestBody
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.request.RegisterAcquisitionsRequestBody
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.response.GooglePlayExternalSkuType
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.response.RegisterAcquisitionsResponseBody
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.response.RegisterPurchaseResponseBody
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.response.RegisteredAcquisition
import com.drabeza.faster.sdk.billing.model.EntityKey
import com.drabeza.faster.sdk.billing.model.Environment
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class BillingRoutes(private val server: FasterServerStandIn) {

    /** A billing platform set up on the server: the product and environment it bills for. */
    data class Platform(val productId: String, val environment: Environment)

    /** A registered acquisition: its key, whose it is, and the price the app reported. */
    data class Acquisition(
        val key: EntityKey<UUID>,
        val userId: String,
        val skuId: String,
        val type: GooglePlayExternalSkuType,
        val purchaseToken: String,
        val priceCurrencyCode: String?,
        val priceAmountMicros: Long?
    )

    private val platformsById = ConcurrentHashMap<UUID, Platform>()
    private val acquisitionsByToken = ConcurrentHashMap<String, Acquisition>()
    private val reportedTokens = ConcurrentHashMap.newKeySet<String>()

    /** Registered acquisitions by purchase token. */
    val acquisitions: Map<String, Acquisition> get() = acquisitionsByToken.toMap()

    /** Tokens of the purchases reported as consumed or acknowledged. */
    val reportedPurchases: Set<String> get() = reportedTokens.toSet()

    /** Sets a billing platform up, as the game's maker does on the real server. */
    fun addPlatform(billingPlatformId: UUID, productId: String, environment: Environment) {
        platformsById[billingPlatformId] = Platform(productId, environment)
    }

    init {
        server.route("POST", "v1/integration/google-play/acquisitions") { call ->
            val userId = customerOf(call) ?: return@route server.error(401, "No valid customer session")
            val body = call.read(RegisterAcquisitionsRequestBody::class.java)
            val platform = platformsById[body.billingPlatformId]
                ?: return@route server.error(404, "Unknown billing platform ${body.billingPlatformId}")
            // SKUs the catalogue doesn't sell are left out of the answer.
            val registered = body.acquisitions.mapNotNull { acquisition ->
                val type = typeOf(acquisition.skuId) ?: return@mapNotNull null
                acquisitionsByToken.computeIfAbsent(acquisition.purchaseToken) {
                    Acquisition(EntityKey(platform.productId, platform.environment, UUID.randomUUID()), userId,
                        acquisition.skuId, type, acquisition.purchaseToken, acquisition.priceCurrencyCode,
                        acquisition.priceAmountMicros)
                }
            }
            FasterServerStandIn.Answer(201, RegisterAcquisitionsResponseBody(registered.map {
                RegisteredAcquisition(it.key, it.skuId, it.type, it.purchaseToken)
            }))
        }

        server.route("POST", "v1/integration/google-play/purchase") { call ->
            customerOf(call) ?: return@route server.error(401, "No valid customer session")
            val body = call.read(PurchaseRegisterRequestBody::class.java)
            if (!platformsById.containsKey(body.billingPlatformId)) {
                return@route server.error(404, "Unknown billing platform ${body.billingPlatformId}")
            }
            val acquisition = acquisitionsByToken[body.purchaseToken]
                ?: return@route server.error(404, "No acquisition for this purchase token")
            reportedTokens += body.purchaseToken
            FasterServerStandIn.Answer(201, RegisterPurchaseResponseBody(acquisition.skuId, acquisition.type))
        }
    }

    /** The user whose live auth session the call names, or null. */
    private fun customerOf(call: FasterServerStandIn.Call) =
        call.header(FasterAccountServerAPI.AUTH_TOKEN_HEADER)?.let { server.account.userOfToken(it) }

    private fun typeOf(skuId: String) =
        SkuCatalogue.find(skuId)?.let { GooglePlayExternalSkuType.valueOf(it.serverType) }
}
