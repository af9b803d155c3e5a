// Stand-in for the Facebook SDK's AccessToken: the token of the person signed in through the
// stand-in login screen. Setting the current token tells every tracking AccessTokenTracker.
package com.facebook;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = currentAccessToken;
        currentAccessToken = accessToken;
        if (old != accessToken) {
            AccessTokenTracker.notifyChanged(old, accessToken);
        }
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED userId:" + userId + "}";
    }
}
