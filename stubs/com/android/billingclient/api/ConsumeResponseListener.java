// Stand-in for Google Play billing: ConsumeResponseListener, told how consuming the purchase
// with this token went.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
