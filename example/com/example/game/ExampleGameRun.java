package com.example.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.xxx.sdk.activities.BindPhoneActivity;
import com.xxx.sdk.core.utils.ResourceUtils;

import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.server.AccountServer;

/**
 * Runs the example game under Robolectric against the account server stand-in, and plays the
 * player: allows the phone-state permission, lets the login screen register, presses back and
 * confirms the exit. Not part of the test suite: `mvn -q verify -Dtest=ExampleGameRun`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public class ExampleGameRun {

    @Test
    public void play() throws Exception {
        String baseUrl = ResourceUtils.getProperties(RuntimeEnvironment.getApplication(), "R.raw.x_params")
                .getProperty("BASE_URL");
        AccountServer.start(new URL(baseUrl).getPort());

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // the player allows the phone-state permission the SDK asks for
        ShadowActivity.PermissionsRequest ask = shadowOf(game).getLastRequestedPermission();
        shadowOf(game).getNextStartedActivity(); // the permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        game.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        // the SDK's login screen opens and registers the new player in one key
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent loginScreen = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(BindPhoneActivity.class, loginScreen).setup();

        waitFor(() -> game.callbacks.contains("ad closed"));
        // the player presses back and confirms the exit
        game.onBackPressed();
        Dialog exitDialog = ShadowDialog.getLatestDialog();
        exitDialog.findViewById(ResourceUtils.getResourceID(game, "R.id.x_exit_ok")).performClick();
        waitFor(game::isFinishing);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("the example game got stuck", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
