/*
 * Drives token refresh by advancing the clock of Robolectric's paused main looper after a login.
 * The first test stops just short of the refresh point, then steps onto it and waits for a new
 * token in both the current and the stored user. It then logs out and in again to show that the
 * saved token still works. The second test lets the refresh time pass while logged out and expects
 * the stored account to log back in as the same uid.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xxx.sdk.service.DataManager;

import org.junit.Test;

import java.time.Duration;

public class TokenRefreshTest extends SdkTestBase {

    private String token() {
        return DataManager.getInstance().getCurrLoginedUser().getToken();
    }

    @Test
    public void theTokenIsRefreshedAMinuteBeforeItExpiresAndSaved() {
        initSdk();
        sdk.login(loginListener());
        String uid = loginOnScreen();
        String first = token();
        // the server's tokens last 7 days
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(7).minusSeconds(62));
        assertEquals(first, token());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the refresh answers on the HTTP thread: the current user first, then the saved one
        await("token refresh", () -> !first.equals(DataManager.getInstance().getLastLoginedUser(activity).getToken()));
        assertEquals(token(), DataManager.getInstance().getLastLoginedUser(activity).getToken());

        // the next game start logs in with the saved token, which the server knows
        sdk.logout();
        sdk.login(loginListener());
        // Two matching events: the first on-screen login and this token login of the same user.
        await("token login", () -> events.stream().filter(("login:" + uid)::equals).count() == 2);
        assertNotEquals(first, token());
    }

    @Test
    public void aRefreshDueAfterLogoutLeavesTheSavedTokenWorking() {
        initSdk();
        sdk.login(loginListener());
        String uid = loginOnScreen();
        sdk.logout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(7));
        sdk.login(loginListener());
        await("login result", () -> events.get(events.size() - 1).startsWith("login"));
        assertEquals("login:" + uid, events.get(events.size() - 1));
    }
}
