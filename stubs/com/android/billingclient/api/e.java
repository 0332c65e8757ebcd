// Stand-in for Google Play billing (obfuscated name e): BillingClientStateListener, told when
// the connection to the billing service is set up or lost.
package com.android.billingclient.api;

public interface e {
    /** Set-up finished with this result. */
    void a(g billingResult);

    /** The service disconnected. */
    void a();
}
