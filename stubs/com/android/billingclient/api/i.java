// Stand-in for Google Play billing (obfuscated name i): ConsumeResponseListener, told how
// consuming the purchase with this token went.
package com.android.billingclient.api;

public interface i {
    void a(g billingResult, String purchaseToken);
}
