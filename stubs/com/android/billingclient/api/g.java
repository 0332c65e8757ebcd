// Stand-in for Google Play billing (obfuscated name g): BillingResult, a response code
// (0 OK, 1 user cancelled, 8 item not owned, ...) and a debug message.
package com.android.billingclient.api;

public final class g {
    private final int responseCode;
    private final String debugMessage;

    g(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** Response code. */
    public int a() {
        return responseCode;
    }

    /** Debug message. */
    public String b() {
        return debugMessage;
    }
}
