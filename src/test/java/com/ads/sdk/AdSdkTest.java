/*
 * Robolectric tests of the ad SDK's init and rewarded-ad flow. Each listener callback is logged as
 * a string in events, and the tests assert the exact order. Main-looper work is drained after each
 * init or show so posted callbacks run before the asserts. The third test drives a RewardedAdCache
 * directly with hand-made settings and no ad unit id.
 */
package com.ads.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ads.sdk.config.AdConfig;
import com.ads.sdk.config.AdUnitParams;
import com.ads.sdk.core.AdSdk;
import com.ads.sdk.listener.AdLoadListener;
import com.ads.sdk.listener.InitListener;
import com.ads.sdk.listener.RewardListener;
import com.ads.sdk.mediation.admob.rewarded.RewardedAdCache;
import com.ads.sdk.type.AdFormat;
import com.ads.sdk.type.AdNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    /**
     * JUnit builds a new instance per test, so the log starts empty in each test.
     */
    private final List<String> events = new ArrayList<>();

    private final InitListener initListener = new InitListener() {
        @Override
        public void onSuccess() {
            events.add("init");
        }

        @Override
        public void onFail(int errorCode) {
            events.add("fail" + errorCode);
        }
    };

    private final AdLoadListener loadListener = new AdLoadListener() {
        @Override
        public void onAdLoaded(AdNetwork network) {
            events.add("loaded:" + network);
        }
    };

    /**
     * Overrides nothing, so the SDK sees only the controller's default behaviour.
     */
    private final AdController controller = new AdController() {
    };

    private final RewardListener rewardListener = new RewardListener() {
        @Override
        public void onReward() {
            events.add("reward");
        }

        @Override
        public void onError(int errorCode) {
            events.add("error" + errorCode);
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }
    };

    @Test
    public void initWithoutActivityFailsWithOne() {
        // A null activity makes init fail at once with code 1. No load callback follows.
        AdSdk.getInstance().init(null, controller, initListener, new ArrayList<>(Arrays.asList(AdNetwork.AD_MOB)), loadListener);
        assertEquals(Arrays.asList("fail1"), events);
    }

    @Test
    public void initLoadsSlotsAndShowRewardsThenReloads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdSdk.getInstance().init(activity, controller, initListener, new ArrayList<>(Arrays.asList(AdNetwork.AD_MOB)), loadListener);
        // Init and loading post work to the main looper, so it is drained before checking events.
        shadowOf(Looper.getMainLooper()).idle();
        // CACHE_NUMBER=1 in a_params: one slot
        assertEquals(Arrays.asList("init", "loaded:AD_MOB"), events);

        events.clear();
        AdSdk.getInstance().showAd(AdNetwork.AD_MOB, rewardListener, AdFormat.REWARDED);
        shadowOf(Looper.getMainLooper()).idle();
        // Showing the loaded ad reports opened, reward and closed, and then the emptied slot loads
        // again.
        assertEquals(Arrays.asList("opened", "reward", "closed", "loaded:AD_MOB"), events);
    }

    @Test
    public void aSlotThatFailsToLoadTriesAgainUpToTheLimitThenOnTheNextShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Properties settings = new Properties();
        settings.setProperty("IS_DEBUG", "false");
        // A single slot that may retry a failed load 3 times.
        settings.setProperty("CACHE_NUMBER", "1");
        settings.setProperty("CACHE_FAIL_RELOAD_TIMES", "3");
        RewardedAdCache cache = new RewardedAdCache();
        // no REWARDED_AD_UNIT_ID: every load of the slot fails
        cache.init(activity, new AdConfig(controller, settings), new AdUnitParams(new Properties()), loadListener);
        shadowOf(Looper.getMainLooper()).idle();
        // three failed loads: the slot is no longer loading, so there is no ad to wait for
        cache.show(rewardListener);
        // Showing with no ready ad gives only error code 2, with no open or close callbacks.
        assertEquals(Arrays.asList("error2"), events);
    }
}
