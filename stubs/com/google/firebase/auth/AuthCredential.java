// Stand-in for Firebase auth AuthCredential: a sign-in provider's proof of identity that
// FirebaseAuth.signInWithCredential exchanges for a Firebase user.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String idToken;
    final String accessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
