/*
 * Exposes the games identity plugin's sign-in and session operations as static methods, so a
 * caller needs no instance. Each method forwards its arguments unchanged to the shared
 * FasterGamesIdentityProviderPlugin.INSTANCE. Most calls take a callback object name plus success
 * and error method names, and the plugin decides how outcomes reach them. No call order or
 * argument checks happen here, so any such rules rest with the plugin.
 */
package com.drabeza.playkids.pkcore.account.identityprovider.games.faster.unityInterfaces;

import com.drabeza.playkids.pkcore.account.identityprovider.games.faster.FasterGamesIdentityProviderPlugin;

public class FasterGamesIdentityProviderPluginUnityInterface {

    /**
     * Only the name changes on the way through: startSdk maps to startGamesIdentityProviderSdk,
     * with the three callback names in the same order.
     */
    public static void startSdk(String callbackObjectName, String callbackSuccessMethodName, String callbackErrorMethodName) {
        FasterGamesIdentityProviderPlugin.INSTANCE.startGamesIdentityProviderSdk(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName);
    }

    public static void signIn(String callbackObjectName, String callbackSuccessMethodName, String callbackErrorMethodName) {
        FasterGamesIdentityProviderPlugin.INSTANCE.signIn(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName);
    }

    /**
     * Has the same signature and forwarding as signIn; any difference between a silent and an
     * interactive sign-in lives in the plugin's silentSignIn.
     */
    public static void silentSignIn(String callbackObjectName, String callbackSuccessMethodName, String callbackErrorMethodName) {
        FasterGamesIdentityProviderPlugin.INSTANCE.silentSignIn(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName);
    }

    public static void signOut(String callbackObjectName, String callbackSuccessMethodName, String callbackErrorMethodName) {
        FasterGamesIdentityProviderPlugin.INSTANCE.signOut(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName);
    }

    public static void linkCredentials(String callbackObjectName, String callbackSuccessMethodName, String callbackErrorMethodName) {
        FasterGamesIdentityProviderPlugin.INSTANCE.linkCredentials(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName);
    }

    /**
     * Unlike the other calls, this one takes no callback object and returns nothing, so the caller
     * gets no outcome from it.
     */
    public static void setAuthSession(String authToken) {
        FasterGamesIdentityProviderPlugin.INSTANCE.setAuthSession(authToken);
    }

    /**
     * Reads the session that setAuthSession stores, but reports it only through the named
     * callbacks, since this method itself returns nothing.
     */
    public static void getAuthSession(String callbackObjectName, String callbackSuccessMethodName, String callbackErrorMethodName) {
        FasterGamesIdentityProviderPlugin.INSTANCE.getAuthSession(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName);
    }

    /**
     * The answer comes back through the success or error callback, not as a return value, so
     * callers must wait for the callback.
     */
    public static void hasGooglePlayGames(String callbackObjectName, String callbackSuccessMethodName, String callbackErrorMethodName) {
        FasterGamesIdentityProviderPlugin.INSTANCE.hasGooglePlayGames(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName);
    }
}
