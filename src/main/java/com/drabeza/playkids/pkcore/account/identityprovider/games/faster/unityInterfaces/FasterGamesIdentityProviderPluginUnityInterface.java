package com.drabeza.playkids.pkcore.account.identityprovider.games.faster.unityInterfaces;

import com.drabeza.playkids.pkcore.account.identityprovider.games.faster.FasterGamesIdentityProviderPlugin;

/**
 * Static pass-throughs to the plugin singleton. Nothing is validated, parsed or defaulted here, so
 * null or malformed strings reach the plugin exactly as given.
 */
public class FasterGamesIdentityProviderPluginUnityInterface {

    /**
     * Both flags arrive as strings, not booleans. Interpreting them is left to
     * startGamesIdentityProviderSdk.
     */
    public static void startSdk(String platformVersionId, String platformAutoManaged, String platformIdTokenNeeded) {
        FasterGamesIdentityProviderPlugin.INSTANCE.startGamesIdentityProviderSdk(platformVersionId, platformAutoManaged, platformIdTokenNeeded);
    }

    public static void signIn(String callbackId, String scopes, String identity) {
        FasterGamesIdentityProviderPlugin.INSTANCE.signIn(callbackId, scopes, identity);
    }

    public static void silentSignIn(String callbackId, String scopes, String identity) {
        FasterGamesIdentityProviderPlugin.INSTANCE.silentSignIn(callbackId, scopes, identity);
    }

    public static void signOut(String callbackId, String scopes, String identity) {
        FasterGamesIdentityProviderPlugin.INSTANCE.signOut(callbackId, scopes, identity);
    }

    public static void linkCredentials(String callbackId, String identity, String query) {
        FasterGamesIdentityProviderPlugin.INSTANCE.linkCredentials(callbackId, identity, query);
    }

    /**
     * Unlike the other calls, this one takes no callbackId and returns nothing, so the caller gets
     * no outcome from it.
     */
    public static void setAuthSession(String sessionInfo) {
        FasterGamesIdentityProviderPlugin.INSTANCE.setAuthSession(sessionInfo);
    }

    public static void getAuthSession(String callbackId, String scopes, String identity) {
        FasterGamesIdentityProviderPlugin.INSTANCE.getAuthSession(callbackId, scopes, identity);
    }

    public static void hasGooglePlayGames(String callbackId, String scopes, String identity) {
        FasterGamesIdentityProviderPlugin.INSTANCE.hasGooglePlayGames(callbackId, scopes, identity);
    }
}
