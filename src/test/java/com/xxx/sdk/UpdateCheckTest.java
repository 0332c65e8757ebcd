/*
 * Exercises the version check that runs in init, with the game's login called right after init
 * starts. The package manager's own package info sets the installed version, and the server's
 * offer fields set the offered one. The tests read the update dialog, click its buttons and
 * inspect the activity started next. The login screen is expected to open once the dialog is
 * cancelled, or at once when no dialog appears.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.xxx.sdk.activities.BindPhoneActivity;
import com.xxx.sdk.core.utils.ResourceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The update check in init, with a login that waits for init. */
public class UpdateCheckTest extends SdkTestBase {

    @After
    public void noUpdate() {
        // Resets the offer after each test, so a later test sees no update unless it calls offer.
        server.offerVersionCode = 0;
        server.offerVersionName = server.offerDownloadUrl = "";
    }

    private void offer(int code) {
        server.offerVersionCode = code;
        // For code 6 the name is 1.6 and the address ends in game-1.6.apk on the local test port.
        server.offerVersionName = "1." + code;
        server.offerDownloadUrl = "http://127.0.0.1:" + port + "/download/game-1." + code + ".apk";
    }

    /** init, then login at once, as a game may do: the login waits for init. */
    private void initAndLogin(int installedVersion) {
        // The package manager's own package info is edited in place, so the SDK reads these values
        // as the installed version.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionCode = installedVersion;
        info.versionName = "1." + installedVersion;
        startInit();
        sdk.login(loginListener());
        await("init", () -> events.contains("init"));
    }

    private void assertLoginScreenOpened() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromSilentLogin", false));
    }

    @Test
    public void aHigherServerVersionIsOfferedAndCancelLetsTheLoginGoOn() {
        offer(6);
        initAndLogin(5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(ResourceUtils.getResourceID(activity, "R.id.x_confirm_content"));
        assertEquals(String.format(ResourceUtils.getString(activity, "R.string.x_check_update"), "1.6", "1.5"),
                text.getText().toString());
        // While the dialog is up, the login has not yet opened any screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.findViewById(ResourceUtils.getResourceID(activity, "R.id.x_confirm_cancel")).performClick();
        assertFalse(dialog.isShowing());
        assertLoginScreenOpened();
    }

    @Test
    public void theUpdateButtonOpensTheOfferedAddress() {
        offer(6);
        initAndLogin(5);
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getResourceID(activity, "R.id.x_confirm_ok")).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.offerDownloadUrl, browser.getDataString());
    }

    @Test
    public void theSameVersionIsNotOffered() {
        // Equal codes, 5 and 5, give no offer; the name and address are still empty from noUpdate.
        server.offerVersionCode = 5;
        initAndLogin(5);
        assertNull(ShadowDialog.getLatestDialog());
        assertLoginScreenOpened();
    }
}
