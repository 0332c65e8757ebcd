// Stand-in for Google Play services common.api Status: the outcome code of an API call
// (0 = success); itself a Result.
package com.google.android.gms.common.api;

public final class Status implements Result {
    final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
