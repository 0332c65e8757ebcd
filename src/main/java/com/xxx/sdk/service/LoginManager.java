/*
 * Client side of the SDK's account service: device initialisation and reporting, several login
 * paths, registration, password reset, phone checks, SMS codes, phone and channel binding, token
 * refresh, real-name auth and role data submission. Each public call reads the app id and app key
 * from SdkManager's game config, fills a String map, signs it with GUtils.md5Sign and posts it
 * from GUtils.runInThread through HttpClient. A JSON reply whose "code" is 0 counts as success;
 * the handlers then write shared state into SdkManager, DataManager and ChannelManager before
 * calling the caller's listener. init applies the server config and sets up ChannelManager and
 * PayManager before it reports success, and only then starts the device report. The four login
 * entry points differ only in the map they build and all share loginHttp's reply handling.
 */
package com.xxx.sdk.service;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.xxx.sdk.constants.ChannelType;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.http.IHttpClientListener;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.EncryptUtils;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.MSAHelper;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.IChannelBindListener;
import com.xxx.sdk.listener.ILoginListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKRegisterOnekeyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-request state of its own; every request keeps its parameters in final locals
 * captured by the worker Runnable and the HTTP listener, and all lasting results go to the other
 * managers.
 */
public class LoginManager {

    /**
     * Lazily created on the first getInstance call and then reused for the life of the process.
     */
    private static LoginManager instance;

    /**
     * Returns the shared instance, creating it on the first call; later calls return that same
     * object.
     */
    public static LoginManager getInstance() {
        if (null == instance) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Registers the device with the server, then applies the returned config. The listener gets
     * INIT_EXCEPTION when building the request or applying the config throws, and INIT_FAILED on
     * transport failure, a non-zero code or an unreadable reply. On success the device report
     * starts only after the listener has been told.
     */
    public void init(final Activity activity, final ISDKListener listener) {
        try {
            // App id and key are read on the calling thread, before any network work starts.
            String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
            String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
            final Map<String, String> params = new HashMap<>();
            params.put("gameAppId", appId);
            params.put("deviceID", GUtils.getUniDeviceID(activity));
            params.put("macAddr", GUtils.getMacAddress(activity));
            params.put("deviceType", Build.MODEL);
            // Constant value sent by both device requests in this class.
            params.put("osType", "1");
            params.put("dpi", GUtils.getScreenDpi(activity));
            params.put("time", System.currentTimeMillis() + "");
            params.put("location", "unknown");
            // The signature is computed after every other entry is in the map, so all of them
            // reach md5Sign; an entry added after this line would not be part of its input.
            params.put("sign", GUtils.md5Sign(params,
                    appKey));
            Log.d("XSDK", "init device id:" + params.get("deviceID"));


            // The post runs on a worker thread, so the listener callbacks below come from
            // HttpClient's callbacks, not from the thread that called init.
            GUtils.runInThread(new Runnable() {
                @Override
                public void run() {
                    HttpClient.getInstance().post(Constants.getURL("/user/init"),
                            params, new IHttpClientListener() {
                                @Override
                                public void onFail() {
                                    // Transport-level failure; no config is applied and no device
                                    // report is sent.
                                    listener.onFailed(StateCode.InitStateCode.INIT_FAILED);
                                }

                                @Override
                                public void onSuccess(String s) {
                                    try {
                                        Log.d("XSDK", "init result:" + s);
                                        JSONObject obj = new JSONObject(s);
                                        // getInt throws when "code" is missing or not a number,
                                        // which lands in the outer catch and yields INIT_FAILED.
                                        int code = obj.getInt("code");
                                        if (code == 0) {
                                            try {
                                                // Config from the server must be applied first,
                                                // because ChannelManager.init below reads its
                                                // channel list from this same SdkConfig via
                                                // getInitChannels.
                                                SdkManager.getInstance().getSdkConfig().fromServerJson(obj.optJSONObject("config"));

                                                // 检查SDK是否有更新
                                                SdkManager.getInstance().getSdkConfig().parseVersionInfo(obj);

                                                // 设置渠道登录方式
                                                ChannelManager.getInstance().init(
                                                        SdkManager.getInstance().getSdkConfig().getInitChannels());

                                                // 设置支付方式
                                                PayManager.getInstance().init();


                                                // Success is reported before the device report
                                                // begins, so the caller never waits on, or learns
                                                // of, the updateDevice request.
                                                listener.onSuccess();

                                                // Starts the second device request, which adds the
                                                // OAID and IMEI to the fields sent above.
                                                updateDeviceInfo(activity);

                                            } catch (Exception ex) {
                                                // Any exception while applying config or setting up
                                                // the channel and pay managers is reported as
                                                // INIT_EXCEPTION rather than INIT_FAILED.
                                                listener.onFailed(StateCode.InitStateCode.INIT_EXCEPTION);
                                                ex.printStackTrace();
                                            }
                                        } else {
                                            // The server answered but with a non-zero code; the
                                            // reply's config is ignored.
                                            listener.onFailed(StateCode.InitStateCode.INIT_FAILED);
                                        }
                                    } catch (Exception ex) {
                                        // Reached when the reply is not JSON or lacks an integer
                                        // "code".
                                        Log.e("XSDK", "init failed:", ex);
                                        listener.onFailed(StateCode.InitStateCode.INIT_FAILED);
                                    }
                                }
                            });
                }
            });

        } catch (Exception e) {
            // Exceptions thrown while reading config or device data before the post are reported
            // here, on the calling thread and before any request is made.
            listener.onFailed(StateCode.InitStateCode.INIT_EXCEPTION);
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Asks MSAHelper for the device ids; both outcomes lead to updateDevice, so the device report
     * is sent even when the ids cannot be read, with an empty OAID in that case.
     */
    private void updateDeviceInfo(final Activity activity) {
        MSAHelper.getInstance().getDeviceIds(activity, new MSAHelper.IMSAListener() {
            @Override
            public void onFailed(String msg) {
                updateDevice(activity, "");
            }

            @Override
            public void onSuccess(String oaid, String vaid, String aaid) {
                // Only the OAID is forwarded; the other two ids from the callback are not sent.
                updateDevice(activity, oaid);
            }
        });
    }

    /**
     * Sends the same fields as init plus IMEI and OAID. The reply is only logged, and any
     * exception while building the request is logged and printed, so nothing of this outcome
     * reaches a caller.
     */
    private void updateDevice(Activity activity, final String oaid) {
        try {
            String imei = GUtils.getIMEI(activity);
            Log.d("XSDK", "update device . the oaid is " + oaid + "; imei:" + imei);
            String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
            String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
            final Map<String, String> params = new HashMap<>();
            params.put("gameAppId", appId);
            params.put("deviceID", GUtils.getUniDeviceID(activity));
            // TextUtils.isEmpty is true for both null and "", so the map always holds "" instead
            // of null here.
            params.put("imei", TextUtils.isEmpty(imei) ? "" : imei);
            // Same normalisation as for the IMEI; the failure path of updateDeviceInfo passes ""
            // and arrives here unchanged.
            params.put("oaid", TextUtils.isEmpty(oaid) ? "" : oaid);
            params.put("macAddr", GUtils.getMacAddress(activity));
            params.put("deviceType", Build.MODEL);
            params.put("osType", "1");
            params.put("dpi", GUtils.getScreenDpi(activity));
            params.put("time", System.currentTimeMillis() + "");
            params.put("location", "unknown");
            // Signed after imei and oaid are put, so both are part of the signature input.
            params.put("sign", GUtils.md5Sign(params,
                    appKey));
            Log.d("XSDK", "update device id:" + params.get("deviceID"));


            GUtils.runInThread(new Runnable() {
                @Override
                public void run() {
                    // Fire-and-forget: neither callback changes any state.
                    HttpClient.getInstance().post(Constants.getURL("/user/updateDevice"),
                            params, new IHttpClientListener() {
                                @Override
                                public void onFail() {
                                    Log.e("XSDK", "update device info failed.");
                                }

                                @Override
                                public void onSuccess(String s) {
                                    Log.d("XSDK", "update device info success. result:" + s);
                                }
                            });
                }
            });

        } catch (Exception e) {
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Password login. The password goes under the key "passport" with type "1", and the signed map
     * is handed to loginHttp, which does the network work and all reply handling.
     */
    public void login(final String name,
                      final String password,
                      final ILoginListener listener) {
        String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        String time = System.currentTimeMillis() + "";
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("name", name);
        map.put("passport", password);
        map.put("gameAppId", appId);
        map.put("time", time);
        // Signed over type, name, passport, gameAppId and time, the five entries put above.
        map.put("sign", GUtils.md5Sign(map, appKey));

        loginHttp("/user/login", map, listener, false);
    }

    /**
     * Token login. The signed fields are put into a JSON object, encrypted with the timestamp, and
     * only the cipher text and timestamp are posted, so the server sees uid and token only inside
     * "data".
     */
    public void loginWithToken(String uid, String token,
                               final ILoginListener listener) {
        final Map<String, String> params = new HashMap<>();
        try {
            String time = System.currentTimeMillis() + "";

            // The JSON payload and loginMap below carry the same four values, since md5Sign takes
            // a Map while the encrypted body is the JSON text.
            JSONObject loginJson = new JSONObject();
            loginJson.put("uid", uid);
            loginJson.put("accessToken", token);
            loginJson.put("gameAppId", SdkManager.getInstance()
                    .getSdkConfig().getGameCfg().getAppId());
            loginJson.put("time", time);
            // Mirrors loginJson entry for entry so the signature is computed over exactly the
            // values inside the encrypted payload.
            Map<String, String> loginMap = new HashMap<>();
            loginMap.put("uid", uid);
            loginMap.put("accessToken", token);
            loginMap.put("gameAppId", SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId());
            loginMap.put("time", time);
            // The signature is stored inside the JSON, so it too travels encrypted.
            loginJson.put("sign", GUtils.md5Sign(loginMap, SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey()));

            // The same time string is passed to the encryption and sent as dataTime below, so both
            // sides hold the value used for this request.
            String encryptedData = EncryptUtils.encryptRequest(loginJson.toString(), time);
            EncryptUtils.sha(String.format("data=%s&timestamp=%s", encryptedData, time));

            params.put("data", encryptedData);
            params.put("dataTime", time);

        } catch (Exception e) {
            // An exception here is only printed; the request below still goes out with whatever
            // entries were put into params before the failure, which may be none.
            e.printStackTrace();
        }

        loginHttp("/user/tokenLogin/enc", params, listener, true);
    }

    /**
     * Shared by login, loginWithToken, loginWithPhoneCode and loginChannel. On code 0 it stores
     * coin count, bound phone, real-name flag and age, optionally the current user, and channel
     * bindings, then calls onSuccess with id, name, token and token lifetime. Every other outcome
     * ends in onFailed with LOGIN_FAILED or LOGIN_EXCEPTION.
     */
    public void loginHttp(final String urlPath, final Map<String, String> params,
                          final ILoginListener listener, boolean isTokenLogin) {
        GUtils.runInThread(new Runnable() {
            @Override
            public void run() {

                HttpClient.getInstance().post(Constants.getURL(urlPath),
                        params, new IHttpClientListener() {
                            @Override
                            public void onFail() {
                                // The failure message is fetched through ResourceUtils with the
                                // key string shown, using SdkManager's activity as context.
                                listener.onFailed(StateCode.LoginStateCode.LOGIN_FAILED,
                                        ResourceUtils.getString(SdkManager.getInstance().getActivity(),
                                                "R.string.x_login_fail"));
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    // A reply without an integer "code" throws and ends in the
                                    // LOGIN_EXCEPTION branch.
                                    int code = obj.getInt("code");
                                    Log.d("XSDK", "login result code:" + code);
                                    if (code == 0) {
                                        // optLong falls back to 0 when "coinNum" is missing or not
                                        // numeric, so the stored coin count is reset rather than
                                        // kept from an earlier login.
                                        long coinNum = obj.optLong("coinNum", 0);
                                        DataManager.getInstance().setCoinNum(coinNum);

                                        // getString throws when "phoneNum" is absent, which turns
                                        // a code-0 reply into LOGIN_EXCEPTION; the same holds for
                                        // "accessToken", "id" and "name" below.
                                        SdkManager.getInstance().setBindingPhoneNumber(obj.getString("phoneNum"));

                                        // The real-name flag is false when the key is missing or
                                        // holds the text "null", which is also what Android's
                                        // getString returns for a JSON null. Otherwise it is true
                                        // only for a non-empty value: "" gives false, any name
                                        // gives true.
                                        if (!obj.has("realName") || obj.getString("realName").equals("null")) {
                                            SdkManager.getInstance().setRealnameAuth(false);
                                        } else {
                                            if (obj.getString("realName").length() > 0) {
                                                SdkManager.getInstance().setRealnameAuth(true);
                                            } else {
                                                SdkManager.getInstance().setRealnameAuth(false);
                                            }
                                        }
                                        // Age is 0 when "age" is missing or not numeric; no other
                                        // source is consulted.
                                        SdkManager.getInstance().setRealnameAge(obj.has("age") ? obj.optInt("age", 0) : 0);

                                        // Read before the password check so the same token is used
                                        // for the stored user and for onSuccess.
                                        String token = obj.getString("accessToken");
                                        // Only a reply that carries a password other than the text
                                        // "null" makes this login the current user and saves it to
                                        // the account list; otherwise DataManager's current user
                                        // is left as it was.
                                        if (obj.has("password")) {
                                            String password = obj.getString("password");
                                            if (!"null".equals(password)) {
                                                String userId = obj.getString("id");
                                                String loginName = obj.getString("name");
                                                // Display name and login name both come from the
                                                // reply's "name".
                                                String displayName = obj.getString("name");
                                                DataManager.getInstance().setCurrLoginedUser(userId, loginName, displayName, password, token);

                                                // 保存状态，使其显示在账号列表中
                                                SimpleUser user = new SimpleUser(userId, loginName, displayName, password,
                                                        token, true);
                                                // saveLoginedUsers receives a one-element list
                                                // holding just this user.
                                                List<SimpleUser> list = new ArrayList<SimpleUser>();
                                                list.add(user);
                                                DataManager.getInstance().saveLoginedUsers(SdkManager.getInstance().getActivity(), list);
                                            }
                                        }

                                        // 设置渠道绑定关系
                                        if (obj.has("bindSDKChannel")) {
                                            // optJSONArray returns null when the value is present
                                            // but not an array; that null is passed on to
                                            // ChannelManager unchanged.
                                            JSONArray bindChannelIds = obj.optJSONArray("bindSDKChannel");
                                            ChannelManager.getInstance().setUserId2BindChannelIds(obj.getString("id"), bindChannelIds);
                                        }

                                        // The listener is called last, after all shared state
                                        // above is updated. tokenInvalidTimes falls back to 3600
                                        // when missing or not numeric.
                                        listener.onSuccess(obj.getString("id"), obj.getString("name"), token,
                                                obj.optLong("tokenInvalidTimes", 3600));
                                    } else {
                                        // optString yields "" when the reply has no "reason", so
                                        // the listener may get an empty message.
                                        listener.onFailed(StateCode.LoginStateCode.LOGIN_FAILED, obj.optString("reason"));
                                    }
                                } catch (Exception ex) {
                                    Log.e("XSDK", "loginHttp:", ex);
                                    // Covers malformed JSON, missing required keys and any
                                    // exception thrown while storing state, including one raised
                                    // by listener.onSuccess itself.
                                    listener.onFailed(StateCode.LoginStateCode.LOGIN_EXCEPTION,
                                            ResourceUtils.getString(SdkManager.getInstance().getActivity(),
                                                    "R.string.x_login_error"));
                                }
                            }
                        });
            }
        });
    }

    /**
     * Registers an account keyed by GUtils.getTempUID with type "3" and an empty passport. On code
     * 0 it resets the coin count and sets the real-name flag, then passes the new id, name, token,
     * login name, password and token lifetime to the listener. It does not store a current user or
     * an age.
     */
    public void registerWithDeviceId(final Activity activity,
                     final String extra,
                     final ISDKRegisterOnekeyListener listener) {
        String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        String time = System.currentTimeMillis() + "";
        String tempUid = GUtils.getTempUID(activity);
        final  Map<String, String> params = new HashMap<>();
        params.put("type", "3");
        params.put("name", tempUid);
        params.put("passport", "");
        params.put("gameAppId", appId);
        params.put("extra", extra);
        params.put("time", time);
        // Concatenation with "" turns the sub-channel id into its decimal string, for example 5
        // becomes "5".
        params.put("subChannelID", "" + SdkManager.getInstance().getSubChannelID());
        // Signed over all seven entries above, so the extra and sub-channel values are covered
        // too.
        params.put("sign", GUtils.md5Sign(params, appKey));

        GUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().post(
                        Constants.getURL("/user/register"),
                        params, new IHttpClientListener() {
                            @Override
                            public void onFail() {
                                // Transport failure and a non-zero code both map to SERVER_FAILED;
                                // only a parse or key error gives SERVER_EXCEPTION.
                                listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED);
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    int code = obj.getInt("code");
                                    Log.d("XSDK", "login with temp uid result code:" + code);
                                    if (code == 0) {
                                        // A fresh account starts with zero coins regardless of the
                                        // reply.
                                        DataManager.getInstance().setCoinNum(0);

                                        // Same null and empty rules as in loginHttp: missing or
                                        // "null" gives false, "" gives false, any other text gives
                                        // true.
                                        if (!obj.has("realName") || obj.getString("realName").equals("null")) {
                                            SdkManager.getInstance().setRealnameAuth(false);
                                        } else {
                                            if (obj.getString("realName").length() > 0) {
                                                SdkManager.getInstance().setRealnameAuth(true);
                                            } else {
                                                SdkManager.getInstance().setRealnameAuth(false);
                                            }
                                        }

                                        // id, name and accessToken are required and throw if
                                        // absent; loginName and password default to "" and the
                                        // token lifetime to 3600.
                                        listener.onSuccess(obj.getString("id"), obj.getString("name"),
                                                obj.getString("accessToken"), obj.optString("loginName",""),
                                                obj.optString("password", ""), obj.optLong("tokenInvalidTimes", 3600));
                                    } else {
                                        listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED);
                                    }
                                } catch (Exception ex) {
                                    Log.e("XSDK", "login with temp id:", ex);
                                    listener.onFailed(StateCode.RegisterStateCode.SERVER_EXCEPTION);
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Registers with a caller-chosen type, name and password. On code 0 the coin count, real-name
     * flag and age are all reset, since a new account has none, and the listener gets id, name,
     * token and token lifetime. Like registerWithDeviceId, it stores no current user.
     */
    public void register(final Activity activity,
                         final String type,
                         final String name,
                         final String password,
                         final String extra,
                         final ILoginListener listener) {
        String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        String time = System.currentTimeMillis() + "";
        final  Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("name", name);
        params.put("passport", password);
        params.put("gameAppId", appId);
        params.put("extra", extra);
        params.put("time", time);
        params.put("subChannelID", "" + SdkManager.getInstance().getSubChannelID());
        // The caller's type value is part of the signed entries, so it must be filled before this
        // call.
        params.put("sign", GUtils.md5Sign(params, appKey));

        GUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().post(
                        Constants.getURL("/user/register"),
                        params, new IHttpClientListener() {
                            @Override
                            public void onFail() {
                                // Transport failure reports a fixed Chinese message instead of a
                                // resource string.
                                listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED, "注册失败");
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    int code = obj.getInt("code");
                                    Log.d("XSDK", "register result code:" + code);
                                    if (code == 0) {
                                        DataManager.getInstance().setCoinNum(0);

                                        SdkManager.getInstance().setRealnameAuth(false);
                                        SdkManager.getInstance().setRealnameAge(0);

                                        // id, name and accessToken must all be present, or the
                                        // reply falls through to SERVER_EXCEPTION.
                                        listener.onSuccess(obj.getString("id"), obj.getString("name"),
                                                obj.getString("accessToken"), obj.optLong("tokenInvalidTimes", 3600));
                                    } else {
                                        // The server's reason text is passed on as is, or "" when
                                        // absent.
                                        listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED, obj.optString("reason"));
                                    }
                                } catch (Exception ex) {
                                    Log.e("XSDK", "register:", ex);
                                    listener.onFailed(StateCode.RegisterStateCode.SERVER_EXCEPTION, "注册异常");
                                }
                            }
                        }
                );
            }
        });
    }


    /**
     * Resets the password for a phone number using an SMS code. Unlike most requests here it sends
     * no time field. The result is reported through ILoginListener: failure and a non-zero code
     * both use code 1, an unreadable reply uses code 2.
     */
    public void forgetPwd(String phone, String newPwd, final String verifyCode,
                          final ILoginListener listener) {
        String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        final Map<String, String> params = new HashMap<>();
        params.put("gameAppId", appId);
        params.put("phone", phone);
        params.put("code", verifyCode);
        params.put("password", newPwd);
        // Signed over gameAppId, phone, code and password.
        params.put("sign", GUtils.md5Sign(params, appKey));

        GUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().post(
                        Constants.getURL("/user/forget"),
                        params, new IHttpClientListener() {
                            @Override
                            public void onFail() {
                                listener.onFailed(1, "找回密码失败");
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    Log.d("XSDK", "find pwd result json:" + s);
                                    JSONObject obj = new JSONObject(s);
                                    int code = obj.getInt("code");
                                    if (code == 0) {
                                        // ILoginListener requires user fields, so success is
                                        // signalled with empty strings and a lifetime of 0;
                                        // callers must not treat these as a login.
                                        listener.onSuccess("","", "", 0);
                                    } else {
                                        listener.onFailed(1,
                                                obj.optString("reason"));
                                    }
                                } catch (Exception ex) {
                                    Log.e("XSDK", "forgetPwd:", ex);
                                    listener.onFailed(2, "操作异常");
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Checks a phone number on the server. onSuccess is called only when the reply's code is 0 and
     * its "exist" field reads as the text "true"; every other answer, including an existing-false
     * reply, gives onFailed(1), and a reply that cannot be read gives onFailed(2).
     */
    public void registerVerify(final String phone, final ISDKListener listener) {
        String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        final Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("gameAppId", appId);
        // Only phone and gameAppId are signed; this request carries no time field.
        params.put("sign", GUtils.md5Sign(params, appKey));

        GUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().post(
                        Constants.getURL("/user/check"),
                        params, new IHttpClientListener() {
                            @Override
                            public void onFail() {
                                listener.onFailed(1);
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    Log.d("XSDK", "verify result json:" + s);
                                    JSONObject obj = new JSONObject(s);
                                    int code = obj.getInt("code");
                                    if (code == 0) {
                                        // Compared as text, so a JSON boolean true and the string
                                        // "true" both match; a missing "exist" throws and ends in
                                        // onFailed(2).
                                        boolean exists = obj.getString("exist").equals("true");
                                        if (exists) {
                                            listener.onSuccess();
                                        } else {
                                            listener.onFailed(1);
                                        }
                                    } else {
                                        listener.onFailed(1);
                                    }
                                } catch (Exception ex) {
                                    Log.e("XSDK", "registerVerify:", ex);
                                    listener.onFailed(2);
                                }
                            }
                        }
                );
            }
        });
    }


    /**
     * Logs in with a phone number and SMS code; the map is signed and passed to loginHttp, so
     * reply handling and stored state match password login.
     */
    public void loginWithPhoneCode(final String phone,
                                   final String code,
                                   final ILoginListener listener) {
        String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        final Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        params.put("gameAppId", appId);
        // Sub-channel id is sent here but not in the password or channel login maps.
        params.put("subChannelID", "" + SdkManager.getInstance().getSubChannelID());
        params.put("sign", GUtils.md5Sign(params, appKey));

        loginHttp("/user/loginWithPhoneCode", params, listener, false);
    }


    /**
     * Logs in through a third-party channel. The channel key is turned into a ChannelType and only
     * its numeric id is sent along with the channel's verification data.
     */
    public void loginChannel(final String channelTypeKey, String verifyData,
                             final ILoginListener listener) {
        // Enum.valueOf needs the exact constant name and throws on the calling thread for an
        // unknown key, or for null, before any request is made, so the listener is never called in
        // that case.
        ChannelType channelType = ChannelType.valueOf(channelTypeKey);
        String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        Map<String, String> map = new HashMap<>();
        // Sends the channel's numeric id as decimal text, for example 3 becomes "3".
        map.put("channelId", Integer.toString(channelType.getChannelId()));
        map.put("gameAppId", appId);
        map.put("verifyData", verifyData);
        map.put("sign", GUtils.md5Sign(map, appKey));

        loginHttp("/user/sdkLogin", map, listener, false);
    }

    /**
     * Binding is left wholly to ChannelManager; nothing here checks for a logged-in user.
     */
    public void bindChannel(final String channelTypeKey,
                            String authToken,
                            final IChannelBindListener listener) {
        ChannelManager.getInstance().bindChannel(channelTypeKey, authToken, listener);
    }

    /**
     * Binds a phone number to the current user using an SMS code. It fails at once with code 1
     * when no user is logged in. On code 0 it records the phone in SdkManager before calling
     * onSuccess; a non-zero code gives code 1 and an unreadable reply code 2.
     */
    public void bindPhone(final String phone, final String verifyCode,
                          String pwd, String platformType, final ISDKListener listener) {
        final SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        // This check runs on the calling thread, so onFailed(1) is delivered synchronously and no
        // request is sent.
        if (null == user) {
            Log.e("XSDK", "user not login. bindPhone failed");
            listener.onFailed(1);
            return;
        }
        String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        final Map<String, String> params = new HashMap<>();
        params.put("uid", user.getId());
        params.put("gameAppId", appId);
        params.put("phone", phone);
        params.put("code", verifyCode);
        // The current user's id and token go out in the signed map to identify the account.
        params.put("accessToken", user.getToken());
        params.put("sign", GUtils.md5Sign(params, appKey));
        GUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().post(
                        Constants.getURL("/user/bind"),
                        params, new IHttpClientListener() {
                            @Override
                            public void onFail() {
                                listener.onFailed(1);
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    Log.d("XSDK", "bind result json:" + s);
                                    JSONObject obj = new JSONObject(s);
                                    int code = obj.getInt("code");
                                    if (code == 0) {
                                        // Records the number that was sent, not a value from the
                                        // reply, so later reads of the bound phone match this bind
                                        // without a new login.
                                        SdkManager.getInstance().setBindingPhoneNumber(phone);
                                        listener.onSuccess();
                                    } else {
                                        // The server's reason is only logged; the listener gets
                                        // just the code 1.
                                        Log.e("XSDK", "bindPhone failed. reason:" + obj.optString("reason"));
                                        listener.onFailed(1);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Log.e("XSDK", "bindPhone:", ex);
                                    listener.onFailed(2);
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Asks the server to send an SMS code to a phone. Transport failure and a non-zero code both
     * give onFailed(1), an unreadable reply gives onFailed(2).
     */
    public void sendSMS(final String phone, final ISDKListener listener) {
        String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        String time = System.currentTimeMillis() + "";
        final Map<String, String> params = new HashMap<>();
        params.put("gameAppId", appId);
        params.put("phone", phone);
        params.put("time", time);
        // Signed over gameAppId, phone and time.
        params.put("sign", GUtils.md5Sign(params, appKey));
        GUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().post(
                        Constants.getURL("/user/sms"),
                        params, new IHttpClientListener() {
                            @Override
                            public void onFail() {
                                listener.onFailed(1);
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    Log.d("XSDK", "sendSMS result json:" + s);
                                    JSONObject obj = new JSONObject(s);
                                    int code = obj.getInt("code");
                                    if (code == 0) {
                                        listener.onSuccess();
                                    } else {
                                        listener.onFailed(1);
                                    }

                                } catch (Exception ex) {
                                    Log.e("XSDK", "sendSMS:", ex);
                                    listener.onFailed(2);
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * 刷新登录token
     */
    public void refreshToken(final String uid, String oldToken,
                             final ILoginListener listener) {
        // Exchanges an old token for a new one. The new token, id, name and lifetime are only
        // passed to the listener; nothing in this method stores them. Transport failure and a
        // non-zero code report 3, a reply that cannot be read reports 2.
        String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        final  Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("accessToken", oldToken);
        params.put("gameAppId", appId);
        // String.valueOf gives the same decimal text as the "" concatenation used elsewhere.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("sign", GUtils.md5Sign(params, appKey));

        Log.d("XSDK", "begin refresh token for uid:" + uid);
        GUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().post(
                        Constants.getURL("/user/refreshToken"),
                        params, new IHttpClientListener() {
                            @Override
                            public void onFail() {
                                listener.onFailed(3,
                                        "刷新token失败");
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    int code = obj.getInt("code");
                                    Log.d("XSDK", "refresh token result code:" + code);
                                    if (code == 0) {
                                        // id, name and accessToken are required; a reply lacking
                                        // any of them goes to the exception branch with code 2.
                                        listener.onSuccess(obj.getString("id"),
                                                obj.getString("name"), obj.getString("accessToken"), obj.optLong("tokenInvalidTimes", 3600));
                                    } else {
                                        listener.onFailed(3, obj.optString("reason"));
                                    }
                                } catch (Exception ex) {
                                    Log.e("XSDK", "refreshToken:", ex);
                                    listener.onFailed(2,
                                            "刷新token异常");
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * 一键注册
     */
    public void registerOnekey(final Activity activity,
                               final String extra,
                               final ISDKRegisterOnekeyListener listener) {
        // Only forwards; all work happens in doRegisterOnekey.
        doRegisterOnekey(activity, extra, listener);
    }

    /**
     * Registers an account without any name or password from the caller; the server's reply
     * supplies both. On code 0 the coin count, real-name flag and age are reset before the
     * listener gets the account fields.
     */
    private void doRegisterOnekey(Activity activity, final String extra,
                                  final ISDKRegisterOnekeyListener listener) {
        String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        final String time = System.currentTimeMillis() + "";
        final Map<String, String> params = new HashMap<>();
        params.put("gameAppId", appId);
        params.put("extra", extra);
        params.put("time", time);
        params.put("subChannelID", "" + SdkManager.getInstance().getSubChannelID());
        // Signed over gameAppId, extra, time and subChannelID.
        params.put("sign", GUtils.md5Sign(params, appKey));

        GUtils.runInThread(new Runnable() {
            @Override
            public void run() {

                HttpClient.getInstance().post(Constants.getURL("/user/registeronekey"),
                        params, new IHttpClientListener() {
                            @Override
                            public void onFail() {
                                listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED);
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    int code = obj.getInt("code");
                                    Log.d("XSDK", "registerOnekey result code:" + code);
                                    if (code == 0) {
                                        DataManager.getInstance().setCoinNum(0);

                                        SdkManager.getInstance().setRealnameAuth(false);
                                        SdkManager.getInstance().setRealnameAge(0);

                                        // Unlike registerWithDeviceId, loginName and password are
                                        // read with getString, so a reply without them ends in
                                        // SERVER_EXCEPTION instead of passing "".
                                        listener.onSuccess(obj.getString("id"), obj.getString("name"),
                                                obj.getString("accessToken"), obj.getString("loginName"),
                                                obj.getString("password"), obj.optLong("tokenInvalidTimes", 3600));
                                    } else {
                                        // Non-zero code; the reply's reason is not passed on.
                                        listener.onFailed(StateCode.RegisterStateCode.SERVER_FAILED);
                                    }
                                } catch (Exception ex) {
                                    Log.e("XSDK", "registerOnekey:", ex);
                                    listener.onFailed(StateCode.RegisterStateCode.SERVER_EXCEPTION);
                                }

                            }
                        }
                );
            }
        });
    }


    /**
     * Submits real name and ID card number for the current user. It fails with 4 at once when no
     * user is logged in. On code 0 the real-name flag is set and the age is worked out locally
     * from the ID card number, not taken from the reply.
     */
    public void auth(final String realName,
                     final String idCardNo,
                     String phone, String verifyCode,
                     final ISDKListener listener) {
        final SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
        // Checked on the calling thread, so onFailed(4) arrives synchronously and no request is
        // sent.
        if (null == user) {
            Log.e("XSDK", "user not login. auth failed");
            listener.onFailed(4);
            return;
        }
        String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
        String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
        final Map<String, String> params = new HashMap<>();
        params.put("uid", user.getId());
        params.put("gameAppId", appId);
        params.put("accessToken", user.getToken());
        params.put("realName", realName);
        params.put("idCardNo", idCardNo);
        // Signed over uid, gameAppId, accessToken, realName and idCardNo.
        params.put("sign", GUtils.md5Sign(params, appKey));


        GUtils.runInThread(new Runnable() {
            @Override
            public void run() {
                HttpClient.getInstance().post(
                        Constants.getURL("/user/real"),
                        params, new IHttpClientListener() {
                            @Override
                            public void onFail() {
                                // Transport failure reports 4, while a non-zero code and a parse
                                // error use the AuthStateCode values below.
                                listener.onFailed(4);
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    Log.d("XSDK", "auth result:" + s);
                                    JSONObject obj = new JSONObject(s);
                                    int code = obj.getInt("code");
                                    if (code == 0) {
                                        SdkManager.getInstance().setRealnameAuth(true);
                                        // GUtils.getAgeByIdCard derives the age from the same
                                        // idCardNo string that was sent, so a successful auth
                                        // always updates the age as well.
                                        SdkManager.getInstance().setRealnameAge(GUtils.getAgeByIdCard(idCardNo));
                                        listener.onSuccess();
                                    } else {
                                        listener.onFailed(StateCode.AuthStateCode.AUTH_FAILED);
                                    }
                                } catch (Exception ex) {
                                    Log.e("XSDK", "auth:", ex);
                                    listener.onFailed(StateCode.AuthStateCode.AUTH_EXCEPTION);
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Reports the game role's server, name, level and VIP data for the current user. With no
     * logged-in user it fails at once with SUBMIT_FAILED; transport failure, a non-zero code and
     * an unreadable reply all report 4.
     */
    public void submitGameData(Activity activity,
                               GameUserData gameUserData,
                               final ISDKListener listener) {
        // The whole body sits in one try: an exception while building the map, for example from
        // reading gameUserData, is only logged and printed, and the listener is not called.
        try {
            final SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
            if (null == user) {
                Log.e("XSDK", "user not login. submit game data failed");
                listener.onFailed(StateCode.SubmitStateCode.SUBMIT_FAILED);
                return;
            }

            String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
            String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();
            final Map<String, String> params = new HashMap<>();
            params.put("gameAppId", appId);
            params.put("uid", user.getId());
            params.put("accessToken", user.getToken());
            // opType is turned into its decimal text by concatenation, for example 2 becomes "2".
            params.put("opType", gameUserData.getOpType() + "");
            params.put("serverID", gameUserData.getServerID());
            params.put("serverName", gameUserData.getServerName());
            params.put("roleID", gameUserData.getRoleID());
            params.put("roleName", gameUserData.getRoleName());
            params.put("roleLevel", gameUserData.getRoleLevel());
            params.put("vip", gameUserData.getVip());

            // The device id from GUtils is added next to the role fields and is covered by the
            // signature below.
            params.put("deviceID", GUtils.getUniDeviceID(activity));
            params.put("location", "unknown");
            // Signed over all twelve entries above, including deviceID and location.
            params.put("sign", GUtils.md5Sign(params, appKey));


            GUtils.runInThread(new Runnable() {
                @Override
                public void run() {
                    HttpClient.getInstance().post(
                            Constants.getURL("/user/submit"),
                            params, new IHttpClientListener() {
                                @Override
                                public void onFail() {
                                    listener.onFailed(4);
                                }

                                @Override
                                public void onSuccess(String s) {
                                    try {
                                        Log.d("XSDK", "submitGameData result:" + s);
                                        JSONObject obj = new JSONObject(s);
                                        int code = obj.getInt("code");
                                        if (code == 0) {
                                            // Success carries no data; the reply body is only
                                            // logged.
                                            listener.onSuccess();
                                        } else {
                                            listener.onFailed(4);
                                        }
                                    } catch (Exception ex) {
                                        Log.e("XSDK", "submitGameData:", ex);
                                        listener.onFailed(4);
                                    }
                                }
                            }
                    );
                }
            });

        } catch (Exception e) {
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }


}
