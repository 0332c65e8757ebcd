// Stand-in for Google sign-in internal f: the base of the sign-in API calls (internal a, b, d).
// A call runs on a client through doExecute and finishes once with a Result; when it cannot
// run, createFailedResult turns a Status into its result.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

abstract class f {
    private final GoogleApiClient client;
    private Result result;

    f(GoogleApiClient client) {
        this.client = client;
    }

    protected abstract Result createFailedResult(Status status);

    protected abstract void doExecute(Api.AnyClient anyClient);

    /** The first result finishes the call; later ones are ignored. */
    final synchronized void setResult(Result result) {
        if (this.result == null) {
            this.result = result;
        }
    }
}
