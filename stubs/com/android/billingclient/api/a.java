// Stand-in for Google Play billing (obfuscated name a): AccountIdentifiers of a purchase. a()
// gives the obfuscated profile id that the purchase flow set (f.a builder b(String)); the SDK
// carries its order reference in it.
package com.android.billingclient.api;

public final class a {
    private final String obfuscatedProfileId;

    a(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String a() {
        return obfuscatedProfileId;
    }
}
