/*
 * Receives the result of init. AdSdk passes onFail code 1 or 3.
 */
package com.ads.sdk.listener;

public interface InitListener {

    void onSuccess();

    void onFail(int errorCode);
}
