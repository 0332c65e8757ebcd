// Stand-in for Google sign-in internal e: the sign-out callback that finishes call b with the
// service's status.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Status;

final class e extends zzc {
    private final b call;

    e(b call) {
        this.call = call;
    }

    @Override
    public void zze(Status status) {
        call.setResult(status);
    }
}
