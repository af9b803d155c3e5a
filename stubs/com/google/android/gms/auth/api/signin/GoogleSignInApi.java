// Stand-in for Google Play services' GoogleSignInApi: sign-in goes through GoogleSignInStandInActivity,
// which accepts whatever e-mail the person enters. There are no cached credentials, so a silent
// sign-in always answers "sign-in required" at once.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), GoogleSignInStandInActivity.class);
    }

    /**
     * Reads the result of the sign-in screen: no data means the person backed out (CANCELED); data
     * without an e-mail means no one signed in (SIGN_IN_REQUIRED).
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED, "sign-in canceled"));
        }
        String email = data.getStringExtra(GoogleSignInStandInActivity.EXTRA_EMAIL);
        if (TextUtils.isEmpty(email)) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "no account chosen"));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(email), new Status(CommonStatusCodes.SUCCESS));
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(null,
                new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "not signed in")));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}
