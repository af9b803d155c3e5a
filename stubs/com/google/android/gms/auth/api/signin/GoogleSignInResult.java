// Stand-in for Google Play services' GoogleSignInResult: the account signed in (null on failure)
// and the status of the sign-in.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult implements Result {

    private final GoogleSignInAccount account;
    private final Status status;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "GoogleSignInResult{account=" + account + ", status=" + status + "}";
    }
}
