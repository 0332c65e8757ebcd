// Stand-in for Firebase auth FirebaseAuth: signs in with a Google credential. The user's uid is
// derived from the Google account the id token (else the access token) names: its "sub" claim
// when the token is a JWT, else the whole token; uid = first 28 hex chars of
// SHA-256("google.com:" + that). A credential with no token fails. The same
// Google account thus always gives the same Firebase user. Results arrive on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Null until a sign-in succeeds. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isEmpty(credential.idToken) && isEmpty(credential.accessToken)) {
                    source.setException(new IllegalArgumentException(
                            "credential of " + credential.provider + " has no token"));
                    return;
                }
                FirebaseUser user = new FirebaseUser(uidOf(credential), credential.provider);
                synchronized (FirebaseAuth.this) {
                    currentUser = user;
                }
                source.setResult(new AuthResult());
            }
        });
        return source.getTask();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String uidOf(AuthCredential credential) {
        String subject = isEmpty(credential.idToken) ? credential.accessToken : credential.idToken;
        String[] parts = subject.split("\\.");
        if (parts.length >= 2) {
            try {
                String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
                String sub = new JSONObject(payload).optString("sub");
                if (!sub.isEmpty()) {
                    subject = sub;
                }
            } catch (Exception notAJwt) {
                // an opaque token names the account by itself
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((credential.provider + ":" + subject).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.substring(0, 28);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
