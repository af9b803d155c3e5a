// Stand-in for Google Play services' GoogleSignInAccount: the account signed in, known by its e-mail.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    private final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{email=" + email + "}";
    }
}
