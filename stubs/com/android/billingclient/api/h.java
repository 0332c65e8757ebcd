// Stand-in for Google Play billing (obfuscated name h): ConsumeParams, the token of the purchase
// to consume; built with h.b() (builder a(token), a()).
package com.android.billingclient.api;

public final class h {
    final String purchaseToken;

    private h(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** A new builder. */
    public static a b() {
        return new a();
    }

    public static final class a {
        private String purchaseToken;

        private a() {
        }

        /** Purchase token. */
        public a a(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** Build. */
        public h a() {
            return new h(purchaseToken);
        }
    }
}
