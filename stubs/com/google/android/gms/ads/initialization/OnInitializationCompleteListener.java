// Stand-in for AdMob's OnInitializationCompleteListener: told when MobileAds initialization is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
