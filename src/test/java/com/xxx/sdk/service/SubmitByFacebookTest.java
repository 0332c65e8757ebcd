/*
 * Drives sdk.submitByFacebook through the test base's SDK, then reads what the stubbed
 * AppEventsLogger wrote to the log. With types "2" and "1", "level" is expected to be logged as
 * the integer 7 and "hero" as the text "07". A level of "seven" is expected to make the listener
 * fail with code 2 and to log nothing.
 */
package com.xxx.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xxx.sdk.SdkTestBase;
import com.xxx.sdk.listener.ISDKListener;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class SubmitByFacebookTest extends SdkTestBase {

    @Test
    public void submitByFacebookLogsTheTypedEventOrFailsOnABadInteger() {
        initSdk();
        submit("07", "2");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppEventsLogger");
        // Each logged line starts with the package name, so only its end is compared.
        String logged = logs.get(logs.size() - 1).msg;
        // The test does not rely on the Bundle's key order, so either order of the two parameters
        // passes.
        assertTrue(logged, logged.endsWith(" event level_up {level=7, hero=07}")
                || logged.endsWith(" event level_up {hero=07, level=7}"));
        assertEquals("submit", events.get(events.size() - 1));

        submit("seven", "2");
        assertEquals("submit-failed:2", events.get(events.size() - 1));
        // The failed submit is expected to add no AppEventsLogger line.
        assertEquals(logs.size(), ShadowLog.getLogsForTag("AppEventsLogger").size());
    }

    /** An event with an integer-typed "level" and a string-typed "hero", both of the given text. */
    private void submit(String level, String levelType) {
        int before = events.size();
        sdk.submitByFacebook(new ISDKListener() {
            @Override
            public void onSuccess() {
                events.add("submit");
            }

            @Override
            public void onFailed(int code) {
                events.add("submit-failed:" + code);
            }
        }, "level_up", new JSONArray().put("level").put("hero"), new JSONArray().put(level).put("07"),
                new JSONArray().put(levelType).put("1"));
        // The listener may be called later, so this waits for one new event. The count is taken
        // before submitting, so an event from an earlier call cannot end the wait.
        await("submit result", () -> events.size() > before);
    }
}
