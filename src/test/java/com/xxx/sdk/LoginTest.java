/*
 * Covers a first login through the login screen, a token login of the returning user, a token that
 * no longer matches, and logout. isLoginByRegister is true right after the registering login and
 * false on the next read.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.service.DataManager;

import java.util.Arrays;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

    @Test
    public void firstLoginRegistersOnTheLoginScreenAndSaysSoOnce() {
        initSdk();
        loginNewUser();
        assertTrue(sdk.isLoginByRegister());
        assertFalse(sdk.isLoginByRegister());
    }

    @Test
    public void returningUserLogsInWithTheSavedTokenAndAWrongTokenFailsWithFive() {
        initSdk();
        String uid = loginNewUser();
        events.clear();
        sdk.login(loginListener());
        await("token login", () -> !events.isEmpty());
        assertEquals(Arrays.asList("login:" + uid), events);

        SimpleUser saved = DataManager.getInstance().getLastLoginedUser(activity);
        // Overwrites the saved entry for the same uid with a token the server does not know,
        // keeping its other fields, so the next login fails with 5.
        DataManager.getInstance().addLoginedUser(activity, uid, saved.getTypeName(), saved.getUsername(),
                saved.getPassword(), "not-the-token", true);
        events.clear();
        sdk.login(loginListener());
        await("token login", () -> !events.isEmpty());
        assertEquals(Arrays.asList("login-failed:5"), events);
    }

    @Test
    public void logoutTellsTheGameAndClearsTheUser() {
        initSdk();
        loginNewUser();
        sdk.logout();
        assertEquals("logout", events.get(events.size() - 1));
        assertNull(DataManager.getInstance().getCurrLoginedUser());
    }
}
