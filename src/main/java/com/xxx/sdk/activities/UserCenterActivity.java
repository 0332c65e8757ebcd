/*
 * Shows a web page in a WebView, taking its title and URL from the launching intent, and exposes a
 * JavaScript bridge named "platform" to the page. Through the bridge, page scripts can bind or log
 * in with a channel account, log in with a phone code, request SMS codes, switch account, copy
 * text and start coin purchases. onCreate reads the extras, initWebView configures the view and
 * loads the URL, and initTitle wires the back buttons. Bridge calls start asynchronous work
 * through ChannelManager, LoginManager, SdkManager or PayPlugin, and their callbacks post UI
 * updates with runOnUiThread. A progress indicator is shown before each request and hidden in its
 * callbacks and in onDestroy.
 */
package com.xxx.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.web.IJsAlertListener;
import com.xxx.sdk.core.web.IWebPageListener;
import com.xxx.sdk.core.web.SimpleWCClient;
import com.xxx.sdk.core.web.SimpleWVClient;
import com.xxx.sdk.core.web.SimpleWVDownloadListener;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.IChannelBindListener;
import com.xxx.sdk.listener.IChannelLoginListener;
import com.xxx.sdk.listener.ILoginListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.service.ChannelManager;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.LoginManager;
import com.xxx.sdk.service.SdkManager;

/**
 * Several flows read the boolean extra "fromSwitchAccount". When it is true, a successful login
 * also raises the SDK logout listener.
 */
public class UserCenterActivity extends Activity {

    /**
     * Assigned only in initWebView. The back button handler and reqUserData depend on it being
     * set.
     */
    private WebView webview;
    private String title;
    private String url;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to SdkManager and nothing is handled here, so SDK flows
        // started with this activity as their context receive their results.
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by its resource name through ResourceUtils rather than through a
        // compiled R constant.
        setContentView(ResourceUtils.getResourceID(this, "R.layout.x_usercenter_webview"));
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        Log.d("XSDK", "user center title:" + title + ";url:" + url);
        // initWebView must run after the extras are read, because it ends by loading the url
        // field.
        initWebView();
        initTitle();
    }

    private void initWebView() {
        webview = (WebView) ResourceUtils.getView(this, "R.id.x_u_webaccount");
        WebSettings webSettings = webview.getSettings();
        // JavaScript must be enabled, or the page cannot call the "platform" bridge.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDefaultTextEncodingName("utf-8");

        // LOAD_NO_CACHE makes every load come from the network, so the page always reflects
        // current account state.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setDomStorageEnabled(false);

        // Page scripts reach the inner class as window.platform. Only its @JavascriptInterface
        // methods are callable from script.
        webview.addJavascriptInterface(new JsCallInterface(), "platform");

        SimpleWVClient wvClient = new SimpleWVClient(new IWebPageListener() {

            @Override
            public void onPageStarted() {
                // The indicator shows at the start of each page load and is hidden again in
                // onPageFinished.
                SdkManager.getInstance().showProgress(UserCenterActivity.this, false);
            }

            @Override
            public void onReceivedError(int errorCode, String description, String failingUrl) {
                // Any load error shows a no-network toast and closes the page instead of leaving
                // an error page on screen.
                Toast.makeText(UserCenterActivity.this, ResourceUtils.getString(UserCenterActivity.this, "R.string.x_no_network"), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onPageFinished() {
                SdkManager.getInstance().hideProgress();

            }
        });
        webview.setWebViewClient(wvClient);
        webview.setWebChromeClient(new SimpleWCClient(new IJsAlertListener() {

            @Override
            public void onJsAlert(String message, JsResult result) {
                // A script alert() appears as a tip, and confirm() releases the waiting script
                // call immediately, so no native dialog ever opens.
                ResourceUtils.showTipStr(UserCenterActivity.this, message);
                result.confirm();

            }
        }));
        webview.setDownloadListener(new SimpleWVDownloadListener(this));
        // A transparent background lets the layout behind the WebView show through.
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.loadUrl(url);
    }

    private void initTitle() {
        // The title bar is made visible here, with the title text taken from the "title" extra.
        ResourceUtils.getView(this, "R.id.x_u_titlebar").setVisibility(View.VISIBLE);
        TextView titleTextView = (TextView) ResourceUtils.getView(this, "R.id.x_u_title");
        titleTextView.setText(title);
        LinearLayout backButton = (LinearLayout) ResourceUtils.getView(this, "R.id.x_u_back");
        LinearLayout backGameButton = (LinearLayout) ResourceUtils.getView(this, "R.id.x_u_backgame");
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back first steps through the page's own history and closes the activity only
                // when there is no earlier page.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finishPage();
                }

            }
        });
        // This button leaves the page at once and ignores any web history.
        backGameButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishPage();

            }
        });
    }

    private void finishPage() {
        finish();
    }

    /**
     * WebView calls these methods on a background thread, not the UI thread. Methods that change
     * the UI therefore post that work with runOnUiThread.
     */
    public class JsCallInterface {

        //绑定渠道
        @JavascriptInterface
        public void bindByChannel(final String channelKey) {
            // Binding takes two asynchronous steps. ChannelManager.loadToken gets a token from the
            // channel, and LoginManager.bindChannel sends it to bind the channel to the current
            // account.
            Log.d("XSDK", "bind by channel: " + channelKey);
            SdkManager.getInstance().showProgress(UserCenterActivity.this, true);
            ChannelManager.getInstance().loadToken(UserCenterActivity.this, channelKey, new IChannelLoginListener() {
                @Override
                public void onFailed(int errCode) {
                    Log.d("XSDK", "channel bind fail:code=" + errCode);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the channel token cannot be loaded, the user sees a generic
                            // bind-failure tip, whatever the error code.
                            ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_bind_fail");
                            SdkManager.getInstance().hideProgress();
                        }
                    });
                }

                @Override
                public void onSuccess(final String token) {
                    LoginManager.getInstance().bindChannel(channelKey, token, new IChannelBindListener() {
                        @Override
                        public void onFailed(final int code, final String message) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Failure codes map to tips. USER_NOT_REGISTER gives a
                                    // verify-failure tip, BIND_RESULT_FAILED shows the server's
                                    // message, NET_FAILED shows the no-network tip, and any other
                                    // code gives the generic bind failure.
                                    if (code == StateCode.BindStateCode.USER_NOT_REGISTER) {
                                        ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_verify_fail");
                                    } else if (code == StateCode.BindStateCode.BIND_RESULT_FAILED) {
                                        ResourceUtils.showTip(UserCenterActivity.this, message);
                                    } else if (code == StateCode.BindStateCode.NET_FAILED) {
                                        ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_no_network");
                                    } else {
                                        ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_bind_fail");
                                    }
                                    SdkManager.getInstance().hideProgress();
                                }
                            });
                        }

                        @Override
                        public void onSuccess() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //绑定成功
                                    finish();
                                    // On success the page closes and the progress indicator is
                                    // hidden before the success tip appears.
                                    SdkManager.getInstance().hideProgress();
                                    ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_bind_suc");
                                }
                            });
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void close() {
            Log.d("XSDK", "close");
            // Lets the page close itself.
            UserCenterActivity.this.finish();
        }

        // 处理账号中心的js调用请求

        @JavascriptInterface
        public String[] getChannelKeys() {
            // Returns the channel keys ChannelManager reports, for the page to offer as login or
            // bind options.
            return ChannelManager.getInstance().getChannelKeys();
        }

        @JavascriptInterface
        public boolean isBindChannel(String channelKey) {
            return ChannelManager.getInstance().isBindChannel(channelKey);
        }

        @JavascriptInterface
        public String getBindingPhoneNumber() {
            // The page receives "" if the SdkManager lookup throws, because the exception is
            // printed and swallowed.
            String number = "";
            try {
                number = SdkManager.getInstance().getBindingPhoneNumber();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return number;
        }


        @JavascriptInterface
        public void switchAccount() {
            // The switch runs on the UI thread. The activity finishes only if switchAccount
            // returns without throwing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SdkManager.getInstance().switchAccount();
                        UserCenterActivity.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void loginWithPhoneCode(String phoneNum, String code) {
            try {

                // The indicator is shown before the request and hidden in both callbacks.
                SdkManager.getInstance().showProgress(UserCenterActivity.this, true);
                LoginManager.getInstance().loginWithPhoneCode(phoneNum, code, new ILoginListener() {

                    @Override
                    public void onSuccess(final String userId, final String userName, final String token, final long tokenInvalidTimeSecs) {
                        com.xxx.sdk.core.log.Log.d("XSDK", "phone register success");
                        // Results are posted to the SDK's main activity from
                        // SdkManager.getActivity(), not to this one.
                        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
                                // The password passed to the game comes from DataManager's current
                                // user, or is null when DataManager has none. "2" is passed
                                // through as given.
                                SdkManager.getInstance().loginSucCallBack(userId, "2", userName, user == null ? null : user.getPassword(), token, tokenInvalidTimeSecs);
                                ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_login_suc");
                                UserCenterActivity.this.finish();
                                // The game receives the login callback first. When the page was
                                // opened for an account switch, it then receives the logout event.
                                boolean fromSwitchAccount = UserCenterActivity.this.getIntent().getBooleanExtra("fromSwitchAccount", false);
                                if (fromSwitchAccount) {
                                    //上抛注销事件
                                    SdkManager.getInstance().callLogoutListener();
                                }

                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, final String message) {
                        com.xxx.sdk.core.log.Log.d("XSDK", "phone register fail:code=" + code);
                        SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                // The server's failure message is shown as is, on the SDK's main
                                // activity.
                                ResourceUtils.showTipStr(SdkManager.getInstance().getActivity(), message);
                            }
                        });

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void onBindPhoneNumSuccess(String phoneNum) {
            try {
                Log.d("XSDK", "bind success phoneNum:" + phoneNum);
                // The page closes first, and the newly bound number is then recorded through
                // SdkManager.
                UserCenterActivity.this.finish();
                SdkManager.getInstance().setBindingPhoneNumber(phoneNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void sendSMS(String phoneNumber) {

            try {
                Log.d("XSDK", "req sms code from web center. phoneNum:" + phoneNumber);
                // The SMS code request goes through SdkManager, and any exception is printed and
                // ignored.
                SdkManager.getInstance().reqSmsCode(phoneNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @JavascriptInterface
        public void loginByChannel(final String channelKey) {
            // The flow mirrors bindByChannel, except that the channel token is used to log in
            // through LoginManager.loginChannel.
            SdkManager.getInstance().showProgress(UserCenterActivity.this, true);
            ChannelManager.getInstance().loadToken(UserCenterActivity.this, channelKey, new IChannelLoginListener() {
                @Override
                public void onFailed(int errCode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkManager.getInstance().hideProgress();
                            ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_login_fail");
                        }
                    });
                }

                @Override
                public void onSuccess(final String token) {
                    // 渠道登录成功，拿到token 去访问服务器登录接口 然后上传给游戏
                    final SimpleUser previousUser = DataManager.getInstance().getCurrLoginedUser();
                    // The previous user's id is captured before the channel login so the result
                    // can be compared with it. It is "" when no user is logged in.
                    String uid = "";
                    if (previousUser != null) {
                        uid = previousUser.getId();
                    }
                    final String currentUserId = uid;

                    LoginManager.getInstance().loginChannel(channelKey, token, new ILoginListener() {
                        @Override
                        public void onSuccess(final String userId, final String userName, final String ssoToken, final long tokenInvalidTimeSecs) {
                            UserCenterActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SdkManager.getInstance().hideProgress();
                                    // If the channel login returns the same account, the page only
                                    // shows an already-logged-in tip, and the game gets no
                                    // callback. For example, with previous id "1001" and returned
                                    // "1001" the user sees x_login_ed, but with "1002" the game
                                    // receives loginSucCallBack.
                                    if (currentUserId.equals(userId)) {
                                        ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_login_ed");
                                    } else {
                                        // 弹窗 登录成功
                                        ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_login_suc");
                                        // 回调给游戏
                                        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
                                        SdkManager.getInstance().loginSucCallBack(userId, "2", userName, user == null ? null : user.getPassword(), ssoToken, tokenInvalidTimeSecs);
                                        // 切换账号
                                        boolean fromSwitchAccount = UserCenterActivity.this.getIntent().getBooleanExtra("fromSwitchAccount", false);
                                        // This runs only for a new account. The game gets the
                                        // login callback first, then the logout event when the
                                        // page was opened for an account switch.
                                        if (fromSwitchAccount) {
                                            //上抛注销事件
                                            SdkManager.getInstance().callLogoutListener();
                                        }
                                    }
                                    // 销毁页面
                                    UserCenterActivity.this.finish();
                                }
                            });

                        }

                        @Override
                        public void onFailed(int code, final String message) {
                            // Failure is posted to the SDK's main activity, while success above is
                            // posted to this activity.
                            SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SdkManager.getInstance().hideProgress();
                                    ResourceUtils.showTipStr(SdkManager.getInstance().getActivity(), message);
                                }
                            });

                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void copyToClipboard(String text) {
            Log.d("XSDK", "copyToClipboard:" + text);
            // The text is copied through GUtils and confirmed with a long toast.
            GUtils.copyToClipboard(UserCenterActivity.this, text);
            Toast.makeText(UserCenterActivity.this, ResourceUtils.getString(UserCenterActivity.this, "R.string.x_copy_success"), Toast.LENGTH_LONG).show();
        }

        // 游戏币充值
        @JavascriptInterface
        public void payForCoin(String paymentArgs) {
            // paymentArgs must be "platform,productId,price,coinNum". For example,
            // "1,coin60,6.00,60" gives platform 1, productId "coin60", price 6.0 and coinNum 60.
            Log.d("XSDK", "now to pay for coin.params:" + paymentArgs);
            try {
                String[] args = paymentArgs.split(",");
                // If there are fewer than four fields or a number fails to parse, an exception is
                // thrown and caught below, and no payment starts.
                int platform = Integer.valueOf(args[0]);
                String productId = args[1];
                float price = Float.valueOf(args[2]);
                int coinNum = Integer.valueOf(args[3]);
                pay(platform, productId, price, coinNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void pay(int platform, String productId, float price, int coinNum) {
        // A logged-in user is required. Without one, the method shows a tip and returns before any
        // progress indicator or listener is set.
        SimpleUser curUser = DataManager.getInstance().getCurrLoginedUser();
        if (curUser == null) {
            ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_pay_login_tip");
            return;
        }
        SdkManager.getInstance().showProgress(UserCenterActivity.this, true);
        // The listener set on SdkManager reports the result of this purchase back on the UI
        // thread.
        SdkManager.getInstance().setPayListener(new ISDKPayListener() {

            @Override
            public void onSuccess(String orderId) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_pay_suc");
                    }
                });
            }

            @Override
            public void onFailed(final int reason) {
                Log.d("XSDK", "pay failed. code:" + reason);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Only PAY_FAILED, PAY_CANCEL and PAY_UNKNOWN produce a tip. Any other
                        // reason code shows nothing.
                        if (reason == StateCode.PayStateCode.PAY_FAILED) {
                            ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_pay_fail");
                        } else if (reason == StateCode.PayStateCode.PAY_CANCEL) {
                            ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_pay_cancel");
                        } else if (reason == StateCode.PayStateCode.PAY_UNKNOWN) {
                            ResourceUtils.showTip(UserCenterActivity.this, "R.string.x_pay_unknown");
                        }
                    }
                });
            }
        });
        PayOrder order = new PayOrder();
        // The price goes from a float in major units to a rounded integer in hundredths. For
        // example, 6.0 becomes 600, and 0.1f, which is 10.0000001 after multiplying, rounds to 10.
        order.setPrice(Math.round(price * 100));
        order.setProductID(productId);
        // The name and description are format strings filled with the coin count, such as 60.
        String desc = String.format(ResourceUtils.getString(UserCenterActivity.this, "R.string.x_xcoin_product_name"), coinNum);
        String descDetail = String.format(ResourceUtils.getString(UserCenterActivity.this, "R.string.x_xcoin_product_desc"), coinNum);
        order.setProductName(desc);
        order.setProductDesc(descDetail);
        // The coin count also travels in the order's extra field as a decimal string.
        order.setExtra(String.valueOf(coinNum));
        order.setPayNotifyUrl("none");
        // platform is used as an ordinal index into PayPlatformType.values(), so the page must
        // send the position of the intended constant.
        PayPlugin.getInstance().pay(UserCenterActivity.this, order, Constants.PAY_SOURCE_WEB, PayPlatformType.values()[platform]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The indicator is hidden so it does not stay on screen when the page closes while a
        // request is still pending.
        SdkManager.getInstance().hideProgress();
    }

    public void reqUserData() {
        // Sends the current app id, user id and token to the page by loading a JavaScript call to
        // reqUserData. It must run after onCreate, because webview is set in initWebView.
        String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        SimpleUser curUser = DataManager.getInstance().getCurrLoginedUser();
        // If no user is logged in, nothing is sent to the page.
        if (null == curUser) {
            Log.d("XSDK", "curr user is not logined. user is null");
            return;
        }
        String userId = curUser.getId();
        String userToken = curUser.getToken();
        String js = GUtils.generateJsMethodUrl("reqUserData", appId, userId, userToken);
        webview.loadUrl(js);

    }


}
