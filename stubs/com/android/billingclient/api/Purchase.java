// Stand-in for Google Play billing: Purchase, a bought product (package name, purchase token,
// original JSON, account identifiers); nested PurchasesResult is what a query finds.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Purchase {
    final String type;
    private final String packageName;
    private final String purchaseToken;
    private final String originalJson;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String packageName, String sku, String type, String purchaseToken, long purchaseTime,
      String obfuscatedAccountId, String obfuscatedProfileId) {
        this.type = type;
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedProfileId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("packageName", packageName);
        json.put("productId", sku);
        json.put("purchaseTime", purchaseTime);
        json.put("purchaseToken", purchaseToken);
        json.put("obfuscatedAccountId", obfuscatedAccountId);
        json.put("obfuscatedProfileId", obfuscatedProfileId);
        // Only these six fields are put in, unlike Play purchases, which also carry order id and
        // purchase state.
        this.originalJson = new JSONObject(json).toString();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    /** The query's result and the purchases it found. */
    public static final class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
