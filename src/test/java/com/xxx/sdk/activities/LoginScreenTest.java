/*
 * Tests the BindPhoneActivity login screen by typing into and clicking its views by resource id.
 * It then waits on toasts, view visibility, the events list or the SMS codes the server recorded.
 * Each test starts the SDK, calls the game's login and builds the screen with Robolectric, either
 * plainly or from the intent the SDK started. Wrong codes are picked to differ from the real one,
 * so the failure path is certain to run. The flows cover phone-code login, registering by name and
 * by phone, phone binding, password reset, the help view, real-name checks and the silent one-key
 * login.
 */
package com.xxx.sdk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.xxx.sdk.SdkTestBase;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.ILoginListener;
import com.xxx.sdk.listener.ISDKRealNameListener;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.LoginManager;
import com.xxx.sdk.service.SdkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

/** The login screen (BindPhoneActivity) driven through its own views, against the account server. */
public class LoginScreenTest extends SdkTestBase {

    /**
     * The screen under test. It is set by openLoginScreen, by the failed one-key test or by
     * startRealName, and every view helper below reads it.
     */
    private BindPhoneActivity screen;

    /** init, the game's login call, then the plain login screen (as AutoLoginDialog opens it). */
    private void openLoginScreen() {
        initSdk();
        sdk.login(loginListener());
        // Taking the intent removes it from the started list, so later checks on started
        // activities do not see it.
        shadowOf(activity).getNextStartedActivity(); // the silent one-key login screen: not driven here
        screen = Robolectric.buildActivity(BindPhoneActivity.class, new Intent(activity, BindPhoneActivity.class))
                .setup().get();
        // Waited for rather than asserted at once, so a view that becomes visible after setup
        // still counts.
        await("login view", () -> shown("x_login_view"));
    }

    private View view(String id) {
        // Ids are passed without the R.id. prefix, which is added here.
        return ResourceUtils.getView(screen, "R.id." + id);
    }

    private boolean shown(String id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private void click(String id) {
        // performClick returns false when no click listener ran, so a dead button fails the test
        // here and names its id.
        assertTrue(id + " clicked", view(id).performClick());
    }

    private String tip(String name) {
        return ResourceUtils.getString(screen, "R.string." + name);
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The array's single slot carries the result out of the callback: ok on success, failed: plus
     * the message otherwise. It stays null while there is no answer.
     */
    private static ILoginListener loginResult(String[] result) {
        return new ILoginListener() {
            @Override
            public void onSuccess(String uid, String name, String token, long secs) {
                result[0] = "ok";
            }

            @Override
            public void onFailed(int code, String msg) {
                result[0] = "failed:" + msg;
            }
        };
    }

    private void awaitToast(String text) {
        // Only the latest toast is compared, so an earlier equal toast must be cleared with
        // ShadowToast.reset before waiting for a repeat.
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String sms(String phone, String old) {
        // Waits for a code that differs from old. Passing the previous code waits for a fresh
        // send; passing null accepts any first code.
        await("SMS to " + phone, () -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(old));
        return server.lastSmsCode(phone);
    }

    @Test
    public void phoneCodeLogin() {
        openLoginScreen();
        // a phone that got no code is refused
        type("x_login_phone_number", "13904040001");
        type("x_login_phone_code", "123456");
        click("x_login_phone_go");
        awaitToast("wrong or expired SMS code");

        click("x_login_phone_send");
        String code = sms("13904040001", null);
        // Picks a code that surely differs from the one sent: 111111 if the real one happens to be
        // 000000, otherwise 000000.
        type("x_login_phone_code", code.equals("000000") ? "111111" : "000000");
        // Clears the first refusal's toast; without this, awaitToast would match it at once.
        ShadowToast.reset();
        click("x_login_phone_go");
        awaitToast("wrong or expired SMS code");
        // A refused code keeps the player on the login view.
        assertTrue(shown("x_login_view"));

        type("x_login_phone_code", code);
        click("x_login_phone_go");
        assertLoggedIn();
        assertEquals("13904040001", sdk.getBindingPhoneNumber());
        // closing the real-name view leaves the game with the one login
        click("x_realname_close");
        assertTrue(screen.isFinishing());
        // The two events are init and the single login; closing the view adds none.
        assertEquals(2, events.size());
    }

    @Test
    public void aFailedOneKeyRegisterShowsTheLoginView() {
        initSdk();
        // The server is stopped before the login, so the one-key register that the SDK starts
        // cannot reach it.
        server.stop();
        sdk.login(loginListener());
        // Built from the intent the SDK started, so the screen takes the silent one-key path
        // rather than opening on the plain login view.
        screen = Robolectric.buildActivity(BindPhoneActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
        awaitToast(tip("x_fastlogin_accout_fail"));
        // After the failure the screen falls back to the plain login view.
        assertTrue(shown("x_login_view"));
    }

    /** login view -> register-by-name view -> a registered account, then the bind-phone view. */
    private void registerByName(String name) {
        click("x_register_user_jump");
        await("register view", () -> shown("x_register_user_view"));
        type("x_register_name", name);
        type("x_register_pwd", "secret12");
        click("x_register_user_go");
        await("bind-phone view", () -> shown("x_bindphone_view"));
    }

    /** Logs in: the game's login listener gets the current user's id, the real-name view follows. */
    private void assertLoggedIn() {
        // Index 1 is used because the first event is init; waiting for more than one event waits
        // for the login callback.
        await("login", () -> events.size() > 1);
        String uid = DataManager.getInstance().getCurrLoginedUser().getId();
        assertNotNull(uid);
        assertEquals("login:" + uid, events.get(1));
        await("real-name view", () -> shown("x_realname_auth"));
    }

    @Test
    public void registerByName() {
        openLoginScreen();
        click("x_register_user_jump");
        await("register view", () -> shown("x_register_user_view"));
        // Switching views hides the login view instead of stacking the two.
        assertEquals(View.GONE, view("x_login_view").getVisibility());
        // Three letters fail the name-length check by the time the click returns: the toast is
        // asserted without a wait, and the register view stays.
        type("x_register_name", "abc");
        type("x_register_pwd", "secret12");
        click("x_register_user_go");
        assertEquals(tip("x_register_invalid_name_length"), ShadowToast.getTextOfLatestToast());
        assertTrue(shown("x_register_user_view"));

        type("x_register_name", "namedplayer");
        click("x_register_user_go");
        await("bind-phone view", () -> shown("x_bindphone_view"));
        // A successful register makes the new account the current user and moves on to the
        // bind-phone view.
        assertEquals(tip("x_register_suc"), ShadowToast.getTextOfLatestToast());
        assertEquals("namedplayer", DataManager.getInstance().getCurrLoginedUser().getUsername());
    }

    @Test
    public void bindPhone() {
        openLoginScreen();
        registerByName("bindplayer");
        type("x_bindphone_phonenum", "13904040002");
        click("x_bind_phone_send");
        String code = sms("13904040002", null);
        // Same wrong-code choice as in the phone-code login.
        type("x_bind_phone_code", code.equals("000000") ? "111111" : "000000");
        click("x_bindphone_go");
        awaitToast(tip("x_bind_fail"));
        // A failed bind clears the phone field, so the number is typed again below.
        assertEquals("", text("x_bindphone_phonenum"));

        type("x_bindphone_phonenum", "13904040002");
        type("x_bind_phone_code", code);
        click("x_bindphone_go");
        assertLoggedIn();
        assertEquals("13904040002", sdk.getBindingPhoneNumber());
    }

    @Test
    public void registerByPhone() {
        openLoginScreen();
        click("x_register_user_jump");
        await("register view", () -> shown("x_register_user_view"));
        click("x_registerphone_jump");
        await("register-by-phone view", () -> shown("x_register_phone_view"));
        type("x_register_phone_number", "13904040003");
        click("x_register_phone_send");
        String code = sms("13904040003", null);
        type("x_register_phone_code", code.equals("000000") ? "111111" : "000000");
        type("x_register_phone_pwd", "secret12");
        click("x_register_phone_go");
        awaitToast("wrong or expired SMS code");
        // The failed register clears the code field, so the code is typed again; the password is
        // retyped as well.
        assertEquals("", text("x_register_phone_code"));

        type("x_register_phone_code", code);
        type("x_register_phone_pwd", "secret12");
        click("x_register_phone_go");
        assertLoggedIn();
        // A phone registration uses the phone number as the username.
        assertEquals("13904040003", DataManager.getInstance().getCurrLoginedUser().getUsername());
    }

    @Test
    public void findPassword() {
        openLoginScreen();
        // an account with this phone, made by a phone-code login through the SDK
        String[] done = new String[1];
        // The account is made through SDK calls rather than the screen, so the reset below has a
        // phone that owns an account.
        SdkManager.getInstance().reqSmsCode("13904040004");
        // Kept as first, so the reset code below is waited for as a new one.
        String first = sms("13904040004", null);
        LoginManager.getInstance().loginWithPhoneCode("13904040004", first, loginResult(done));
        await("phone account", () -> "ok".equals(done[0]));

        click("x_login_findpwd");
        await("find-password view", () -> shown("x_findpwd_select_view"));
        click("x_findpwd_phonefind");
        await("phone view one", () -> shown("x_findpwd_phone_viewone"));
        type("x_findpwd_phone_num", "13904040004");
        click("x_findpwd_phoneone_go");
        await("phone view two", () -> shown("x_findpwd_phone_viewtwo"));
        // Passing first waits for the code sent by the reset, not the earlier login code.
        type("x_findpwd_phone_code", sms("13904040004", first));
        type("x_findpwd_phone_pwd", "newpass99");
        click("x_findpwd_phonetwo_go");
        await("back to login", () -> shown("x_login_view"));
        assertEquals(tip("x_resetpwd_suc"), ShadowToast.getTextOfLatestToast());

        // Reset to null, so the wait below ends only on this login's answer.
        done[0] = null;
        LoginManager.getInstance().login("13904040004", "newpass99", loginResult(done));
        await("login with the new password", () -> done[0] != null);
        assertEquals("ok", done[0]);

        // a phone with no account is refused
        click("x_login_findpwd");
        click("x_findpwd_phonefind");
        await("phone view one", () -> shown("x_findpwd_phone_viewone"));
        // A number with no account fails at step one: the field is cleared and step two stays
        // hidden.
        type("x_findpwd_phone_num", "13904049999");
        click("x_findpwd_phoneone_go");
        awaitToast(tip("x_verify_fail"));
        assertEquals("", text("x_findpwd_phone_num"));
        assertEquals(View.GONE, view("x_findpwd_phone_viewtwo").getVisibility());
    }

    @Test
    public void helpViewShowsTheServerContacts() throws Exception {
        openLoginScreen();
        click("x_login_findpwd");
        click("x_findpwd_helpfind");
        await("help view", () -> shown("x_findpwd_help_view"));
        // The help website shown is the BASE_URL from the SDK's raw params file.
        assertEquals(ResourceUtils.getProperties(screen, "R.raw.x_params").getProperty("BASE_URL"),
                text("x_findpwd_help_website"));
        assertEquals("000-0000-0000", text("x_findpwd_help_phone"));
        assertEquals("10001", text("x_findpwd_help_qq"));
    }

    /** A phone-code login through the login view. */
    private void phoneLogin(String phone) {
        type("x_login_phone_number", phone);
        click("x_login_phone_send");
        // Sends a fresh code and types whatever the server recorded, so this login succeeds.
        type("x_login_phone_code", sms(phone, null));
        click("x_login_phone_go");
        assertLoggedIn();
    }

    private ISDKRealNameListener realNameListener() {
        return new ISDKRealNameListener() {
            @Override
            public void onSuccess(boolean realNameAuth, int age) {
                // Each result becomes an event joining the flag and the age, such as
                // realname:true:20.
                events.add("realname:" + realNameAuth + ":" + age);
            }

            @Override
            public void onFailed() {
                events.add("realname-failed");
            }
        };
    }

    /** XPlatform.startRealName as a game calls it: the real-name view of a new screen. */
    private void startRealName() {
        // The SDK starts a new BindPhoneActivity carrying fromUser. Robolectric only records that
        // start, so the test builds the activity itself.
        sdk.startRealName(activity, false, realNameListener());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("fromUser", false));
        screen = Robolectric.buildActivity(BindPhoneActivity.class, started).setup().get();
        assertTrue(shown("x_realname_auth"));
        // Cleared so that the next real-name result is the only event.
        events.clear();
    }

    @Test
    public void startRealNameAndQueryState() {
        openLoginScreen();
        phoneLogin("13904040005");
        sdk.queryRealNameState(activity, realNameListener());
        // A new phone account reports no real name and age 0.
        assertEquals("realname:false:0", events.get(events.size() - 1));

        startRealName();
        type("x_realname_name", "Zhang San");
        // The server rejects this identity number: the listener gets onFailed, and the screen
        // still finishes.
        type("x_realname_identify", "110101200013");
        click("x_realname_go");
        await("real-name result", () -> !events.isEmpty());
        assertEquals(Arrays.asList("realname-failed"), events);
        assertTrue(screen.isFinishing());

        startRealName();
        // The identity number is built around the year twenty years back, so the expected age is
        // 20 whatever year the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 20;
        type("x_realname_name", "Zhang San");
        type("x_realname_identify", "110101" + year + "0101123X");
        click("x_realname_go");
        await("real-name result", () -> !events.isEmpty());
        assertEquals(Arrays.asList("realname:true:20"), events);
        assertTrue(screen.isFinishing());
        sdk.queryRealNameState(activity, realNameListener());
        // Index 1, because startRealName's clear left the success event at index 0 and this query
        // adds the one at 1.
        assertEquals("realname:true:20", events.get(1));
    }

    @Test
    public void loginByRegisterOnlyForTheOneKeyAccount() {
        initSdk();
        sdk.login(loginListener());
        Intent silent = shadowOf(activity).getNextStartedActivity();
        assertTrue(silent.getBooleanExtra("fromSilentLogin", false));
        // The silent intent runs a one-key register and login; no view is driven.
        Robolectric.buildActivity(BindPhoneActivity.class, silent).setup();
        await("one-key login", () -> events.size() > 1);
        // isLoginByRegister reads true once after the register login, and false the second time.
        assertTrue(sdk.isLoginByRegister());
        assertFalse("read once", sdk.isLoginByRegister());

        // the screen opened silently again logs the stored one-key account in, not by register
        screen = Robolectric.buildActivity(BindPhoneActivity.class, silent).setup().get();
        await("second login", () -> events.size() > 2);
        assertEquals(events.get(1), events.get(2));
        assertFalse(sdk.isLoginByRegister());
        // the account has no real name yet: the screen asks for it
        await("real-name view", () -> shown("x_realname_auth"));
    }

    @Test
    public void theLoginActivityClosesOnBackAndShowsTheRealNameViewAfterALogin() {
        initSdk();
        sdk.login(loginListener());
        // The silent intent is aimed at LoginActivity instead, keeping its extras.
        Intent silent = shadowOf(activity).getNextStartedActivity().setClass(activity, LoginActivity.class);
        // back while its one-key register is on the way
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, silent).setup().get();
        // Back pressed during the register finishes the activity, yet the register still completes
        // and reports a login.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        await("one-key login", () -> events.size() > 1);

        // opened silently again: the stored account logs in, the real-name view follows, and
        // closing it leaves the game with that one login
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, silent).setup().get();
        await("real-name view", () -> ResourceUtils.getView(again, "R.id.x_realname_auth").getVisibility() == View.VISIBLE);
        // Three events: init, the login after back, and this second login.
        assertEquals(3, events.size());
        ResourceUtils.getView(again, "R.id.x_realname_close").performClick();
        assertTrue(again.isFinishing());
        // Closing the real-name view adds no further event.
        assertEquals(3, events.size());
    }
}
