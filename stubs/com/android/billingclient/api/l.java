// Stand-in for Google Play billing (obfuscated name l): SkuDetails, the details of one product
// (its id and type), handed to the purchase flow.
package com.android.billingclient.api;

public final class l {
    final String sku;
    final String type;

    l(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
