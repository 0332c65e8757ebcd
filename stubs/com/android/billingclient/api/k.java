// Stand-in for Google Play billing (obfuscated name k): PurchasesUpdatedListener, told how a
// purchase flow ended (the new purchases when it succeeded, else null).
package com.android.billingclient.api;

import java.util.List;

public interface k {
    void a(g billingResult, List<j> purchases);
}
