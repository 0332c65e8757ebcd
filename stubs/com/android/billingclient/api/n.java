// Stand-in for Google Play billing (obfuscated name n): SkuDetailsResponseListener, given the
// details of the queried products.
package com.android.billingclient.api;

import java.util.List;

public interface n {
    void a(g billingResult, List<l> skuDetailsList);
}
