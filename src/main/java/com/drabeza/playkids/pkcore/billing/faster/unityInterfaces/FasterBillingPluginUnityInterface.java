/*
 * Exposes the billing plugin's setup, purchase, product lookup and purchase-recovery operations as
 * static methods. Each method forwards its arguments unchanged to the shared
 * FasterBillingPlugin.INSTANCE. Most calls pass a callback object name and success and error
 * method names, and the plugin decides how outcomes reach them. The two methods that change a name
 * on the way are startSdk, which goes to startPlayStoreSdk, and restorePurchases, which goes to
 * restore. Nothing here validates arguments or checks call order, so null or empty values reach
 * the plugin as given.
 */
package com.drabeza.playkids.pkcore.billing.faster.unityInterfaces;

import com.drabeza.playkids.pkcore.billing.faster.FasterBillingPlugin;

public class FasterBillingPluginUnityInterface {

    /**
     * The six strings are passed positionally: three callback names, then productId, environment
     * and billingPlatformId. Swapping any of them at the call site reaches startPlayStoreSdk
     * without any error here.
     */
    public static void startSdk(
            final String callbackObjectName,
            final String callbackSuccessMethodName,
            final String callbackErrorMethodName,
            final String productId,
            final String environment,
            final String billingPlatformId) {
        FasterBillingPlugin.INSTANCE.startPlayStoreSdk(
                callbackObjectName,
                callbackSuccessMethodName,
                callbackErrorMethodName,
                productId,
                environment,
                billingPlatformId
        );
    }

    /**
     * Like setAuthSession in the identity interface, this takes no callback names, so the caller
     * gets no outcome from it.
     */
    public static void updateSessionToken(final String userId, final String sessionToken) {
        FasterBillingPlugin.INSTANCE.updateSessionToken(userId, sessionToken);
    }

    public static void buyIapProduct(
            final String callbackObjectName,
            final String callbackSuccessMethodName,
            final String callbackErrorMethodName,
            final String sku,
            final String profileId) {
        FasterBillingPlugin.INSTANCE.buyIapProduct(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName, sku, profileId);
    }

    /**
     * Matches buyIapProduct argument for argument and differs only in calling buySubscription on
     * the plugin.
     */
    public static void buySubscription(
            final String callbackObjectName,
            final String callbackSuccessMethodName,
            final String callbackErrorMethodName,
            final String sku,
            final String profileId) {
        FasterBillingPlugin.INSTANCE.buySubscription(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName, sku, profileId);
    }

    public static void getProduct(final String callbackObjectName, final String callbackSuccessMethodName, final String callbackErrorMethodName, final String sku) {
        FasterBillingPlugin.INSTANCE.getProduct(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName, sku);
    }

    public static void fetchPurchases(final String callbackObjectName, final String callbackSuccessMethodName, final String callbackErrorMethodName) {
        FasterBillingPlugin.INSTANCE.fetchPurchases(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName);
    }

    /**
     * Java passes the skus array by reference, so the plugin receives the caller's own array
     * object, and a null array is forwarded as null.
     */
    public static void fetchProducts(final String callbackObjectName, final String callbackSuccessMethodName, final String callbackErrorMethodName, final String[] skus) {
        FasterBillingPlugin.INSTANCE.fetchProducts(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName, skus);
    }

    public static void restorePurchases(final String callbackObjectName, final String callbackSuccessMethodName, final String callbackErrorMethodName) {
        FasterBillingPlugin.INSTANCE.restore(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName);
    }

    /**
     * The results arrive only through the named callbacks, as with fetchPurchases and
     * restorePurchases.
     */
    public static void getUnprocessedPurchases(final String callbackObjectName, final String callbackSuccessMethodName, final String callbackErrorMethodName) {
        FasterBillingPlugin.INSTANCE.getUnprocessedPurchases(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName);
    }
}
