/*
 * Ad networks that AdSdk can route to. Only AD_MOB exists, and AdSdk handles it.
 */
package com.ads.sdk.type;

public enum AdNetwork {
    AD_MOB
}
