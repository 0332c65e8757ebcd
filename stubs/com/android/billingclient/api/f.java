// Stand-in for Google Play billing (obfuscated name f): BillingFlowParams, what to buy (sku
// details) and the obfuscated account and profile ids to attach to the purchase; built with
// f.j() (builder a(l), a(accountId), b(profileId), a()).
package com.android.billingclient.api;

public final class f {
    final l skuDetails;
    final String obfuscatedAccountId;
    final String obfuscatedProfileId;

    private f(l skuDetails, String obfuscatedAccountId, String obfuscatedProfileId) {
        this.skuDetails = skuDetails;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    /** A new builder. */
    public static a j() {
        return new a();
    }

    public static final class a {
        private l skuDetails;
        private String obfuscatedAccountId;
        private String obfuscatedProfileId;

        private a() {
        }

        /** Sku details of the product to buy. */
        public a a(l skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /** Obfuscated account id. */
        public a a(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        /** Obfuscated profile id. */
        public a b(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /** Build. */
        public f a() {
            return new f(skuDetails, obfuscatedAccountId, obfuscatedProfileId);
        }
    }
}
