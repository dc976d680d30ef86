package com.drabeza.playkids.pkcore.billing.faster.unityInterfaces;

import com.drabeza.playkids.pkcore.billing.faster.FasterBillingPlugin;

/**
 * Each method forwards its arguments unchanged, in the same order, to the plugin singleton. Every
 * parameter is a String, so a swapped argument would still compile; keep the order in step with
 * the plugin's.
 */
public class FasterBillingPluginUnityInterface {

    /**
     * The pull and auto-acknowledge flags are strings here. Parsing them belongs to
     * startPlayStoreSdk.
     */
    public static void startSdk(
            final String platformMerchantId,
            final String platformBundleId,
            final String platformPullStartup,
            final String platformPullTransactions,
            final String platformPullTransactionProcessing,
            final String platformAutomaticallyAckRemote) {
        FasterBillingPlugin.INSTANCE.startPlayStoreSdk(
                platformMerchantId,
                platformBundleId,
                platformPullStartup,
                platformPullTransactions,
                platformPullTransactionProcessing,
                platformAutomaticallyAckRemote
        );
    }

    public static void updateSessionToken(final String callbackId, final String identity) {
        FasterBillingPlugin.INSTANCE.updateSessionToken(callbackId, identity);
    }

    public static void buyIapProduct(
            final String callbackId,
            final String accountUuid,
            final String paramAccountInfo,
            final String identity,
            final String offerId) {
        FasterBillingPlugin.INSTANCE.buyIapProduct(callbackId, accountUuid, paramAccountInfo, identity, offerId);
    }

    /**
     * Unlike buyIapProduct, this takes accountInfo and packageName but no identity.
     */
    public static void buySubscription(
            final String callbackId,
            final String accountInfo,
            final String packageName,
            final String subscriptionId,
            final String offerId) {
        FasterBillingPlugin.INSTANCE.buySubscription(callbackId, accountInfo, packageName, subscriptionId, offerId);
    }

    public static void getProduct(final String callbackId, final String sku, final String identity, final String offerId) {
        FasterBillingPlugin.INSTANCE.getProduct(callbackId, sku, identity, offerId);
    }

    public static void fetchPurchases(final String callbackId, final String accountId, final String identity) {
        FasterBillingPlugin.INSTANCE.fetchPurchases(callbackId, accountId, identity);
    }

    /**
     * The skus array is passed on as the same array, not a copy.
     */
    public static void fetchProducts(final String callbackId, final String accountId, final String identity, final String[] skus) {
        FasterBillingPlugin.INSTANCE.fetchProducts(callbackId, accountId, identity, skus);
    }

    /**
     * Forwards to restore, not a method named restorePurchases, so search for restore when tracing
     * this call.
     */
    public static void restorePurchases(final String callbackId, final String accountId, final String identity) {
        FasterBillingPlugin.INSTANCE.restore(callbackId, accountId, identity);
    }

    public static void getUnprocessedPurchases(final String callbackId, final String accountId, final String identity) {
        FasterBillingPlugin.INSTANCE.getUnprocessedPurchases(callbackId, accountId, identity);
    }
}
