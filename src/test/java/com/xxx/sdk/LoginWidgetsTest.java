/*
 * Shows AutoLoginDialog and UserListDialog as a game would, driving the main looper in fake time
 * to reach the banner's delayed login. Each test first logs in through loginOnScreen, so
 * DataManager holds a saved user with a token and events already holds one "login:<uid>".
 * logins(uid) then tells whether the banner added another. Two tests recreate a separate host
 * activity to check that a restored dialog keeps its list and does not run the old pending login.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.widgets.AutoLoginDialog;
import com.xxx.sdk.widgets.UserListDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The widgets a game may show itself: AutoLoginDialog and UserListDialog. */
public class LoginWidgetsTest extends SdkTestBase {

    private int id(String name) {
        return ResourceUtils.getResourceID(activity, name);
    }

    /**
     * Compares whole strings, so for uid "1" an event "login:12" is not counted.
     */
    private long logins(String uid) {
        return events.stream().filter(("login:" + uid)::equals).count();
    }

    /** The auto-login banner a logged-out game shows for a saved user. */
    private AutoLoginDialog showAutoLogin(SimpleUser user) {
        // Logging out first means a banner login shows up as a second "login:<uid>" and as the
        // current user again.
        sdk.logout();
        AutoLoginDialog dialog = new AutoLoginDialog();
        dialog.setUser(user);
        dialog.setChangeAccountListener(() -> events.add("switch"));
        dialog.show(activity.getFragmentManager(), "autologin");
        // Runs the pending fragment transaction so getDialog() has a dialog for the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = dialog.getDialog().findViewById(id("R.id.x_autologin_username"));
        assertEquals(user.getUsername(), name.getText().toString());
        return dialog;
    }

    private SimpleUser savedUser() {
        return DataManager.getInstance().getLastLoginedUser(activity);
    }

    @Test
    public void autoLoginLogsInWithTheSavedTokenAfterItsDelay() {
        initSdk();
        sdk.login(loginListener());
        String uid = loginOnScreen();
        AutoLoginDialog dialog = showAutoLogin(savedUser());
        // After 1900 ms of fake time the banner is still showing; 100 ms more, 2000 ms in all,
        // lets the delayed login start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(dialog.getDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await("auto login", () -> logins(uid) == 2);
        assertEquals(uid, DataManager.getInstance().getCurrLoginedUser().getId());
        assertFalse(events.contains("switch"));
    }

    @Test
    public void aBannerRecreatedWithItsActivityDropsTheOldPendingLogin() throws Exception {
        initSdk();
        sdk.login(loginListener());
        String uid = loginOnScreen();
        sdk.logout();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        AutoLoginDialog dialog = new AutoLoginDialog();
        dialog.setUser(savedUser());
        dialog.show(host.get().getFragmentManager(), "autologin");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Recreation comes 1000 ms into the banner's delay, destroying that dialog and restoring a
        // new one.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Fake looper time does not run other threads, so a real pause gives any login they
        // started time to finish before the last idle; the count must stay at one.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logins(uid));
    }

    @Test
    public void tappingSwitchAccountStopsTheAutoLogin() throws Exception {
        initSdk();
        sdk.login(loginListener());
        String uid = loginOnScreen();
        AutoLoginDialog dialog = showAutoLogin(savedUser());
        // The change-user button dismisses the banner and calls the change-account listener.
        dialog.getDialog().findViewById(id("R.id.x_autologin_changeuser")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logins(uid));
        assertEquals("switch", events.get(events.size() - 1));
        assertNull(dialog.getDialog());
        assertNull(DataManager.getInstance().getCurrLoginedUser());
    }

    @Test
    public void aStaleSavedTokenFallsBackToSwitchingAccount() {
        initSdk();
        sdk.login(loginListener());
        String uid = loginOnScreen();
        SimpleUser stale = savedUser();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(7)); // the token refresh replaces the one in stale
        // Reads the saved user afresh each time, so the wait ends once the stored token differs
        // from the copy captured in stale.
        await("token refresh", () -> !stale.getToken().equals(savedUser().getToken()));
        showAutoLogin(stale);
        // Two seconds reach the banner's delay. Its login with the old token fails, shows
        // x_auto_login_failed and falls back to the switch listener, with no second login event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await("switch", () -> events.contains("switch"));
        assertEquals(ResourceUtils.getString(activity, "R.string.x_auto_login_failed"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, logins(uid));
    }

    @Test
    public void userListShowsTheSavedUsersAndRemovesOne() {
        initSdk();
        sdk.login(loginListener());
        String first = loginOnScreen();
        // switchAccount lets a second phone number log in, so two users are saved.
        sdk.switchAccount();
        String second = loginOnScreen();
        List<String> changes = new ArrayList<>();
        // The listener gets null when a user is removed and the user itself when a row is chosen.
        UserListDialog dialog = new UserListDialog(DataManager.getInstance().getAllLoginedUsersWithoutSdk(activity),
                user -> changes.add(user == null ? "removed" : user.getId()));
        dialog.show(activity.getFragmentManager(), "users");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = dialog.getDialog().findViewById(id("R.id.x_userlist"));
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the current user, the second one logged in, marked by x_curr_user_check.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(DataManager.getInstance().getCurrLoginedUser().getUsername(),
                ((TextView) row.findViewById(id("R.id.x_username"))).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(id("R.id.x_curr_user_check")).getVisibility());

        // The remove button switches the rows to delete mode; row 1 is the first user, whose
        // x_del_button then shows.
        dialog.getDialog().findViewById(id("R.id.x_userlist_remove")).performClick();
        View firstUserRow = list.getAdapter().getView(1, null, list);
        View remove = firstUserRow.findViewById(id("R.id.x_del_button"));
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        assertEquals(Arrays.asList("removed"), changes);
        assertEquals(1, list.getAdapter().getCount());
        List<SimpleUser> saved = DataManager.getInstance().getAllLoginedUsersWithoutSdk(activity);
        assertEquals(1, saved.size());
        assertEquals(second, saved.get(0).getId());

        // Choosing the remaining row hands the second user to the listener.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Arrays.asList("removed", second), changes);
        assertFalse(first.equals(second));
    }

    @Test
    public void aUserListRecreatedWithItsActivityListsTheSavedUsers() {
        initSdk();
        sdk.login(loginListener());
        loginOnScreen();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // The dialog gets a null listener and lives on its own host, so recreate() rebuilds it
        // from the fragment manager's state.
        new UserListDialog(DataManager.getInstance().getAllLoginedUsersWithoutSdk(activity), null)
                .show(host.get().getFragmentManager(), "users");
        shadowOf(Looper.getMainLooper()).idle();
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The restored fragment is a new instance found by tag; its list must still hold the one
        // saved user.
        UserListDialog restored = (UserListDialog) host.get().getFragmentManager().findFragmentByTag("users");
        ListView list = restored.getDialog().findViewById(id("R.id.x_userlist"));
        assertEquals(1, list.getAdapter().getCount());
    }
}
