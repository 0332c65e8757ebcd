// Stand-in for Google Play billing: SkuDetails, the details of one product (its id and type),
// handed to the purchase flow.
package com.android.billingclient.api;

public final class SkuDetails {
    final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
