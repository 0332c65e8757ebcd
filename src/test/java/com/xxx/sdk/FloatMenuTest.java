/*
 * Logs in a new user, shows the float window, taps its toggle to open the menu panel, then clicks
 * the three menu entries in turn and checks the activity each one starts. menu() searches only the
 * first float window on screen. Each click's intent is read from the game activity's queue of
 * started activities right after that click.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.xxx.sdk.activities.BindPhoneActivity;
import com.xxx.sdk.activities.GiftCenterActivity;
import com.xxx.sdk.activities.UserCenterActivity;
import com.xxx.sdk.core.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;


/** The float menu shown on the game's activity after login, and its three entries. */
public class FloatMenuTest extends SdkTestBase {


    /**
     * Resolves "R.id." plus the given name at run time; get(0) throws if no float window is on
     * screen.
     */
    private View menu(String id) {
        return floatViews().get(0).findViewById(ResourceUtils.getResourceID(activity, "R.id." + id));
    }

    /**
     * performClick returns true only if the entry has a click listener, and the intent is null if
     * the click started nothing.
     */
    private Intent clickAndGetStarted(String id) {
        assertTrue(menu(id).performClick());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void floatMenuOpensUserCenterGiftCenterAndSwitchAccount() {
        initSdk();
        sdk.login(loginListener());
        // Setting up the started login screen finishes the login, leaving events as "init" then
        // "login:<uid>".
        Robolectric.buildActivity(BindPhoneActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        await("login", () -> events.size() > 1);

        sdk.showFloatWindow();
        assertEquals("the old float view is replaced", 1, floatViews().size());
        View button = menu("x_btn");
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, menu("x_xmt_msg").getVisibility());

        Intent userCenter = clickAndGetStarted("x_xmt_title1");
        assertEquals(UserCenterActivity.class.getName(), userCenter.getComponent().getClassName());
        // Stripping "login:" from events.get(1) gives the uid the url must carry.
        assertTrue(userCenter.getStringExtra("url").contains("uid=" + events.get(1).replace("login:", "")));

        Intent gift = clickAndGetStarted("x_xmt_title2");
        assertEquals(GiftCenterActivity.class.getName(), gift.getComponent().getClassName());

        Intent switchAccount = clickAndGetStarted("x_xmt_title3");
        assertEquals(UserCenterActivity.class.getName(), switchAccount.getComponent().getClassName());
        assertTrue(switchAccount.getBooleanExtra("fromSwitchAccount", false));
        assertTrue("the float view is hidden", floatViews().isEmpty());
    }
}
