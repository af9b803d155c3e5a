// Stand-in for the Facebook SDK's LoginManager: a login opens FacebookLoginStandInActivity for a
// result (request code FacebookLoginStandInActivity.REQUEST_CODE); the activity passes that result
// to its CallbackManager, which completes the login.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookLoginStandInActivity;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookLoginStandInActivity.class);
        if (permissions != null) {
            intent.putStringArrayListExtra(FacebookLoginStandInActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        }
        activity.startActivityForResult(intent, FacebookLoginStandInActivity.REQUEST_CODE);
    }
}
