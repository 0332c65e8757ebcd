// Stand-in for Google Play billing (obfuscated name j): Purchase, a bought product (package
// name, purchase token, original JSON, account identifiers); nested j.a is PurchasesResult.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class j {
    final String type;
    private final String packageName;
    private final String purchaseToken;
    private final String originalJson;
    private final com.android.billingclient.api.a accountIdentifiers;

    j(String packageName, String sku, String type, String purchaseToken, long purchaseTime,
      String obfuscatedAccountId, String obfuscatedProfileId) {
        this.type = type;
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = new com.android.billingclient.api.a(obfuscatedProfileId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("packageName", packageName);
        json.put("productId", sku);
        json.put("purchaseTime", purchaseTime);
        json.put("purchaseToken", purchaseToken);
        json.put("obfuscatedAccountId", obfuscatedAccountId);
        json.put("obfuscatedProfileId", obfuscatedProfileId);
        this.originalJson = new JSONObject(json).toString();
    }

    /** Package name. */
    public String a() {
        return packageName;
    }

    /** Purchase token. */
    public String b() {
        return purchaseToken;
    }

    /** Original JSON. */
    public String c() {
        return originalJson;
    }

    /** Account identifiers. */
    public com.android.billingclient.api.a e() {
        return accountIdentifiers;
    }

    /** PurchasesResult: the query's result and the purchases it found. */
    public static final class a {
        private final g billingResult;
        private final List<j> purchases;

        a(g billingResult, List<j> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public g a() {
            return billingResult;
        }

        public List<j> b() {
            return purchases;
        }
    }
}
