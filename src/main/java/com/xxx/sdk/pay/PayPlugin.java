/*
 * Starts the payment screen for a PayOrder, either from a class inside this app or from a
 * separately installed plugin app. pay stores activity, order, source and type in fields;
 * app-source payments without real-name auth first open BindPhoneActivity, and onRealNameSuccess
 * later resumes from those fields. payInternal asks URNRule whether paying is allowed, then the
 * SDK config picks direct launch or the plugin path, which copies the plugin APK from assets, asks
 * the user to install it when missing or outdated, and starts its activity by component name.
 * Install progress resumes only through onActivityResult and payPluginInstalledCallback; failures
 * go to SdkManager.payFailCallback.
 */
package com.xxx.sdk.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.xxx.sdk.activities.BindPhoneActivity;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.utils.ApkHelper;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.IConfirmListener;
import com.xxx.sdk.listener.IPayPluginInstalledListener;
import com.xxx.sdk.listener.IPayRuleResult;
import com.xxx.sdk.realname.URNRule;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.widgets.ConfirmDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPlugin {

    // 版本存储和是否复制了插件
    private static final String SKEY_PAY_PLUGIN_VC = "x_pp_version";
    /**
     * Both keys live in StoreUtils storage under the activity's context; the copied flag is
     * cleared again when the APK file is gone.
     */
    private static final String SKEY_PAY_PLUGIN_CP = "x_pp_copied";

    // 单例
    private static PayPlugin instance;
    private PayPlugin(){}

    private boolean alreadyShowRealName = false;
    /**
     * Latest request, saved so onRealNameSuccess and onActivityResult can continue it; each pay
     * call overwrites them, so only the last request can be resumed.
     */
    private PayOrder payOrder;
    private int paySource;
    private PayPlatformType payType;
    private Activity activity;

    /**
     * Set when the user confirms the install; payPluginInstalledCallback fires it once and clears
     * it.
     */
    private IPayPluginInstalledListener payInstallListener;

    public static PayPlugin getInstance() {
        if(instance == null) {
            instance = new PayPlugin();
        }
        return instance;
    }

    /**
     * Set by payInternalWithPlugin before any install step; onActivityResult installs from this
     * path.
     */
    private String pluginApkPath;

    /**
     * Ignores doPay's result and always returns true; failures are reported through
     * SdkManager.payFailCallback instead.
     */
    public boolean pay(Activity activity, PayOrder payOrder, int paySource, PayPlatformType payType) {

        com.xxx.sdk.core.log.Log.d("XSDK", "read phone permission request success");
        doPay(activity, payOrder, paySource, payType);
        return true;
    }

    /**
     * Fields are saved before the branch so a later onRealNameSuccess can re-run payInternal with
     * this same request.
     */
    private boolean doPay(Activity activity, PayOrder payOrder, int paySource, PayPlatformType payType) {
        this.activity = activity;
        this.payOrder = payOrder;
        this.paySource = paySource;
        this.payType = payType;
        // 真实姓名认证
        if(SdkManager.getInstance().isRealnameAuth()) {
            // 检测是否禁止支付 并处理
            return payInternal(activity, payOrder, paySource, payType);
        }else {
            // Without real-name auth only app-source payments are sent to BindPhoneActivity with
            // fromPay set; any other source goes straight to the pay check.
            if(paySource == Constants.PAY_SOURCE_APP) {
                // 登录
                Intent intent = new Intent(activity, BindPhoneActivity.class);
                intent.putExtra("fromPay", true);
                activity.startActivity(intent);
            }else {
                // 检测是否禁止支付 并处理
                return payInternal(activity, payOrder, paySource, payType);
            }
        }
        // Reached only on the BindPhoneActivity branch, where payment has not started yet.
        return true;
    }

    /**
     * Returns true at once; the result arrives in the URNRule callback. The order handed back
     * there, not the one passed in, is stored and paid.
     */
    private boolean payInternal(final Activity activity, final PayOrder payOrder, final int paySource, final PayPlatformType payType) {
        URNRule.getInstance().payCheck(payOrder, new IPayRuleResult() {
            @Override
            public void onResult(boolean canPay, PayOrder order) {
                if (canPay) {
                    PayPlugin.this.activity = activity;
                    PayPlugin.this.payOrder = order;
                    PayPlugin.this.paySource = paySource;
                    PayPlugin.this.payType = payType;
                    if (!SdkManager.getInstance().getSdkConfig().isPayWithPlugin()) {
                        payInternalWithoutPlugin(activity, order, paySource, payType);
                    } else {
                        payInternalWithPlugin(activity, order, paySource, payType);
                    }
                } else {
                    SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
                    Log.e("XSDK", "sdk pay failed. real name check failed.");
                }
            }
        });
        return true;
    }

    /**
     * Launches the pay screen as a class inside this app instead of through the plugin package.
     */
    private boolean payInternalWithoutPlugin(Activity activity, PayOrder payOrder, int paySource, PayPlatformType payType) {
        startPayActivityDirectly(activity, payOrder, paySource, payType);
        return true;
    }

    private boolean payInternalWithPlugin(Activity activity, PayOrder payOrder, int paySource, PayPlatformType payType) {
        try
        {
            // The path is fixed before the copy check because isPluginAlreadyCopied and any later
            // install read this file.
            pluginApkPath = getPluginTempApk();
            String dir = getPluginTempPath();
            // 还没有复制插件到本地
            int curPluginVC = SdkManager.getInstance().getSdkConfig().getPayPluginVersion();
            // Stored version from the last copy, 0 if never saved. It is read before the copy
            // below updates the store, so the check after it still sees the old value: with config
            // version 3 and stored 2, the APK is copied and 3 stored, yet the user is still asked
            // to install; on the next pay 3 <= 3, and if the plugin is installed it launches
            // directly.
            int lastPluginVC = StoreUtils.getInt(activity, SKEY_PAY_PLUGIN_VC, 0);
            if(!isPluginAlreadyCopied(activity, pluginApkPath) || curPluginVC > lastPluginVC) {
                // A failed copy ends the payment with PAY_FAILED and stores nothing, so the next
                // attempt copies again.
                if(!ApkHelper.copyApkFromAssets(activity, "XSDKPayPlugin.apk", dir)){
                    Log.e("XSDK", "copy pay plugin apk failed.");
                    // 支付环境初始化失败
                    SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
                    return false;
                }
                // 保存当前版本，已复制插件，下次不必要再复制插件
                StoreUtils.putBoolean(activity, SKEY_PAY_PLUGIN_CP, true);
                StoreUtils.putInt(activity, SKEY_PAY_PLUGIN_VC, curPluginVC);
            }

            Log.d("XSDK", "curr pay plugin version code:" + curPluginVC);
            Log.d("XSDK", "last pay plugin version code:" + lastPluginVC);

            // 插件已安装且版本没有更新
            if(curPluginVC <= lastPluginVC && ApkHelper.isApkInstalled(activity, "com.xxx.sdk")) {
                // 启动支付界面
                startPayActivity(activity, payOrder, paySource, payType);
            }else {
                // 提示还没有安装
                ConfirmDialog confirmDialog = new ConfirmDialog(activity, ResourceUtils.getString(activity, "R.string.x_plugin_install"));
                // Cancel ends the payment with PAY_FAILED; confirm installs now or, on Android 8.0
                // and later without install permission, shows a tip and opens the unknown-sources
                // settings screen for this app, to be continued by onActivityResult.
                confirmDialog.setListener(new IConfirmListener() {
                    @Override
                    public void onCancel() {
                        Log.d("XSDK", "pay plugin install canceled.");
                        SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
                    }

                    @Override
                    public void onConfirm() {
                        try {
                            // 安装插件
                            payInstallListener = new IPayPluginInstalledListener() {
                                @Override
                                public void onInstalled() {
                                    // 安装完成，启动支付
                                    startPayActivity(activity, payOrder, paySource, payType);
                                }
                            };

                            // The listener is stored before installing so
                            // payPluginInstalledCallback can start the pay activity with this
                            // request once the plugin reports installed.
                            Log.d("XSDK", "begin cehck install pay plugin");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Log.d("XSDK", "begin cehck install pay plugin sdk int > 26");
                                // canRequestPackageInstalls exists from API 26, hence the O check;
                                // older versions install directly.
                                boolean haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
                                if (!haveInstallPermission) {
                                    Log.d("XSDK", "begin cehck install pay plugin sdk int > 26, to request install permission");
                                    //请求安装未知应用来源的权限
                                    android.widget.Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.x_pm_install_tip"), Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
                                    // Returning here leaves the install to onActivityResult, which
                                    // rechecks the permission and installs from pluginApkPath.
                                    activity.startActivityForResult(intent, 100003);
                                    return;
                                }else {
                                    installPlugin(activity, pluginApkPath);
                                }
                            }else {
                                installPlugin(activity, pluginApkPath);
                            }
                        }catch (Exception e) {
                            // Errors in the confirm handler are only printed; no fail callback is
                            // sent from here.
                            e.printStackTrace();
                        }
                    }
                });
                confirmDialog.show();
            }

            // true means the flow started, not that payment finished; the outcome comes later
            // through the dialog or the launched activity.
            return true;
        }catch (Exception e) {
            // 支付环境初始化失败
            SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The stored flag counts only while the APK file still exists; a missing file clears the flag
     * so the caller copies again.
     */
    private boolean isPluginAlreadyCopied(Context context, String apkPath) {
        // 插件已经复制到本地，并且本地路径存在复制的apk
        if(StoreUtils.getBoolean(context, SKEY_PAY_PLUGIN_CP, false)) {
            if(!new File(apkPath).exists()) {
                // 本地不存在该apk
                StoreUtils.putBoolean(context, SKEY_PAY_PLUGIN_CP, false);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the activity field, so it only works after doPay has stored one.
     */
    private String getPluginTempPath() {
        // the app's own files folder, where no other app can swap the apk before it is installed
        return activity.getFilesDir().getAbsolutePath() + "/paytend_wx/pay_apk";
    }

    private String getPluginTempApk() {
        return getPluginTempPath() + "/" + "XSDKPayPlugin.apk";
    }

    /**
     * Starts the plugin's activity by explicit component in the plugin package: web-source
     * payments use PayForWebActivity, all others SimplePayActivity. A null intent from
     * getPayIntent or a missing activity lands in the catch and reports PAY_FAILED.
     */
    private void startPayActivity(Activity activity, PayOrder payOrder, int paySource, PayPlatformType payType) {
        try {
            String className = "com.xxx.sdk.plugin.activities.SimplePayActivity";
            if(paySource == Constants.PAY_SOURCE_WEB) {
                className = "com.xxx.sdk.plugin.activities.PayForWebActivity";
            }

            ComponentName component = new ComponentName("com.xxx.sdk", className);
            Intent intent = getPayIntent(activity, paySource, payOrder, payType);
            intent.setComponent(component);
            activity.startActivity(intent);
        }catch (Exception e) {
            SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
            e.printStackTrace();
        }
    }

    /**
     * Same activity choice as startPayActivity, but the class is loaded from this app with
     * Class.forName, so it must be bundled; a missing class throws and reports PAY_FAILED.
     */
    private void startPayActivityDirectly(Activity activity, PayOrder payOrder, int paySource, PayPlatformType payType) {
        try {
            String className = "com.xxx.sdk.plugin.activities.SimplePayActivity";
            if(paySource == Constants.PAY_SOURCE_WEB) {
                className = "com.xxx.sdk.plugin.activities.PayForWebActivity";
            }

            Intent intent = getPayIntent(activity, paySource, payOrder, payType);
            intent.setClass(activity, Class.forName(className));
            activity.startActivity(intent);
        }catch (Exception e) {
            SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
            e.printStackTrace();
        }
    }

    /**
     * Opens the system installer for the APK; errors are only printed, so a failed start reports
     * nothing to the pay flow.
     */
    private void installPlugin(Context context, String apkPath) {
        try {
            Log.d("XSDK", "begin to install pay plugin." + apkPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            File apkFile = new File(apkPath);
            Uri apkUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //版本在7.0以上是不能直接通过uri访问文件的
                Log.w("XSDK", "版本大于 N ，开始使用 fileProvider 进行安装");
                // The authority must match a FileProvider this app declares with the same suffix;
                // otherwise getUriForFile throws and the catch below ends the install.
                String fileProviderName = context.getPackageName() + ".xsdk.fileprovider";
                Log.d("XSDK", "curr provider name:" + fileProviderName);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".xsdk.fileprovider", apkFile);
            } else {
                apkUri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the extras both launch paths send: payData holds the order JSON plus user id, token,
     * coin balance, payType, coinNum and subChannelID, and sdkConfig holds the pay config with
     * URLs and the host package name. Returns null for a null context.
     */
    private Intent getPayIntent(Context context, int paySource, PayOrder curOrder, PayPlatformType payType) throws JSONException {
        if(context == null) {
            Log.e("XSDK", "getPayIntent error.context is null");
            return null;
        }

        // Needs a logged-in user; a null user fails on getId and the launching method's catch
        // reports PAY_FAILED.
        SimpleUser simpleUser = DataManager.getInstance().getCurrLoginedUser();
        // 启动一个新的支付页
        Intent intent = new Intent();
        Bundle extras = new Bundle();

        // 传一个订单
        JSONObject payDataJSON = curOrder.toJSON();
        payDataJSON.put("uid", simpleUser.getId()); // 传用户uid
        payDataJSON.put("token", simpleUser.getToken());

        payDataJSON.put("leftCoin", DataManager.getInstance().getCoinNum());
        // The enum's ordinal is sent, so reordering PayPlatformType constants changes the number
        // the pay screen receives.
        payDataJSON.put("payType", payType.ordinal());
        // Only web-source payments pass the order's extra as coinNum; every other source sends 0.
        if(paySource == Constants.PAY_SOURCE_WEB) {
            payDataJSON.put("coinNum", curOrder.getExtra());
        }else {
            payDataJSON.put("coinNum", 0);
        }

        payDataJSON.put("subChannelID",  SdkManager.getInstance().getSubChannelID());

        extras.putString("payData", payDataJSON.toString());
        JSONObject sdkConfigJSON = SdkManager.getInstance().getSdkConfig().toPayJSON();
        sdkConfigJSON.put("orderUrl", Constants.getURL("/order/create"));
        sdkConfigJSON.put("baseUrl", SdkManager.getInstance().getSdkConfig().getBaseUrl());
        sdkConfigJSON.put("singleGame", false);
        sdkConfigJSON.put("mainPackageName", context.getPackageName());

        extras.putString("sdkConfig", sdkConfigJSON.toString());

        intent.putExtras(extras);
        return intent;
    }

    /**
     * Only request code 100003, used by the install-permission request in the confirm handler, is
     * handled; results for other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 100003) {
            // the settings screen answers RESULT_CANCELED even when installs were allowed there
            if(activity.getPackageManager().canRequestPackageInstalls()) {
                installPlugin(activity, pluginApkPath);
            } else {
                SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_FAILED);
            }
        }
    }

    /**
     * Re-runs the pay check with the request doPay stored.
     */
    public void onRealNameSuccess() {
        payInternal(activity, payOrder, paySource, payType);
    }

    /**
     * Reports failure code 2 straight away without touching the stored request.
     */
    public void onRealNameFailed() {
        SdkManager.getInstance().payFailCallback(2);
    }

    /**
     * Fires the stored install listener at most once; the field is cleared afterwards, so repeated
     * calls do nothing.
     */
    public void payPluginInstalledCallback() {
        if(payInstallListener != null) {
            payInstallListener.onInstalled();
        }
        payInstallListener = null;
    }
}
