// Stand-in for Firebase auth FirebaseUser: the signed-in Firebase user. Its ID token is an
// unsigned JWT ("alg":"none"): base64url header "." base64url payload "." (empty signature), the
// payload holding "sub" (the uid), "provider", "iat" and "exp" (seconds, one hour later).
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseUser {
    private static final long TOKEN_LIFETIME_SECS = 3600;

    private final String uid;
    private final String provider;
    private String idToken;
    private long idTokenExpiry;

    FirebaseUser(String uid, String provider) {
        this.uid = uid;
        this.provider = provider;
    }

    /** Completes on the main looper; forceRefresh mints a new token even if the last one is valid. */
    public Task<GetTokenResult> getIdToken(final boolean forceRefresh) {
        final TaskCompletionSource<GetTokenResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                source.setResult(new GetTokenResult(currentToken(forceRefresh)));
            }
        });
        return source.getTask();
    }

    private synchronized String currentToken(boolean forceRefresh) {
        long now = System.currentTimeMillis() / 1000;
        if (forceRefresh || idToken == null || now >= idTokenExpiry) {
            idTokenExpiry = now + TOKEN_LIFETIME_SECS;
            String header = "{\"alg\":\"none\",\"typ\":\"JWT\"}";
            String payload = "{\"sub\":\"" + uid + "\",\"provider\":\"" + provider + "\",\"iat\":" + now
                    + ",\"exp\":" + idTokenExpiry + "}";
            Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
            idToken = enc.encodeToString(header.getBytes(StandardCharsets.UTF_8)) + "."
                    + enc.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
        }
        return idToken;
    }
}
