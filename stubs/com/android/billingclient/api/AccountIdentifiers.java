// Stand-in for Google Play billing: AccountIdentifiers of a purchase. getObfuscatedProfileId()
// gives the profile id that the purchase flow set (BillingFlowParams.Builder
// setObfuscatedProfileId); the SDK carries its order reference in it.
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedProfileId) {
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
