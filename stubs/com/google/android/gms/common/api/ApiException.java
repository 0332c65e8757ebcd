// Stand-in for Google Play services common.api ApiException: an API call that failed with a Status.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(Status status) {
        super("status code " + status.statusCode);
    }
}
