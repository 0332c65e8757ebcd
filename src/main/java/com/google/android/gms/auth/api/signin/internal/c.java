/*
 * Reply callback for call a. It sets a GoogleSignInResult carrying the account and status on that
 * call.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

final class c extends zzc {
    private final a a;

    c(a signInCall) {
        this.a = signInCall;
    }

    @Override
    public final void zzc(GoogleSignInAccount googleSignInAccount, Status status) {
        // For a non-null account, zzq.zzd takes the call's context, and its zzc gets the options
        // and the account before the result is set. A null account skips this step.
        if (googleSignInAccount != null) {
            zzq.zzd(this.a.a).zzc(this.a.b, googleSignInAccount);
        }
        this.a.setResult(new GoogleSignInResult(googleSignInAccount, status));
    }
}
