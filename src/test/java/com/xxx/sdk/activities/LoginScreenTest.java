package com.xxx.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.xxx.sdk.SdkTestBase;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.service.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The login screen (BindPhoneActivity) driven through its own views, against the account server. */
public class LoginScreenTest extends SdkTestBase {

    private BindPhoneActivity screen;

    /** init, the game's login call, then the plain login screen (as AutoLoginDialog opens it). */
    private void openLoginScreen() {
        initSdk();
        sdk.login(loginListener());
        shadowOf(activity).getNextStartedActivity(); // the silent one-key login screen: not driven here
        screen = Robolectric.buildActivity(BindPhoneActivity.class, new Intent(activity, BindPhoneActivity.class))
                .setup().get();
        await("login view", () -> shown("x_login_view"));
    }

    private View view(String id) {
        return ResourceUtils.getView(screen, "R.id." + id);
    }

    private boolean shown(String id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void click(String id) {
        assertTrue(id + " clicked", view(id).performClick());
    }

    private String tip(String name) {
        return ResourceUtils.getString(screen, "R.string." + name);
    }

    private void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String sms(String phone, String old) {
        await("SMS to " + phone, () -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(old));
        return server.lastSmsCode(phone);
    }

    @Test
    public void phoneCodeLogin() {
        openLoginScreen();
        // no code was sent to this phone
        type("x_login_phone_number", "13800000001");
        type("x_login_phone_code", "123456");
        click("x_login_phone_go");
        awaitToast("wrong or expired SMS code");

        click("x_login_phone_send");
        String code = sms("13800000001", null);
        type("x_login_phone_code", code.equals("000000") ? "111111" : "000000");
        ShadowToast.reset();
        click("x_login_phone_go");
        awaitToast("wrong or expired SMS code");
        assertTrue(shown("x_login_view"));

        type("x_login_phone_code", code);
        click("x_login_phone_go");
        await("login", () -> events.size() > 1);
        String uid = DataManager.getInstance().getCurrLoginedUser().getId();
        assertNotNull(uid);
        assertEquals("login:" + uid, events.get(1));
        assertEquals("13800000001", sdk.getBindingPhoneNumber());
        // the new account has no real name: the real-name view follows
        assertTrue(shown("x_realname_auth"));
    }
}
