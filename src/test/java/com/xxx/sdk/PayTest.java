/*
 * Checks the pay outcomes a game sees through ISDKPayListener: a purchase the billing client
 * leaves unpaid, one made paid with withPaidPurchases, and pay before login followed by an empty
 * product ID. pay() builds a PayOrder with fixed role and server fields. payAfterLogin
 * initialises, registers a new user and clears events so only the pay result is left.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.xxx.sdk.activities.BindPhoneActivity;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.service.DataManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestBase {

    private void pay(String productID) {
        PayOrder order = new PayOrder();
        order.setProductID(productID);
        order.setProductName("60 gems");
        order.setProductDesc("a bag of gems");
        order.setPrice(600);
        order.setRoleID("r1");
        order.setRoleName("Hero");
        order.setRoleLevel("10");
        order.setServerID("1");
        order.setServerName("S1");
        order.setVip("0");
        order.setExtra("game-order-7");
        // Each result adds exactly one event, so tests can compare the whole events list.
        sdk.pay(activity, order, new ISDKPayListener() {
            @Override
            public void onSuccess(String orderInfo) {
                events.add("pay");
            }

            @Override
            public void onFailed(int code) {
                events.add("pay-failed:" + code);
            }
        });
    }

    private void payAfterLogin(String productID) {
        initSdk();
        loginNewUser();
        events.clear();
        pay(productID);
        await("pay result", () -> !events.isEmpty());
    }

    @Test
    public void anUnpaidPurchaseFailsWithTwo() {
        // the server made the order (else 6), and the billing stand-in's user cancels
        payAfterLogin("gems60");
        assertEquals(Arrays.asList("pay-failed:2"), events);
    }

    @Test
    public void aPaidPurchaseIsReportedToTheServerAndSucceeds() {
        withPaidPurchases(() -> payAfterLogin("gems60"));
        // the server matched the purchase to its order (else 1), it was consumed (else 5), then confirmed
        assertEquals(Arrays.asList("pay"), events);
    }

    @Test
    public void payBeforeLoginOpensTheLoginScreenAndAnEmptyProductFailsWithOne() {
        initSdk();
        // With no user logged in, pay shows x_pay_login_tip and opens the login screen instead of
        // calling back.
        pay("gems60");
        assertEquals(ResourceUtils.getString(activity, "R.string.x_pay_login_tip"), ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), started.getComponent().getClassName());

        // That login makes no "login:" event, so the wait reads the current user from DataManager.
        Robolectric.buildActivity(BindPhoneActivity.class, started).setup();
        await("login from pay", () -> DataManager.getInstance().getCurrLoginedUser() != null);
        // Made while logged in, so the failure comes from the empty product ID.
        pay("");
        // the first order was dropped: no callback for it
        assertEquals(Arrays.asList("init", "pay-failed:1"), events);
    }
}
