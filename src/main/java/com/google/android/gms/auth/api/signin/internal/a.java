/*
 * Runs a sign-in request. doExecute casts the client to zzf, takes its service as zzt, and calls
 * zzc with a new c built on this call together with the stored options. The context and options
 * are package-visible fields because c reads them when the reply arrives.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class a extends f {
    final Context a;
    final GoogleSignInOptions b;

    a(GoogleApiClient googleApiClient, Context context, GoogleSignInOptions googleSignInOptions) {
        super(googleApiClient);
        this.a = context;
        this.b = googleSignInOptions;
    }

    @Override
    protected final Result createFailedResult(Status status) {
        // A failed result carries no account, only the given status.
        return new GoogleSignInResult(null, status);
    }

    @Override
    protected final void doExecute(Api.AnyClient anyClient) {
        ((zzt) ((zzf) anyClient).getService()).zzc(new c(this), this.b);
    }
}
