// Stand-in for Google sign-in internal zzq: the app's store of the last signed-in account and
// the options it signed in with (c saves into it).
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

final class zzq {
    private static zzq instance;

    private GoogleSignInOptions options;
    private GoogleSignInAccount account;

    private zzq() {
    }

    /** The one store of the app the context belongs to. */
    static synchronized zzq zzd(Context context) {
        if (instance == null) {
            instance = new zzq();
        }
        return instance;
    }

    synchronized void zzc(GoogleSignInOptions options, GoogleSignInAccount account) {
        this.options = options;
        this.account = account;
    }
}
