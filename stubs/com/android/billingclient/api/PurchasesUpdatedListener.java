// Stand-in for Google Play billing: PurchasesUpdatedListener, told how a purchase flow ended
// (the new purchases when it succeeded, else null).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
