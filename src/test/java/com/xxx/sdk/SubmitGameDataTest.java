/*
 * Checks that submitting game data fails with code 2 before any login, and that it succeeds once a
 * new user has logged in.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SubmitGameDataTest extends SdkTestBase {

    @Test
    public void submitNeedsALoginThenTheServerTakesIt() {
        initSdk();
        submitGameData();
        assertEquals(Arrays.asList("init", "submit-failed:2"), events);

        loginNewUser();
        events.clear();
        submitGameData();
        assertEquals(Arrays.asList("submit"), events);
    }
}
