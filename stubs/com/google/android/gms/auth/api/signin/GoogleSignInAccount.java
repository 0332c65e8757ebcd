// Stand-in for Google sign-in GoogleSignInAccount: the signed-in Google account as the sign-in
// screen returned it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    /** Null when the sign-in screen gave no id token. */
    public String getIdToken() {
        return idToken;
    }
}
