package com.ads.sdk.mediation.admob.rewarded;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.ads.sdk.config.AdConfig;
import com.ads.sdk.config.AdUnitParams;
import com.ads.sdk.listener.AdLoadListener;
import com.ads.sdk.listener.RewardListener;
import com.ads.sdk.type.AdNetwork;
import com.ads.sdk.util.ResourceUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;

/**
 * Keeps getCacheNumber() slots. ads, loading, loadFailed and failCounts are parallel lists, and one
 * index means the same slot in each.
 */
public class RewardedAdCache {
    private ArrayList<RewardedAd> ads;
    private ArrayList<Boolean> loading;
    private ArrayList<Boolean> loadFailed;
    private ArrayList<Integer> failCounts;
    private boolean initialized = false;
    private AdUnitParams params;
    private boolean closed = false;
    private Activity activity;
    private RewardListener listener;
    private AdConfig config;
    private boolean showPending = false;
    private AdLoadListener callback;

    /**
     * 初始化广告槽位
     */
    private void initSlots() {
        // Every list gets the slot's entry before loadAd(i), because loadAd reads ads.get(i). It
        // may do so at once if already on the UI thread. A cache number of 0 or less creates no
        // slots.
        for (int i = 0; i < config.getCacheNumber(); i++) {
            ads.add(i, null);
            failCounts.add(i, 0);
            loading.add(i, false);
            loadFailed.add(i, false);
            loadAd(i);
        }
    }

    /**
     * 加载广告
     */
    private void loadAd(final int index) {

        // Requests are made on the UI thread. When called from the UI thread, runOnUiThread runs
        // the task immediately.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A slot whose ad is already loaded is left alone, so repeated calls do not throw
                // away a ready ad.
                if (ads.get(index) == null || !ads.get(index).isLoaded()) {
                    RewardedAd ad = new RewardedAd(activity, params.getAdUnitId());
                    ads.set(index, ad);
                    loading.set(index, true);
                    loadFailed.set(index, false);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    ad.loadAd(adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onRewardedAdLoaded() {
                            loading.set(index, false);
                            loadFailed.set(index, false);
                            // A successful load resets this slot's failure count to 0.
                            failCounts.set(index, 0);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An exception from the toast, the resource lookup or the
                                    // callback is printed and not rethrown.
                                    try {
                                        if(config.isDebug()){
                                            Toast.makeText(activity,  ResourceUtil.getString(activity,"R.string.a_rewarded_ad_load_success"),Toast.LENGTH_SHORT).show();
                                        }
                                        Log.d("KuAd", "init rewarded ad suc");
                                        callback.onAdLoaded(AdNetwork.AD_MOB);
                                        //如果之前有一个showPending等待，则在这里执行show
                                        if (showPending) {
                                            // The flag is cleared before show, so one waiting
                                            // request is served once.
                                            showPending = false;
                                            show(listener);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onRewardedAdFailedToLoad(int errorCode) {
                            // A failed slot is marked failed with one more failure, and loads
                            // again until its failures reach getCacheFailReloadTimes(); show
                            // reloads it after that.
                            loading.set(index, false);
                            loadFailed.set(index, true);
                            failCounts.set(index, failCounts.get(index) + 1);
                            if (failCounts.get(index) < config.getCacheFailReloadTimes()) {
                                loadAd(index);
                            }
                        }
                    });
                }
            }
        });
    }

    //正式展示广告
    private boolean rewardEarned = false;

    /**
     * Shows only if the slot's ad reports isLoaded(). Otherwise nothing happens and the listener
     * gets no callback. rewardEarned is one flag shared by all slots.
     */
    private void showAd(final int index) {
        // The ad's results go to the listener of the show call that showed it.
        final RewardListener showListener = listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ads.get(index).isLoaded()) {
                        RewardedAdCallback adCallback = new RewardedAdCallback() {
                            @Override
                            public void onRewardedAdOpened() {
                                showListener.onAdOpened();
                            }

                            @Override
                            public void onRewardedAdClosed() {
                                // A close without a reward is reported as error 4 rather than
                                // onAdClosed.
                                if (rewardEarned) {
                                    showListener.onAdClosed();
                                } else {
                                    showListener.onError(4);
                                }
                                // The flag is reset before the slot reloads, so the next show
                                // starts unrewarded.
                                rewardEarned = false;
                                // Every slot is reloaded after its ad closes.
                                loadAd(index);
                            }

                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                rewardEarned = true;
                                showListener.onReward();
                            }

                        };
                        ads.get(index).show(activity, adCallback);
                    }

                } catch (Exception e) {
                    // Any exception while showing, including a null slot, is reported as error 3.
                    e.printStackTrace();
                    showListener.onError(3);
                }
            }
        });

    }

    /**
     * The lists are created with capacity only and stay empty until initSlots fills them. init
     * must run before show. Calling it again replaces the lists and reloads every slot.
     */
    public void init(Activity activity, AdConfig config, AdUnitParams params, AdLoadListener callback) {
        this.activity = activity;
        this.config = config;
        this.params = params;
        this.callback = callback;

        ads = new ArrayList<RewardedAd>(config.getCacheNumber());
        loading = new ArrayList<Boolean>(config.getCacheNumber());
        loadFailed = new ArrayList<Boolean>(config.getCacheNumber());
        failCounts = new ArrayList<Integer>(config.getCacheNumber());
        initSlots();
    }

    public void show(RewardListener listener) {
        // Stored before the scan, because showAd and the load callback read this field.
        this.listener = listener;
        boolean pending = false;
        for (int i = 0; i < config.getCacheNumber(); i++) {
            // The first slot that is neither loading nor marked failed and whose ad is ready
            // goes to showAd, and the scan stops. With no slots, the loop is skipped and error 2
            // is sent.
            if (!loading.get(i) && !loadFailed.get(i) && ads.get(i) != null && ads.get(i).isLoaded()) {
                showAd(i);
                return;
            }
            if (loadFailed.get(i) && failCounts.get(i) >= config.getCacheFailReloadTimes()) {
                loadAd(i);
            } else {
                pending = true;
            }
        }
        //没有可展示的广告：仍有槽位未就绪时返回1，否则返回2
        // With a slot still loading, the next loaded ad is shown to this listener.
        showPending = pending;
        listener.onError(pending ? 1 : 2);
    }
}
