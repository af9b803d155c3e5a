// Stand-in for the Facebook SDK's CallbackManager: passes the result of the stand-in login screen
// (request code FacebookLoginStandInActivity.REQUEST_CODE) to the login. A confirmed login makes an
// AccessToken (user id derived from the e-mail) and a Profile, keeps the fields for GraphRequest,
// sets both current (which tells the trackers) and then calls the registered callback's onSuccess.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public final class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    /** Used by LoginManager.registerCallback (and so by LoginButton.registerCallback). */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        this.loginCallback = callback;
    }

    /** Returns true when the result was the login's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FacebookLoginStandInActivity.REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            if (loginCallback != null) {
                loginCallback.onCancel();
            }
            return true;
        }
        String firstName = data.getStringExtra(FacebookLoginStandInActivity.EXTRA_FIRST_NAME);
        String lastName = data.getStringExtra(FacebookLoginStandInActivity.EXTRA_LAST_NAME);
        String email = data.getStringExtra(FacebookLoginStandInActivity.EXTRA_EMAIL);
        if (TextUtils.isEmpty(email)) {
            if (loginCallback != null) {
                loginCallback.onError(new FacebookException("The login returned no e-mail."));
            }
            return true;
        }
        String userId = Long.toString(UUID.nameUUIDFromBytes(
                email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)).getMostSignificantBits()
                & Long.MAX_VALUE);
        JSONObject fields = new JSONObject();
        try {
            fields.put("id", userId);
            fields.put("first_name", firstName == null ? "" : firstName);
            fields.put("last_name", lastName == null ? "" : lastName);
            fields.put("name", ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim());
            fields.put("email", email);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        GraphRequest.rememberUser(userId, fields);
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId);
        Profile.setCurrentProfile(new Profile(userId, firstName, lastName));
        AccessToken.setCurrentAccessToken(token);
        if (loginCallback != null) {
            loginCallback.onSuccess(new LoginResult(token));
        }
        return true;
    }
}
