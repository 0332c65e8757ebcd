/*
 * Callback that tells whether an order may be paid and passes the PayOrder along.
 */
package com.xxx.sdk.listener;

import com.xxx.sdk.data.PayOrder;

public interface IPayRuleResult {
    public void onResult(boolean canPay, PayOrder order);
}
