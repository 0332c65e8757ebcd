/*
 * Entry point to the SDK, kept as a lazily created singleton. init checks its arguments, loads
 * R.raw.a_params into an AdConfig, stores the activity, the network list and the listener, and
 * then starts each requested network. Only AD_MOB is handled, through the admob AdController
 * singleton, which reports to the InitListener and sends loaded ads to the AdLoadListener. showAd
 * depends on the activity that init stored.
 */
package com.ads.sdk.core;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.ads.sdk.AdController;
import com.ads.sdk.config.AdConfig;
import com.ads.sdk.listener.AdLoadListener;
import com.ads.sdk.listener.InitListener;
import com.ads.sdk.listener.RewardListener;
import com.ads.sdk.type.AdFormat;
import com.ads.sdk.type.AdNetwork;
import com.ads.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Properties;

public class AdSdk {

    private ArrayList<AdNetwork> networks;
    private Activity activity;
    private AdConfig config;
    private InitListener initListener;

    private static AdSdk instance;

    public static AdSdk getInstance() {
        if (instance == null) {
            instance = new AdSdk();
        }
        return instance;
    }

    public void init(Activity activity, AdController controller,InitListener listener, ArrayList<AdNetwork> networks,AdLoadListener callback) {
        // A null listener leaves nowhere to report failure. Only a log entry is written, plus a
        // toast if an earlier init left a debug config.
        if (listener == null) {
            if (config != null && config.isDebug()) {
                Toast.makeText(activity, ResourceUtil.getString(activity,"R.string.a_init_param_error"), Toast.LENGTH_SHORT).show();
            }
            Log.e("KuAd", "init failed. listener can not be null");
            return;
        }
        // Error codes: 1 is sent for a null activity or controller, and 3 when the params resource
        // can't be read.
        if (activity == null || controller == null) {
            Log.e("KuAd", "init failed. every param can not be null");
            listener.onFail(1);
            return;
        }

        Properties properties;
        try {
            properties = ResourceUtil.loadProperties(activity, "R.raw.a_params");
        } catch (Exception e) {
            Log.e("KuAd", "init:", e);
            listener.onFail(3);
            return;
        }

        // The fields are set only after the properties load succeeds, so a failed init keeps the
        // previous state.
        config = new AdConfig(controller,properties);

        this.activity = activity;
        this.networks = networks;
        this.initListener = listener;
        initNetworks(callback);
    }

    /**
     * 初始化广告网络
     */
    public void initNetworks(AdLoadListener callback) {

        //admob
        if (networks.indexOf(AdNetwork.AD_MOB) > -1) {
            // The fully qualified name is needed because the imported AdController is a different
            // class. Its result goes on to the game's listener.
            com.ads.sdk.mediation.admob.AdController.getInstance().init(activity, config, initListener, callback);
        }

    }

    public void showAd(AdNetwork network, RewardListener listener,AdFormat format) {
        // Error 6 is sent when there is no network connection. Otherwise the request is routed by
        // network, and only AD_MOB is handled.
        if (!com.ads.sdk.util.NetworkUtil.isNetworkAvailable(activity)) {
            Toast.makeText(activity, ResourceUtil.getString(activity,"R.string.a_no_network"), Toast.LENGTH_SHORT).show();
            listener.onError(6);
            return;
        }
        switch (network) {
            case AD_MOB:
                com.ads.sdk.mediation.admob.AdController.getInstance().showAd(listener,format);
                break;
        }

    }
}
