// Stand-in for Google Play billing (obfuscated name m): SkuDetailsParams, which product ids of
// which type to query; built with m.d() (builder m.a).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class m {
    final List<String> skus;
    final String type;

    private m(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    /** A new builder. */
    public static a d() {
        return new a();
    }

    public static final class a {
        private List<String> skus = new ArrayList<>();
        private String type;

        private a() {
        }

        /** Product ids. */
        public a a(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        /** Product type ("inapp"). */
        public a a(String type) {
            this.type = type;
            return this;
        }

        /** Build. */
        public m a() {
            return new m(skus, type);
        }
    }
}
