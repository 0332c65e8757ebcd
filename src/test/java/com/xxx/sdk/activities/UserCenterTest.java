/*
 * Tests the user center and switch-account pages. Each page is a UserCenterActivity built with
 * Robolectric from the intent the game activity started, and the test drives it by calling the
 * JavascriptInterface object registered as platform on its WebView. Logins go through the SDK's
 * login with an SMS code, and channel sign-ins are answered by feeding activity results back to
 * the page. The checks read started intents, toasts, the events list, the float-menu windows and
 * DataManager's current user. The page field holds the page built last, and the helpers that wait
 * on page.isFinishing act on it.
 */
package com.xxx.sdk.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.xxx.sdk.SdkTestBase;
import com.xxx.sdk.constants.ActivityRequestCode;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.plugin.activities.PayForWebActivity;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.LoginManager;
import com.xxx.sdk.service.SdkManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Objects;

/**
 * The user center (bind page; login page of switchAccount) with the calls its page makes on the
 * "platform" JS interface, and the gift center of the float menu.
 */
public class UserCenterTest extends SdkTestBase {

    /** The page of the user center last opened by openUserCenter. */
    private Activity page;

    @Test
    public void showUserCenterOpensTheBindPageThatTheJsInterfaceServes() throws Exception {
        initSdk();
        sdk.showUserCenter();
        idle();
        // With no user logged in, the user center shows the need-login toast.
        assertEquals(text("R.string.x_need_login"), ShadowToast.getTextOfLatestToast());

        String uid = login("13705000001");
        UserCenterActivity.JsCallInterface js = openUserCenter();
        assertEquals(text("R.string.x_usercenter"), ((TextView) ResourceUtils.getView(page, "R.id.x_u_title")).getText().toString());
        // The bind page URL carries the game id, uid, token, app key and fromPlatform=1 as query
        // parameters, in this order.
        assertEquals(base() + "/m_bind_android_outside.html?gameId=" + APP_ID + "&uid=" + uid + "&token="
                + token() + "&appKey=" + APP_KEY + "&fromPlatform=1", page.getIntent().getStringExtra("url"));
        assertArrayEquals(new String[]{"GOOGLE", "FACEBOOK"}, js.getChannelKeys());
        assertFalse(js.isBindChannel("GOOGLE"));
        assertEquals("13705000001", js.getBindingPhoneNumber());
        // The page's sendSMS reaches the server: smsCode waits until a new code is recorded for
        // the number.
        smsCode("13705000101", () -> js.sendSMS("13705000101"));
        js.copyToClipboard("GIFT-1");
        assertEquals("GIFT-1", clipboard());
        assertEquals(text("R.string.x_copy_success"), ShadowToast.getTextOfLatestToast());
        // Reporting a bound phone updates the SDK's number and finishes the page.
        js.onBindPhoneNumSuccess("13705000101");
        assertEquals("13705000101", sdk.getBindingPhoneNumber());
        assertTrue(page.isFinishing());
        // The close call on a newly opened page finishes that page too.
        openUserCenter().close();
        assertTrue(page.isFinishing());
    }

    @Test
    public void bindByChannelBindsTheGoogleAccountOfTheSignIn() throws Exception {
        initSdk();
        login("13705000002");
        UserCenterActivity.JsCallInterface js = openUserCenter();
        js.bindByChannel("GOOGLE");
        // The Google sign-in is started for a result, which the test answers by hand below.
        ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ActivityRequestCode.GOOGLE_LOGIN.getCode(), signIn.requestCode);
        // A cancelled sign-in shows the bind-fail toast once the main looper runs.
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(text("R.string.x_bind_fail"), ShadowToast.getTextOfLatestToast());

        js.bindByChannel("GOOGLE");
        // The same intent is fed back, this time with an id and an id token in the extras.
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_OK, googleAccount("g-2"));
        await("bind", page::isFinishing);
        assertEquals(text("R.string.x_bind_suc"), ShadowToast.getTextOfLatestToast());
        assertTrue(js.isBindChannel("GOOGLE"));

        // the same Google account for another user: the server's reason is shown
        pageLogin(openSwitchAccount(), "13705000102");
        js = openUserCenter();
        js.bindByChannel("GOOGLE");
        // The toast count is read first, so the wait ends on a new toast rather than on the
        // earlier success toast.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_OK, googleAccount("g-2"));
        await("refused bind", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("this channel account is bound to another user", ShadowToast.getTextOfLatestToast());
        // A refused bind leaves the page open.
        assertFalse(page.isFinishing());
        assertFalse(js.isBindChannel("GOOGLE"));
    }

    @Test
    public void loginByChannelLogsInTheFacebookAccountOrSaysItIsTheCurrentOne() throws Exception {
        initSdk();
        String first = login("13705000003");
        openUserCenter().loginByChannel("FACEBOOK");
        ShadowActivity.IntentForResult fb = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(64206, fb.requestCode);
        // The result carries an access_token extra as the Facebook answer.
        shadowOf(page).receiveResult(fb.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-3"));
        await("facebook login", page::isFinishing);
        String fbUser = DataManager.getInstance().getCurrLoginedUser().getId();
        // The Facebook account logs in as a different user, and the game gets its login event.
        assertNotEquals(first, fbUser);
        assertEquals("login:" + fbUser, lastEvent());
        assertEquals(text("R.string.x_login_suc"), ShadowToast.getTextOfLatestToast());

        // The same Facebook token again: the x_login_ed toast shows, and the last event is still
        // the same login.
        openUserCenter().loginByChannel("FACEBOOK");
        shadowOf(page).receiveResult(fb.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-3"));
        await("same facebook login", page::isFinishing);
        assertEquals(text("R.string.x_login_ed"), ShadowToast.getTextOfLatestToast());
        assertEquals("login:" + fbUser, lastEvent());
        // the kept session's token still works
        events.clear();
        submitGameData();
        assertEquals("submit", lastEvent());
    }

    @Test
    public void payForCoinOpensThePayPluginPageForAnAdult() throws Exception {
        initSdk();
        String uid = login("13705000004");
        realName("110101199001011234");
        // The argument is comma-separated; the checks below expect payType 4, price 100 and
        // coinNum 100 from it.
        openUserCenter().payForCoin("4,coin100,1.00,100");
        // The pay page starts asynchronously, so it is peeked at until it appears and only then
        // taken.
        await("pay page", () -> shadowOf(page).peekNextStartedActivity() != null);
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(PayForWebActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject payData = new JSONObject(pay.getStringExtra("payData"));
        assertEquals(uid, payData.getString("uid"));
        assertEquals(token(), payData.getString("token"));
        assertEquals(100, payData.getInt("price"));
        assertEquals("100", payData.getString("coinNum"));
        assertEquals(4, payData.getInt("payType"));
        JSONObject config = new JSONObject(pay.getStringExtra("sdkConfig"));
        // The order URL is built on the same base URL that the SDK config holds.
        assertEquals(base() + "/order/create", config.getString("orderUrl"));
        assertEquals(APP_ID, config.getString("appID"));

        // the player leaves the plugin's page unpaid: the spinner goes and the page says so
        Dialog progress = ShadowDialog.getLatestDialog();
        // A progress dialog shows while the plugin's page is open.
        assertTrue(progress.isShowing());
        // The plugin page is finished unpaid; idling the main looper lets the SDK react to it.
        Robolectric.buildActivity(PayForWebActivity.class, pay).setup().get().finish();
        idle();
        assertFalse(progress.isShowing());
        assertEquals(text("R.string.x_pay_cancel"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payForCoinWithThePluginCopiesItAndOffersTheInstall() throws Exception {
        // payWithPlugin is set only around initSdk and cleared in finally, so init reads it and
        // later tests start without it.
        server.setConfig("payWithPlugin", true);
        try {
            initSdk();
        } finally {
            server.setConfig("payWithPlugin", null);
        }
        login("13705000005");
        realName("110101199001011234");
        // External storage is mounted, so the check below shows the plugin is not copied there
        // even though it could be.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserCenterActivity.JsCallInterface js = openUserCenter();
        js.payForCoin("4,coin100,1.00,100");
        // Passing null accepts any AlertDialog.
        Dialog offer = confirmDialog(null);
        offer.findViewById(id("R.id.x_confirm_ok")).performClick();
        // copied into the app's own files, not to shared storage
        assertTrue(new File(page.getFilesDir(), "paytend_wx/pay_apk/XSDKPayPlugin.apk").isFile());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "paytend_wx").exists());
        // The install-permission screen is started for a result with request code 100003, and the
        // same intent is also the next plain started activity.
        ShadowActivity.IntentForResult allow = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(100003, allow.requestCode);
        assertEquals(allow.intent, shadowOf(page).getNextStartedActivity());
        // back from the settings without allowing installs: the pay fails
        shadowOf(page).receiveResult(allow.intent, Activity.RESULT_CANCELED, null);
        assertEquals(text("R.string.x_pay_fail"), ShadowToast.getTextOfLatestToast());
        // After the refusal, nothing further is started.
        assertNull(shadowOf(page).getNextStartedActivity());

        // allowed there: the settings screen still answers RESULT_CANCELED, and the install starts
        js.payForCoin("4,coin100,1.00,100");
        // Waits for a dialog other than the first offer, so the fresh offer is the one clicked.
        confirmDialog(offer).findViewById(id("R.id.x_confirm_ok")).performClick();
        allow = shadowOf(page).getNextStartedActivityForResult();
        // The permission is granted in the package manager before the cancelled result arrives,
        // and with that the install starts.
        shadowOf(page.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(page).receiveResult(allow.intent, Activity.RESULT_CANCELED, null);
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the copied APK by a URI ending in its file name.
        assertTrue(install.getData().toString().endsWith("/XSDKPayPlugin.apk"));

        // still not installed: offered again, and declining fails the pay
        Dialog offered = ShadowDialog.getLatestDialog();
        js.payForCoin("4,coin100,1.00,100");
        // Cancelling the fresh offer gives the pay-fail toast.
        confirmDialog(offered).findViewById(id("R.id.x_confirm_cancel")).performClick();
        assertEquals(text("R.string.x_pay_fail"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAccountLoginCallsTheLogoutListener() throws Exception {
        initSdk();
        String first = login("13705000006");
        // The float menu exists while logged in; opening switch-account removes it.
        assertNotNull(floatMenu());
        UserCenterActivity.JsCallInterface js = openSwitchAccount();
        assertNull(floatMenu());
        assertTrue(page.getIntent().getBooleanExtra("fromSwitchAccount", false));
        assertEquals(base() + "/m_login_android_outside.html", page.getIntent().getStringExtra("url"));
        // The page login yields a different user and ends with a logout event, and the game's
        // login listener gets no second login event.
        assertNotEquals(first, pageLogin(js, "13705000106"));
        assertEquals("logout", lastEvent());
        assertEquals(1, events.stream().filter(e -> e.startsWith("login:")).count());
        // The float menu returns after the page login.
        assertNotNull(floatMenu());
        // after a logout, with no current user, the page logs in as well
        sdk.logout();
        assertNotEquals(first, pageLogin(openSwitchAccount(), "13705000206"));
    }

    @Test
    public void switchAccountFromThePageOnItsBridgeThreadMovesTheFloatMenu() throws Exception {
        initSdk();
        login("13705000008");
        UserCenterActivity.JsCallInterface js = openUserCenter();
        Thread bridge = new Thread(js::switchAccount, "JavaBridge"); // as a WebView calls the page's interface
        bridge.start();
        // Joining first makes sure the call has returned before the main looper is idled.
        bridge.join();
        idle();
        // The float menu is gone and the user center has finished, with a switch-account page
        // started in its place.
        assertTrue(floatViews().isEmpty());
        assertTrue(page.isFinishing());
        UserCenterActivity.JsCallInterface switchPage = startedPage();
        assertTrue(page.getIntent().getBooleanExtra("fromSwitchAccount", false));
        pageLogin(switchPage, "13705000108");
        // One float window again after the new login.
        assertEquals(1, floatViews().size());
    }

    @Test
    public void giftCenterFromTheFloatMenu() throws Exception {
        initSdk();
        String uid = login("13705000007");
        // x_xmt_title2 in the float menu opens the gift center from the game activity.
        floatMenu().findViewById(id("R.id.x_xmt_title2")).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GiftCenterActivity.class.getName(), intent.getComponent().getClassName());
        // The gift URL has the same game id, uid, token and app key parameters as the bind page,
        // but no fromPlatform.
        assertEquals(base() + "/m_gift.html?gameId=" + APP_ID + "&uid=" + uid + "&token=" + token()
                + "&appKey=" + APP_KEY, intent.getStringExtra("url"));
        Activity gifts = Robolectric.buildActivity(GiftCenterActivity.class, intent).setup().get();
        WebView web = (WebView) ResourceUtils.getView(gifts, "R.id.x_u_webaccount");
        ((GiftCenterActivity.JsCallInterface) shadowOf(web).getJavascriptInterface("platform")).copyToClipboard("CODE-7");
        assertEquals("CODE-7", clipboard());
        assertEquals(text("R.string.x_copy_success"), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    /** The game's login that the login page finishes: an SMS-code login, then loginSucCallBack. */
    private String login(String phone) {
        // Starts the game's login; loginOnScreen then finishes it with this phone and returns the
        // uid.
        sdk.login(loginListener());
        return loginOnScreen(phone);
    }

    /** Sends an SMS code through the given call and returns the code the stand-in sent. */
    private static String smsCode(String phone, Runnable send) {
        // The previous code is read first, so a repeat send to the same phone shows up as a
        // changed value; Objects.equals also covers the case of no earlier code.
        String old = server.lastSmsCode(phone);
        send.run();
        await("sms to " + phone, () -> !Objects.equals(old, server.lastSmsCode(phone)));
        return server.lastSmsCode(phone);
    }

    private void realName(String idCard) {
        // -1 means no answer yet; success writes 0 and failure writes its code. The wait ends on
        // either, and the assert fails on any non-zero code.
        final int[] code = {-1};
        LoginManager.getInstance().auth("Test", idCard, null, null, new ISDKListener() {
            public void onSuccess() {
                code[0] = 0;
            }

            public void onFailed(int c) {
                code[0] = c;
            }
        });
        await("real name", () -> code[0] >= 0);
        assertEquals(0, code[0]);
    }

    private UserCenterActivity.JsCallInterface openUserCenter() {
        // Clears earlier starts, so startedPage takes the page this call opens.
        shadowOf(activity).clearNextStartedActivities();
        sdk.showUserCenter();
        // The main looper is run after showUserCenter; openSwitchAccount calls switchAccount
        // without this step.
        idle();
        return startedPage();
    }

    private UserCenterActivity.JsCallInterface openSwitchAccount() {
        shadowOf(activity).clearNextStartedActivities();
        sdk.switchAccount();
        return startedPage();
    }

    /** Sets up the user center page that the game activity started last; returns its JS interface. */
    private UserCenterActivity.JsCallInterface startedPage() {
        // Sets page, which the waits in the other helpers and tests read.
        page = Robolectric.buildActivity(UserCenterActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        return platform(page);
    }

    /** Logs in on the login page of switchAccount with an SMS code; returns the new current user. */
    private String pageLogin(UserCenterActivity.JsCallInterface js, String phone) {
        // The SMS code is sent and read back from the server before the login call.
        js.loginWithPhoneCode(phone, smsCode(phone, () -> js.sendSMS(phone)));
        // The page finishing is taken as the login being done; the new current user is read after
        // that.
        await("login on the page", page::isFinishing);
        return DataManager.getInstance().getCurrLoginedUser().getId();
    }

    private static UserCenterActivity.JsCallInterface platform(Activity page) {
        WebView web = (WebView) ResourceUtils.getView(page, "R.id.x_u_webaccount");
        // Robolectric's WebView shadow keeps the object that was added under the name platform.
        return (UserCenterActivity.JsCallInterface) shadowOf(web).getJavascriptInterface("platform");
    }

    /** Waits for a ConfirmDialog other than the given one. */
    private static Dialog confirmDialog(Dialog old) {
        // Checking against old tells a second offer apart from the dialog left over from an
        // earlier one.
        await("confirm dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != old);
        return ShadowDialog.getLatestDialog();
    }

    private static Intent googleAccount(String id) {
        // Builds the sign-in result extras: the id, and an id token derived from it.
        return new Intent().putExtra("id", id).putExtra("idToken", "google-id-token-" + id);
    }

    /** The float menu's view among the game's windows, or null. */
    private View floatMenu() {
        // The first float window is taken to be the menu; floatViews is inherited from the base
        // class.
        return floatViews().isEmpty() ? null : floatViews().get(0);
    }

    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; this throws if nothing has been copied.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private String lastEvent() {
        return events.get(events.size() - 1);
    }

    private static String token() {
        return DataManager.getInstance().getCurrLoginedUser().getToken();
    }

    private static String base() {
        // The base URL from the SDK config, on which the page and gift URLs are built.
        return SdkManager.getInstance().getSdkConfig().getBaseUrl();
    }

    private int id(String name) {
        return ResourceUtils.getResourceID(activity, name);
    }

    private String text(String name) {
        return ResourceUtils.getString(activity, name);
    }

    private static void idle() {
        // Runs the tasks queued on the paused main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
