/*
 * Drives the SDK through the order a game calls it, with each step started from the previous
 * step's success callback. SDK init triggers login. Login success shows the float window and
 * submits the enter-game role data, submit success starts a payment, and either pay result opens
 * the user center and shows a rewarded AdMob ad. The ad SDK is initialised separately in onCreate,
 * outside that chain. Every callback string is appended to callbacks in arrival order, so a caller
 * can wait for a given entry, and lifecycle, activity-result and permission-result events are
 * passed on to the SDK.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ads.sdk.AdController;
import com.ads.sdk.core.AdSdk;
import com.ads.sdk.listener.AdLoadListener;
import com.ads.sdk.listener.InitListener;
import com.ads.sdk.listener.RewardListener;
import com.ads.sdk.type.AdFormat;
import com.ads.sdk.type.AdNetwork;
import com.xxx.sdk.XConfig;
import com.xxx.sdk.XPlatform;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.ISDKPayListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An example game's activity, calling the SDK as a game does: init, then login, then the player
 * enters the game (submitGameData), buys gems (pay), opens the user center and watches a rewarded
 * ad; back asks whether to quit (exit). Each callback is printed.
 */
public class GameActivity extends Activity {

    /**
     * Every SDK call in this activity goes through this one instance, taken from the XPlatform
     * getter.
     */
    private final XPlatform sdk = XPlatform.getInstance();
    /** The callbacks the game got, in order. */
    final List<String> callbacks = new ArrayList<>();

    /**
     * The callback is recorded before printing, so the list and the console output hold the same
     * entries in the same order.
     */
    private void print(String callback) {
        callbacks.add(callback);
        System.out.println("[game] " + callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config carries app id "1001", its key and landscape false. Login is started only
        // from onSuccess, so a failed init leaves the game without a login.
        sdk.init(this, new XConfig("1001", "test-app-key-1001", false), new ISDKListener() {
            @Override
            public void onSuccess() {
                print("init success");
                sdk.login(loginListener);
            }

            @Override
            public void onFailed(int code) {
                print("init failed " + code);
            }
        }, new ILogoutListener() {
            @Override
            public void onLogout() {
                print("logout");
            }
        });
        // The ad SDK gets an empty AdController and a one-item AD_MOB list. The list is wrapped in
        // a new ArrayList instead of being passed as the fixed-size Arrays.asList view.
        AdSdk.getInstance().init(this, new AdController() {
        }, new InitListener() {
            @Override
            public void onSuccess() {
                print("ad init success");
            }

            @Override
            public void onFail(int code) {
                print("ad init failed " + code);
            }
        }, new ArrayList<>(Arrays.asList(AdNetwork.AD_MOB)), new AdLoadListener() {
            @Override
            public void onAdLoaded(AdNetwork network) {
                print("ad loaded " + network);
            }
        });
    }

    /**
     * A field, so init's success callback can pass it to login. Field initialisers run during
     * construction, before onCreate, so it is already set when login is called.
     */
    private final ISDKLoginListener loginListener = new ISDKLoginListener() {
        @Override
        public void onSuccess(String uid, String name, String token) {
            print("login success uid " + uid + " name " + name);
            // The float window is shown only after a successful login, just before the role data
            // is submitted.
            sdk.showFloatWindow();
            enterGame();
        }

        @Override
        public void onFailed(int code, String msg) {
            print("login failed " + code + " " + msg);
        }
    };

    private void enterGame() {
        // The opType marks this submission as entering the game. The server and role values match
        // those that buyGems puts on the order.
        GameUserData role = new GameUserData();
        role.setOpType(GameUserData.OP_ENTER_GAME);
        role.setServerID("1");
        role.setServerName("Server 1");
        role.setRoleID("role-1");
        role.setRoleName("Hero");
        role.setRoleLevel("1");
        role.setVip("0");
        sdk.submitGameData(this, role, new ISDKListener() {
            @Override
            public void onSuccess() {
                print("submit success");
                buyGems();
            }

            @Override
            public void onFailed(int code) {
                print("submit failed " + code);
            }
        });
    }

    private void buyGems() {
        PayOrder order = new PayOrder();
        order.setProductID("gems_60");
        order.setProductName("60 gems");
        order.setProductDesc("a bag of 60 gems");
        order.setPrice(600);
        order.setServerID("1");
        order.setServerName("Server 1");
        order.setRoleID("role-1");
        order.setRoleName("Hero");
        order.setRoleLevel("1");
        order.setVip("0");
        // The extra carries the game's own order reference, "game-order-1", alongside the product
        // and role fields.
        order.setExtra("game-order-1");
        sdk.pay(this, order, new ISDKPayListener() {
            @Override
            public void onSuccess(String orderInfo) {
                print("pay success " + orderInfo);
                afterPay();
            }

            @Override
            public void onFailed(int code) {
                // Failure takes the same path as success, so the user center and the ad are shown
                // however payment ends.
                print("pay failed " + code);
                afterPay();
            }
        });
    }

    private void afterPay() {
        sdk.showUserCenter();
        // The ad is asked for as REWARDED from AD_MOB. "ad closed" is the entry the run waits for
        // before it presses back.
        AdSdk.getInstance().showAd(AdNetwork.AD_MOB, new RewardListener() {
            @Override
            public void onReward() {
                print("ad reward");
            }

            @Override
            public void onError(int code) {
                print("ad error " + code);
            }

            @Override
            public void onAdOpened() {
                print("ad opened");
            }

            @Override
            public void onAdClosed() {
                print("ad closed");
            }
        }, AdFormat.REWARDED);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly. Only the SDK's onExit calls finish, and
        // onCancel leaves the activity running.
        sdk.exit(this, new ISDKExitListener() {
            @Override
            public void onExit() {
                print("exit");
                finish();
            }

            @Override
            public void onCancel() {
                print("exit cancelled");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK is told of every resume and pause, each time after the framework's own handling.
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to the SDK along with this activity, so screens the SDK
        // started can report back.
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go on to the SDK, which asked for the phone-state permission. Without
        // this the SDK never learns the outcome.
        sdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
