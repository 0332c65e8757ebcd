package com.xxx.sdk.pay;

import com.android.billingclient.api.a;
import com.android.billingclient.api.c;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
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

    private static GooglePlayBilling _instance;

    private boolean _isInited = false;
    private boolean _isClientConnected;
    private c _billingClient;
    private k _purchasesUpdatedListener;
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

    public void onActivityResume() {
        this.queryPurchases();
    }

    public void init() {
        _purchasesUpdatedListener = new k() {
            @Override
            public void a(g billingResult, List<j> purchases) {
                _onPurchasesUpdated(billingResult, purchases, false);
            }
        };
        this._billingClient = c.a(SdkManager.getInstance().getActivity()).a(_purchasesUpdatedListener).a().b();
        this._isInited = true;
        this.queryPurchases();
    }

    private void _handlePurchase(final j purchase, final boolean silent) {
        a extra = purchase.e();

        if(extra != null && extra.a() != null) {
            String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
            String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
            String orderId = extra.a();

            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("gameAppId", appId);
            params.put("orderId", orderId);
            params.put("packageName", purchase.a());
            params.put("purchase", purchase.b());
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
                                JSONObject json = new JSONObject(s);
                                if(json.getInt("code") == 0) {
                                    // 消耗该订单
                                    h consumeParams = h.b().a(purchase.b()).a();
                                    i consumeListener = new i() {
                                        @Override
                                        public void a(g billingResult, String purchaseToken) {
                                            if(billingResult.a() == 0) {
                                                // 成功
                                                reqPayCallbackOrder(orderId, purchase.a(), purchase.b(), silent);
                                            }else {
                                                if(!silent) {
                                                    payListener.onFailed(5);
                                                    Log.w("XSDK", "consumeAsync onConsumeResponse code:" + billingResult.a() + " result getDebugMessage:" + billingResult.b());
                                                }
                                            }
                                        }
                                    };
                                    _billingClient.a(consumeParams, consumeListener);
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
            Log.w("XSDK", "old purchase originalJson:" + purchase.c());
        }
    }

    public void _onPurchasesUpdated(g billingResult, List<j> purchases, boolean silent) {
        if (billingResult.a() == 0 && purchases != null) {
            for (j purchase : purchases) {
                this._handlePurchase(purchase, silent);
            }
        } else {
            if (billingResult.a() == 1) {
                if(!silent) {
                    this.payListener.onFailed(2);
                }
            } else {
                if(!silent) {
                    this.payListener.onFailed(3);
                    PayManager.getInstance().showTips(3, "onPurchasesUpdated fail code:" + billingResult.a());
                }
            }
        }
    }

    public void pay(final String productId, final String productDes, final PayOrder payOrder, ISDKPayListener listener) {
        this.payListener = listener;
        if(!this._isClientConnected)
        {
            this._billingClient.a(new e() {
                public void a(g billingResult) {
                    _isClientConnected = true;
                    if (billingResult.a() == 0) {
                        doPay(payOrder, productDes, productId);
                    }

                }

                public void a() {
                    _isClientConnected = false;
                    pay(productId,  productDes, payOrder, listener);
                }
            });
        }else {
            this.doPay(payOrder, productDes, productId);
        }
    }

    private void doPay(final PayOrder payOrder, final String productDes, final String productId) {
        List<String> productDetailIDList = new ArrayList<>();
        productDetailIDList.add(productId);

        m.a builder = m.d();
        builder.a(productDetailIDList).a("inapp");

        _billingClient.a(builder.a(), new n() {
            public void a(g billingResult, List<l> skuDetailsList) {
                if (billingResult.a() != 0) {
                    payListener.onFailed(1);
                    PayManager.getInstance().showTips(1, "onSkuDetailsResponse fail code:" + billingResult.a());
                } else {
                    SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            f flowParams = f.j().a(skuDetailsList.get(0)).a(DataManager.getInstance().getCurrLoginedUser().getId()).b(productDes).a();
                            _billingClient.a(SdkManager.getInstance().getActivity(), flowParams).a();
                        }
                    });

                }
            }
        });
    }

    private void queryPurchases() {
        if(!this._isInited) {
            return;
        }

        if(!this._isClientConnected) {
            this._billingClient.a(new e() {
                public void a(g billingResult) {
                    _isClientConnected = true;
                    if (billingResult.a() == 0) {
                        j.a purchasesResult = _billingClient.a("inapp");
                        if (purchasesResult.b() != null && purchasesResult.b().size() > 0) {
                            _onPurchasesUpdated(purchasesResult.a(), purchasesResult.b(), true);
                        }
                    }
                }

                public void a() {
                    _isClientConnected = false;
                    queryPurchases();
                }
            });

        } else {
            j.a purchasesResult = this._billingClient.a("inapp");
            if (purchasesResult.b() != null && purchasesResult.b().size() > 0) {
                _onPurchasesUpdated(purchasesResult.a(), purchasesResult.b(), true);
            }
        }
    }

    // 通知服务器发货
    private int reReqTime = 0;
    private void reqPayCallbackOrder(final String orderId, final String packageName, final String purchaseToken, final boolean silent) {
        final String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        final String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();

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
                            reqPayCallbackOrder(orderId, packageName, purchaseToken, silent);
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.d("XSDK", "reqPayCallbackOrder success");
                        reReqTime = 0;
                        if(!silent) {
                            payListener.onSuccess("");
                        }
                    }
                });
            }
        });
    }
}
