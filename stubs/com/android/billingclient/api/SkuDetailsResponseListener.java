// Stand-in for Google Play billing: SkuDetailsResponseListener, given the details of the queried
// products.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
