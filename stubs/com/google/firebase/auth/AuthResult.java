// Stand-in for Firebase auth AuthResult: the outcome of a successful sign-in (the signed-in
// user is then FirebaseAuth.getCurrentUser()).
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
