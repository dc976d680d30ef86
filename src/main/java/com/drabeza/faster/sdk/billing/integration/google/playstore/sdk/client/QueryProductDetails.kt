/*
 * Builds a Play Billing product-details query for one product type and a list of product IDs, then
 * starts it asynchronously on the wrapped billing client. The result comes back through a delegate
 * built with the client's coroutine context. That delegate passes the billing result and the
 * possibly null product list on to the caller's suspend callback.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.client

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.drabeza.faster.sdk.billing.integration.google.playstore.logger.FasterBillingGooglePlayStoreLogger
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.client.delegates.CoroutineProductDetailsResponseDelegate

internal suspend fun PlayStoreClient.queryProductDetails(
    type: String,
    skus: List<String>,
    delegate: suspend (BillingResult, List<ProductDetails>?) -> Unit
) {
    FasterBillingGooglePlayStoreLogger.debug("About to query sku details for type $type and skus $skus")
    // Every ID gets the same product type, so mixed types need separate calls.
    val products = skus.map { sku ->
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(sku)
            .setProductType(type)
            .build()
    }
    val queryProductDetailsParams =
        QueryProductDetailsParams.newBuilder()
            .setProductList(products)
            .build()

    // Forwards the query result to the caller's delegate
    val listener: suspend (BillingResult, List<ProductDetails>?) -> Unit = { billingResult, productDetails ->
        delegate(billingResult, productDetails)
    }

    this.billingClient.queryProductDetailsAsync(
        queryProductDetailsParams,
        CoroutineProductDetailsResponseDelegate(
            this.coroutineContext,
            listener
        )
    )
}
