/*
 * Runs in-app purchases through the Play Billing library and has the game server record and
 * deliver each one. pay connects the BillingClient when needed, looks up the product and launches
 * the purchase screen; finished purchases reach _onPurchasesUpdated through the client's listener.
 * Each purchase goes through _handlePurchase, which asks the server to create an order, consumes
 * the purchase once the server answers code 0, and lets reqPayCallbackOrder report it for delivery
 * with retries. init must run before pay because it builds _billingClient; init and
 * onActivityResume also re-scan owned purchases in silent mode, pushing any left unconsumed
 * through the same path without calling the listener.
 */
package com.xxx.sdk.pay;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.http.IHttpClientListener;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.PayManager;
import com.xxx.sdk.service.SdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GooglePlayBilling {

    /**
     * Lazily created by getInstance; all callers share its client, connection flag and listener.
     */
    private static GooglePlayBilling _instance;

    /**
     * Set only by init after the client is built; queryPurchases returns early until then.
     */
    private boolean _isInited = false;
    /**
     * Set true when setup finishes, whatever the result code, and false on service disconnect; pay
     * and queryPurchases open a connection only while it is false.
     */
    private boolean _isClientConnected;
    private BillingClient _billingClient;
    private PurchasesUpdatedListener _purchasesUpdatedListener;
    /**
     * Listener from the latest pay call; results of any earlier purchase that arrive later also go
     * to it. Silent paths never call it, so it may still be null there.
     */
    private ISDKPayListener payListener;

    public static GooglePlayBilling getInstance() {
        if (_instance == null) {
            _instance = new GooglePlayBilling();
        }
        return _instance;
    }

    public boolean is_isInited() {
        return _isInited;
    }

    /**
     * Re-scans owned purchases each time the host activity resumes, so one finished or left
     * unconsumed while away is still sent to the server; does nothing before init.
     */
    public void onActivityResume() {
        this.queryPurchases();
    }

    public void init() {
        // Live purchase results always go through with silent false, so their failures reach
        // payListener and show tips.
        _purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                _onPurchasesUpdated(billingResult, purchases, false);
            }
        };
        // The host activity is the client's context; the library requires enablePendingPurchases
        // before build.
        this._billingClient = BillingClient.newBuilder(SdkManager.getInstance().getActivity()).setListener(_purchasesUpdatedListener).enablePendingPurchases().build();
        this._isInited = true;
        // Picks up purchases left unconsumed from an earlier session, in silent mode.
        this.queryPurchases();
    }

    /**
     * Only purchases with a profile id are sent on; doPay sets that id to the productDes value,
     * which is read back here as the server order id. Purchases without one are only logged and
     * stay unconsumed.
     */
    private void _handlePurchase(final Purchase purchase, final boolean silent) {
        AccountIdentifiers extra = purchase.getAccountIdentifiers();

        if(extra != null && extra.getObfuscatedProfileId() != null) {
            String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
            String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
            String orderId = extra.getObfuscatedProfileId();

            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("gameAppId", appId);
            params.put("orderId", orderId);
            params.put("packageName", purchase.getPackageName());
            params.put("purchase", purchase.getPurchaseToken());
            // md5Sign runs before the put, so the signature covers the four entries above plus
            // appKey, never itself.
            params.put("sign",  GUtils.md5Sign(params, appKey));

            GUtils.runInThread(new Runnable() {
                @Override
                public void run() {
                    HttpClient.getInstance().post(Constants.getURL("/order/createGooglePayOrder"), params, new IHttpClientListener() {
                        @Override
                        public void onFail() {
                            if(!silent) {
                                payListener.onFailed(1);
                                PayManager.getInstance().showTips(1, "connect fail");
                            }
                        }

                        @Override
                        public void onSuccess(String s) {
                            try {
                                Log.d("XSDK", "create pay order result:" + s);
                                // A body that is not JSON or has no int code throws into the catch
                                // below and reports failure 3; code 0 means the server accepted
                                // the order, any other code shows its reason text.
                                JSONObject json = new JSONObject(s);
                                if(json.getInt("code") == 0) {
                                    // 消耗该订单
                                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                    // Delivery is asked for only after the library confirms the
                                    // consume with code 0 (OK), which also lets the product be
                                    // bought again.
                                    ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                            if(billingResult.getResponseCode() == 0) {
                                                // 成功
                                                reqPayCallbackOrder(orderId, purchase.getPackageName(), purchase.getPurchaseToken(), silent);
                                            }else {
                                                if(!silent) {
                                                    payListener.onFailed(5);
                                                    Log.w("XSDK", "consumeAsync onConsumeResponse code:" + billingResult.getResponseCode() + " result getDebugMessage:" + billingResult.getDebugMessage());
                                                }
                                            }
                                        }
                                    };
                                    // If the consume fails the purchase stays owned, so the next
                                    // scan sends it through this path again in silent mode.
                                    _billingClient.consumeAsync(consumeParams, consumeListener);
                                }else {
                                    if(!silent) {
                                        payListener.onFailed(1);
                                        PayManager.getInstance().showTips(5, json.optString("reason"));
                                    }
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                                if(!silent) {
                                    payListener.onFailed(3);
                                    PayManager.getInstance().showTips(3, e.getMessage());
                                }
                            }
                        }
                    });
                }
            });

        }else {
            // Nothing is consumed here, so each later scan logs the same purchase again.
            Log.w("XSDK", "old purchase originalJson:" + purchase.getOriginalJson());
        }
    }

    /**
     * Public so scans can feed results in with silent set. Code 0 (OK) with a list handles each
     * purchase; code 1 (user canceled) reports failure 2; any other code, including OK with a null
     * list, reports failure 3 with a tip.
     */
    public void _onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases, boolean silent) {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                this._handlePurchase(purchase, silent);
            }
        } else {
            if (billingResult.getResponseCode() == 1) {
                if(!silent) {
                    this.payListener.onFailed(2);
                }
            } else {
                if(!silent) {
                    this.payListener.onFailed(3);
                    PayManager.getInstance().showTips(3, "onPurchasesUpdated fail code:" + billingResult.getResponseCode());
                }
            }
        }
    }

    /**
     * Stores the listener first so every later callback for this purchase reports to it. When not
     * connected it connects and goes on to doPay only on setup code 0; a service disconnect calls
     * pay again with the same arguments, which opens a new connection.
     */
    public void pay(final String productId, final String productDes, final PayOrder payOrder, ISDKPayListener listener) {
        this.payListener = listener;
        if(!this._isClientConnected)
        {
            this._billingClient.startConnection(new BillingClientStateListener() {
                public void onBillingSetupFinished(BillingResult billingResult) {
                    _isClientConnected = true;
                    if (billingResult.getResponseCode() == 0) {
                        doPay(payOrder, productDes, productId);
                    }

                }

                public void onBillingServiceDisconnected() {
                    _isClientConnected = false;
                    pay(productId,  productDes, payOrder, listener);
                }
            });
        }else {
            this.doPay(payOrder, productDes, productId);
        }
    }

    /**
     * Looks up productId as an in-app product rather than a subscription; a non-zero result fails
     * with code 1, otherwise the purchase screen is launched on the UI thread.
     */
    private void doPay(final PayOrder payOrder, final String productDes, final String productId) {
        List<String> productDetailIDList = new ArrayList<>();
        productDetailIDList.add(productId);

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(productDetailIDList).setType("inapp");

        _billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != 0) {
                    payListener.onFailed(1);
                    PayManager.getInstance().showTips(1, "onSkuDetailsResponse fail code:" + billingResult.getResponseCode());
                } else {
                    SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Takes the first details entry; the account id is the logged-in
                            // user's id and the profile id is productDes, which _handlePurchase
                            // later reads back as the order id.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).setObfuscatedAccountId(DataManager.getInstance().getCurrLoginedUser().getId()).setObfuscatedProfileId(productDes).build();
                            _billingClient.launchBillingFlow(SdkManager.getInstance().getActivity(), flowParams);
                        }
                    });

                }
            }
        });
    }

    /**
     * Same connect-then-act pattern as pay: owned in-app purchases are passed on with silent set,
     * so nothing reaches payListener. An empty or null list skips _onPurchasesUpdated, and a
     * disconnect re-runs the whole scan.
     */
    private void queryPurchases() {
        if(!this._isInited) {
            return;
        }

        if(!this._isClientConnected) {
            this._billingClient.startConnection(new BillingClientStateListener() {
                public void onBillingSetupFinished(BillingResult billingResult) {
                    _isClientConnected = true;
                    if (billingResult.getResponseCode() == 0) {
                        Purchase.PurchasesResult purchasesResult = _billingClient.queryPurchases("inapp");
                        if (purchasesResult.getPurchasesList() != null && purchasesResult.getPurchasesList().size() > 0) {
                            _onPurchasesUpdated(purchasesResult.getBillingResult(), purchasesResult.getPurchasesList(), true);
                        }
                    }
                }

                public void onBillingServiceDisconnected() {
                    _isClientConnected = false;
                    queryPurchases();
                }
            });

        } else {
            Purchase.PurchasesResult purchasesResult = this._billingClient.queryPurchases("inapp");
            if (purchasesResult.getPurchasesList() != null && purchasesResult.getPurchasesList().size() > 0) {
                _onPurchasesUpdated(purchasesResult.getBillingResult(), purchasesResult.getPurchasesList(), true);
            }
        }
    }

    // 通知服务器发货
    private int reReqTime = 0;
    /**
     * reReqTime is one counter for the whole instance, reset to 0 on success or when retries run
     * out. Each failure re-posts at once: from 0, the first five failures raise it to 5 and retry,
     * the sixth reports failure 6, so at most six posts are made.
     */
    private void reqPayCallbackOrder(final String orderId, final String packageName, final String purchaseToken, final boolean silent) {
        final String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        final String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();

        // Signed like the order request, except the token key is purchaseToken instead of
        // purchase.
        final Map<String, Object> params1 = new HashMap<String, Object>();
        params1.put("gameAppId", appId);
        params1.put("orderId", orderId);
        params1.put("packageName", packageName);
        params1.put("purchaseToken", purchaseToken);
        params1.put("sign",  GUtils.md5Sign(params1, appKey));

        GUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().post(Constants.getURL("/payCallback/google"), params1, new IHttpClientListener() {
                    @Override
                    public void onFail() {
                        if(reReqTime >= 5) {
                            if(!silent) {
                                payListener.onFailed(6);
                                PayManager.getInstance().showTips(6, "");
                            }
                            reReqTime = 0;
                        }else {
                            reReqTime ++;
                            // Each retry rebuilds and re-signs the request from the same
                            // arguments.
                            reqPayCallbackOrder(orderId, packageName, purchaseToken, silent);
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.d("XSDK", "reqPayCallbackOrder success");
                        reReqTime = 0;
                        if(!silent) {
                            // The response body is not read; any success from the client counts as
                            // delivered and the listener gets an empty string.
                            payListener.onSuccess("");
                        }
                    }
                });
            }
        });
    }
}
