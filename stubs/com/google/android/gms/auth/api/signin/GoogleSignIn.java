// Stand-in for Google sign-in GoogleSignIn: makes the client and reads the account from the
// sign-in screen's activity result. The result Intent carries the account as string extras
// "id" and "idToken"; a missing Intent or one without "id" means the
// sign-in was cancelled (ApiException with status 12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** Complete at once: the account is in the Intent, or the task fails with an ApiException. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null || id.isEmpty()) {
            source.setException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        } else {
            source.setResult(new GoogleSignInAccount(id, data.getStringExtra("idToken")));
        }
        return source.getTask();
    }
}
