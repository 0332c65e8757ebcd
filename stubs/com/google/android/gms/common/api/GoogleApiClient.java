// Stand-in for Google Play services common.api GoogleApiClient: the connection an API call runs
// on (internal a, b, d take one).
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
