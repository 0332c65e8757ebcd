package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.android.billingclient.api.BillingClient;
import com.xxx.sdk.activities.BindPhoneActivity;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.listener.ILoginListener;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.LoginManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.widgets.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.AccountServer;

/**
 * Runs the SDK as a game would: the account server stand-in on BASE_URL's port, an
 * activity, onApplicationCreate and init with the game 1001. Every SDK singleton is dropped after
 * each test, so each test starts from a fresh process state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected static final String APP_ID = "1001";
    protected static final String APP_KEY = "test-app-key-1001";

    private static final String[] SINGLETONS = {
            "com.xxx.sdk.XPlatform", "com.xxx.sdk.service.SdkManager", "com.xxx.sdk.service.LoginManager",
            "com.xxx.sdk.service.DataManager", "com.xxx.sdk.service.ChannelManager",
            "com.xxx.sdk.service.PayManager", "com.xxx.sdk.service.RealNameManager",
            "com.xxx.sdk.service.FloatWindowService", "com.xxx.sdk.pay.PayPlugin",
            "com.xxx.sdk.pay.GooglePlayBilling", "com.xxx.sdk.realname.URNRule",
            "com.xxx.sdk.core.http.HttpClient", "com.xxx.sdk.core.utils.MSAHelper",
            "com.xxx.sdk.utils.GlobalTimer", "com.xxx.sdk.utils.GlobalRequestFactory"};

    protected static AccountServer server;
    protected static int port;

    protected Activity activity;
    protected final XPlatform sdk = XPlatform.getInstance();
    /** Callbacks the game got, in order, e.g. "init", "login:10001", "logout". */
    protected final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void startGame() throws Exception {
        // the stand-in listens on the port of BASE_URL in res/raw/x_params
        String baseUrl = ResourceUtils.getProperties(RuntimeEnvironment.getApplication(), "R.raw.x_params")
                .getProperty("BASE_URL");
        port = new URL(baseUrl).getPort();
        server = AccountServer.start(port);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sdk.onApplicationCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void dropSdkState() throws Exception {
        sdk.onApplicationTerminate();
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // a ConfirmDialog left open would keep the next one from showing
        Field showing = ConfirmDialog.class.getDeclaredField("showing");
        showing.setAccessible(true);
        showing.set(null, false);
    }

    /** init with the default game and waits for its result. */
    protected void initSdk() {
        startInit();
        await("init result", () -> events.stream().anyMatch(e -> e.startsWith("init")));
    }

    /** init with the default game; its result comes later. */
    protected void startInit() {
        sdk.init(activity, new XConfig(APP_ID, APP_KEY, false), new ISDKListener() {
            @Override
            public void onSuccess() {
                events.add("init");
            }

            @Override
            public void onFailed(int code) {
                events.add("init-failed:" + code);
            }
        }, new ILogoutListener() {
            @Override
            public void onLogout() {
                events.add("logout");
            }
        });
    }

    /** Records "what" on success, "what-failed:code" on failure. */
    protected ISDKListener listener(final String what) {
        return new ISDKListener() {
            @Override
            public void onSuccess() {
                events.add(what);
            }

            @Override
            public void onFailed(int code) {
                events.add(what + "-failed:" + code);
            }
        };
    }

    protected ISDKLoginListener loginListener() {
        return new ISDKLoginListener() {
            @Override
            public void onSuccess(String uid, String name, String token) {
                events.add("login:" + uid);
            }

            @Override
            public void onFailed(int code, String msg) {
                events.add("login-failed:" + code);
            }
        };
    }

    /** A first login after init: the login screen registers a new account in one key; returns its uid. */
    protected String loginNewUser() {
        sdk.login(loginListener());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("fromSilentLogin", false));
        Robolectric.buildActivity(BindPhoneActivity.class, started).setup();
        await("first login", () -> events.stream().anyMatch(e -> e.startsWith("login")));
        String last = events.get(events.size() - 1);
        assertTrue(last, last.matches("login:\\d+"));
        return last.substring("login:".length());
    }

    /**
     * Finishes a login as the login screen does it: an SMS code from the server,
     * loginWithPhoneCode, then loginSucCallBack. Returns the new user's id.
     */
    protected String loginOnScreen() {
        return loginOnScreen(String.format("137%08d", System.nanoTime() % 100_000_000L));
    }

    protected String loginOnScreen(String phone) {
        SdkManager.getInstance().reqSmsCode(phone);
        await("SMS code", () -> server.lastSmsCode(phone) != null);
        LoginManager.getInstance().loginWithPhoneCode(phone, server.lastSmsCode(phone), new ILoginListener() {
            @Override
            public void onSuccess(String id, String name, String token, long expireSecs) {
                activity.runOnUiThread(() -> SdkManager.getInstance().loginSucCallBack(id, "2", name, null, token, expireSecs));
            }

            @Override
            public void onFailed(int code, String msg) {
                events.add("login-failed:" + code);
            }
        });
        await("login of " + phone, () -> DataManager.getInstance().getCurrLoginedUser() != null
                && phone.equals(DataManager.getInstance().getCurrLoginedUser().getUsername()));
        return DataManager.getInstance().getCurrLoginedUser().getId();
    }

    /** The game enters a server with a role; the result is recorded as "submit". */
    protected void submitGameData() {
        GameUserData data = new GameUserData();
        data.setOpType(GameUserData.OP_ENTER_GAME);
        data.setServerID("1");
        data.setServerName("S1");
        data.setRoleID("r1");
        data.setRoleName("Hero");
        data.setRoleLevel("10");
        data.setVip("0");
        sdk.submitGameData(activity, data, listener("submit"));
        await("submit result", () -> events.stream().anyMatch(e -> e.startsWith("submit")));
    }

    /** The float views among the windows on the screen. */
    protected List<View> floatViews() {
        List<View> views = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.findViewById(ResourceUtils.getResourceID(activity, "R.id.x_float_parent")) != null) {
                views.add(v);
            }
        }
        return views;
    }

    /** Runs the work with the billing stand-in's purchases paid, then unpaid again. */
    protected static void withPaidPurchases(Runnable work) {
        BillingClient.PurchaseOutcome unpaid = BillingClient.purchaseOutcome;
        BillingClient.purchaseOutcome = sku -> 0;
        try {
            work.run();
        } finally {
            BillingClient.purchaseOutcome = unpaid;
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
