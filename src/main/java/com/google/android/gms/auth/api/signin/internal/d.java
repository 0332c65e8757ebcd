/*
 * Works like b but calls the service's zze, passing a new g built on this call and the client's
 * zzo() value.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class d extends f {
    d(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    protected final Result createFailedResult(Status status) {
        // The failure Status itself is returned as the Result, with no extra data.
        return status;
    }

    @Override
    protected final void doExecute(Api.AnyClient anyClient) {
        zzf signInClient = (zzf) anyClient;
        ((zzt) signInClient.getService()).zze(new g(this), signInClient.zzo());
    }
}
