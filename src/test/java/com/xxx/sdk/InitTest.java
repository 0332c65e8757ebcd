/*
 * Checks what init reports to the game: success against the running AccountServer, code 4 for each
 * null argument, and code 4 while the server is down. The server is stopped and later restarted on
 * the same port. A login in between reruns init, and the order of the recorded events shows that.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.xxx.sdk.activities.BindPhoneActivity;
import com.xxx.sdk.core.utils.ResourceUtils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.AccountServer;

public class InitTest extends SdkTestBase {

    @Test
    public void initAgainstTheServerSucceeds() {
        initSdk();
        assertEquals(Arrays.asList("init"), events);
    }

    @Test
    public void initFailsWithFourForNullParamsAndOnlyToastsWithoutListener() {
        // With no init listener the failure only shows the x_init_param_error toast, so nothing is
        // recorded.
        sdk.init(activity, new XConfig(APP_ID, APP_KEY, false), null, () -> events.add("logout"));
        assertEquals(ResourceUtils.getString(activity, "R.string.x_init_param_error"), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), events);

        XConfig config = new XConfig(APP_ID, APP_KEY, false);
        // Each call leaves out a different argument, and each adds its own "init-failed:4".
        sdk.init(null, config, listener("init"), () -> { });
        sdk.init(activity, null, listener("init"), () -> { });
        sdk.init(activity, config, listener("init"), null);
        assertEquals(Arrays.asList("init-failed:4", "init-failed:4", "init-failed:4"), events);
    }

    @Test
    public void withoutServerInitFailsWithFourAndALoginRetriesInit() throws Exception {
        server.stop();
        initSdk();
        assertEquals(Arrays.asList("init-failed:4"), events);
        // login runs init again; when that fails too, the login fails with 6
        sdk.login(loginListener());
        await("login result", () -> events.size() == 3);
        assertEquals(Arrays.asList("init-failed:4", "init-failed:4", "login-failed:6"), events);

        // Same port as before, the one taken from BASE_URL in startGame.
        server = AccountServer.start(port);
        events.clear();
        sdk.login(loginListener());
        await("init again", () -> !events.isEmpty());
        assertEquals(Arrays.asList("init"), events);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), started.getComponent().getClassName());
    }
}
