// Stand-in for Google Play services common.api Api: only the nested client type the sign-in
// internals (internal a, b, d) are handed.
package com.google.android.gms.common.api;

public final class Api {
    private Api() {
    }

    /** A connected client of some API. */
    public interface AnyClient {
    }
}
