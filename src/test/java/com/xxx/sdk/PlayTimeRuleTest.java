/*
 * Drives URNRule's play-time and pay rules against AccountServer with a fixed server clock.
 * PlayClock counts every millis() call as one play-time report, so tests wait on that count to
 * know the server has handled a login, pause, resume, logout or pay check. Minutes of play are
 * added by moving the clock forward before a pause and resume. Limit tips are read from the
 * x_rn_tip_content text of each shown dialog. verifyAge sets the user's age, which picks the
 * limits and monthly pay caps that assertPay checks.
 */
package com.xxx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.realname.URNRule;
import com.xxx.sdk.service.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * URNRule: play time reported to the server at login, onPause and onResume, the limits for
 * minors, and the pay rules by age.
 */
public class PlayTimeRuleTest extends SdkTestBase {

    /** The server's clock. Each play-time report (onlineStart/Stop/Query) reads millis() once. */
    private static class PlayClock extends Clock {
        /**
         * volatile so a time written by the test thread is seen by any thread that reads the
         * clock.
         */
        volatile Instant now;
        final AtomicInteger reports = new AtomicInteger();

        @Override
        public ZoneId getZone() {
            return ZoneId.systemDefault();
        }

        @Override
        public Clock withZone(ZoneId zone) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Instant instant() {
            return now;
        }

        @Override
        public long millis() {
            reports.incrementAndGet();
            return now.toEpochMilli();
        }
    }

    private final PlayClock clock = new PlayClock();

    private void setTime(LocalDateTime time) {
        // Installs this clock on the server started for the current test; resetServerClock puts
        // the system clock back after it.
        clock.now = time.atZone(ZoneId.systemDefault()).toInstant();
        server.clock = clock;
    }

    @After
    public void resetServerClock() {
        server.clock = Clock.systemDefaultZone();
    }

    private void awaitReports(int n) {
        await(n + " play-time reports", () -> clock.reports.get() >= n);
    }

    /** Plays on, then pauses and resumes the game; the resume's report answers the day's time. */
    private void playMinutesThenPauseAndResume(int minutes) {
        // The clock moves before the pause, so the onPause report covers the minutes just played.
        clock.now = clock.now.plusSeconds(minutes * 60L);
        // Starts from the current total, so the call waits for two more reports: onPause's, then
        // onResume's.
        int n = clock.reports.get();
        sdk.onPause();
        awaitReports(n + 1);
        sdk.onResume();
        awaitReports(n + 2);
    }

    private List<String> tips() {
        List<String> tips = new ArrayList<>();
        // Every dialog shown during the test is scanned, dismissed ones included, so a tip stays
        // listed after it closes and assertPay can compare counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = d.findViewById(ResourceUtils.getResourceID(activity, "R.id.x_rn_tip_content"));
            if (content != null) {
                tips.add(content.getText().toString());
            }
        }
        return tips;
    }

    private String tip(String name) {
        return ResourceUtils.getString(activity, "R.string." + name);
    }

    @Test
    public void aMinorIsStoppedAfterNinetyMinutesOnARegularDay() {
        setTime(LocalDateTime.of(2026, 3, 4, 10, 0)); // a Wednesday
        initSdk();
        sdk.login(loginListener());
        loginOnScreen(); // no real name yet: counted as a minor
        awaitReports(1);
        // 89 minutes from login stays under the regular-day limit; 2 more make 91, so only the
        // second resume brings the x_rn_tip_rule2 tip.
        playMinutesThenPauseAndResume(89);
        playMinutesThenPauseAndResume(2);
        await("limit tip", () -> !tips().isEmpty());
        assertEquals(Arrays.asList(tip("x_rn_tip_rule2")), tips());
        Button ok = ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getResourceID(activity, "R.id.x_rn_ok"));
        assertEquals(tip("x_rn_tip_exit"), ok.getText().toString());
        // One report at login and two per pause and resume make five; the limit's stop is the
        // sixth.
        awaitReports(6); // the limit stops the play time on the server
    }

    @Test
    public void logoutStopsThePlayTimeUntilTheNextLogin() {
        setTime(LocalDateTime.of(2026, 3, 4, 10, 0));
        initSdk();
        sdk.login(loginListener());
        String uid = loginOnScreen();
        awaitReports(1);
        clock.now = clock.now.plusSeconds(80 * 60);
        sdk.logout();
        awaitReports(2);
        sdk.onPause(); // the game goes to the background and back with nobody logged in
        sdk.onResume();
        // The hour spent logged out must not count: 80 minutes before plus 9 is 89, still under
        // the limit, and 2 more make 91.
        clock.now = clock.now.plusSeconds(60 * 60);
        sdk.login(loginListener()); // with the saved token
        await("token login", () -> events.stream().filter(("login:" + uid)::equals).count() == 2);
        awaitReports(3);
        playMinutesThenPauseAndResume(9);
        playMinutesThenPauseAndResume(2);
        await("limit tip", () -> !tips().isEmpty());
        assertEquals(Arrays.asList(tip("x_rn_tip_rule2")), tips());
    }

    @Test
    public void aHolidayAllowsThreeHours() {
        setTime(LocalDateTime.of(2026, 3, 7, 9, 0)); // a Saturday
        initSdk();
        sdk.login(loginListener());
        loginOnScreen();
        awaitReports(1);
        // 179 minutes stays within the holiday limit; 2 more make 181 and bring x_rn_tip_rule3
        // instead of the regular-day tip.
        playMinutesThenPauseAndResume(179);
        playMinutesThenPauseAndResume(2);
        await("limit tip", () -> !tips().isEmpty());
        assertEquals(Arrays.asList(tip("x_rn_tip_rule3")), tips());
    }

    @Test
    public void theNightStopsAMinorAtLoginButNotAnAdult() {
        // At this hour a minor gets the x_rn_tip_rule1 tip right at login, with no minutes played.
        setTime(LocalDateTime.of(2026, 3, 4, 23, 0));
        initSdk();
        sdk.login(loginListener());
        String uid = loginOnScreen();
        await("night tip", () -> !tips().isEmpty());
        assertEquals(Arrays.asList(tip("x_rn_tip_rule1")), tips());
        awaitReports(2); // the night tip stops the play time on the server

        // verified as an adult, the same user logs in again (with the saved token) at night
        verifyAge(20);
        sdk.logout();
        sdk.login(loginListener());
        await("token login", () -> events.stream().filter(("login:" + uid)::equals).count() == 2);
        // Taken after the token login, so the one new report expected below comes from the pay
        // check, and the adult's pause and resume must add none.
        int reports = clock.reports.get();
        sdk.onPause();
        sdk.onResume();
        // The adult may pay 100000 at night and gets no new tip; the one tip is the night tip from
        // before.
        assertEquals(Arrays.asList(true), payCheck(100_000));
        assertEquals(reports + 1, clock.reports.get()); // only the pay check's query
        assertEquals(1, tips().size());
    }

    @Test
    public void payRulesByAgeAndThisMonthsPayments() {
        setTime(LocalDate.now().atTime(10, 0)); // today by day: the month of the payments below
        initSdk();
        sdk.login(loginListener());
        loginOnScreen();
        // Age 7 is refused even 100 with rule4. At 8, a single 5000 passes and 5001 gets rule5. At
        // 16 the line is 10000, and anything above it gets rule6.
        verifyAge(7);
        assertPay(100, "x_rn_tip_rule4");
        verifyAge(8);
        assertPay(5000, null);
        assertPay(5001, "x_rn_tip_rule5");
        verifyAge(16);
        assertPay(10000, null);
        assertPay(10001, "x_rn_tip_rule6");
        // A paid 30001 adds to this month's total, which the later checks for ages 15 and 17 count
        // against.
        payThroughGooglePlay(30001);
        verifyAge(15);
        assertPay(100, "x_rn_tip_rule5"); // over 200.00 this month
        verifyAge(17);
        assertPay(9999, null); // 400.00 this month
        // With 30001 paid, 9999 brings the month to 40000 and passes, while 10000 would make 40001
        // and gets rule6.
        assertPay(10000, "x_rn_tip_rule6");
    }

    private void payThroughGooglePlay(int price) {
        withPaidPurchases(() -> {
            PayOrder order = new PayOrder();
            order.setProductID("gold" + price);
            order.setPrice(price);
            sdk.pay(activity, order, new ISDKPayListener() {
                @Override
                public void onSuccess(String orderInfo) {
                    events.add("pay:ok");
                }

                @Override
                public void onFailed(int code) {
                    events.add("pay:failed:" + code);
                }
            });
            await("payment", () -> events.stream().anyMatch(e -> e.startsWith("pay:")));
            assertEquals("pay:ok", events.remove(events.size() - 1));
        });
    }

    private void assertPay(int price, String refusalTip) {
        // Counts the tips first, so only a tip this check adds is compared.
        int shown = tips().size();
        assertEquals(Arrays.asList(refusalTip == null), payCheck(price));
        List<String> tips = tips();
        assertEquals(shown + (refusalTip == null ? 0 : 1), tips.size());
        if (refusalTip != null) {
            assertEquals(tip(refusalTip), tips.get(tips.size() - 1));
            // Pressing x_rn_ok must dismiss the refusal tip, leaving the next check to show its
            // own dialog.
            ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getResourceID(activity, "R.id.x_rn_ok")).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    private List<Boolean> payCheck(int price) {
        PayOrder order = new PayOrder();
        order.setProductID("gold");
        order.setPrice(price);
        List<Boolean> result = new CopyOnWriteArrayList<>();
        // The answer may come on another thread, so await polls the copy-on-write list.
        URNRule.getInstance().payCheck(order, (canPay, o) -> result.add(canPay));
        await("pay check", () -> !result.isEmpty());
        return result;
    }

    /** Real-name verification with an id card of someone who turned that age yesterday. */
    private void verifyAge(int age) {
        // Born one day more than the given years ago, the person turned that age yesterday, so the
        // age is exactly that number on any run date; the date is written as yyyyMMdd.
        String birth = LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        List<String> result = new CopyOnWriteArrayList<>();
        LoginManager.getInstance().auth("Test Player", "110101" + birth + "0015", null, null, new ISDKListener() {
            @Override
            public void onSuccess() {
                result.add("ok");
            }

            @Override
            public void onFailed(int code) {
                result.add("failed:" + code);
            }
        });
        await("real name", () -> !result.isEmpty());
        assertEquals(Arrays.asList("ok"), result);
    }
}
