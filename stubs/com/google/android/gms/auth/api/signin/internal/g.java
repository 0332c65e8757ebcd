// Stand-in for Google sign-in internal g: the revoke-access callback that finishes call d with
// the service's status.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Status;

final class g extends zzc {
    private final d call;

    g(d call) {
        this.call = call;
    }

    @Override
    public void zzf(Status status) {
        call.setResult(status);
    }
}
