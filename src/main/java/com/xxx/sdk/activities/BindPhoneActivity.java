/*
 * Hosts an SDK account screen in which several sibling LinearLayout panels (phone-code login,
 * user-name and phone registration, password recovery, phone binding and real-name verification)
 * sit in one layout and only one is meant to be visible at a time. Panel changes go through
 * BindPhoneHandler messages, which call viewSet or viewBack and update view_resource, the field
 * that records the visible panel and that onBackPressed and the real-name callbacks read. Each
 * network action calls LoginManager with a listener that switches back to the UI thread with
 * runOnUiThread, hides the progress dialog and then either clears the inputs or stores the account
 * with saveLoginInfo. closeBindPhoneActivity reports the stored account through SdkManager and
 * then either finishes or moves on to real-name verification. onCreate reads intent flags that
 * decide whether the screen starts with silent registration, with real-name entry, or with a
 * storage-permission request that leads to the login panel.
 */
package com.xxx.sdk.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.permission.PermissionFail;
import com.xxx.sdk.core.permission.PermissionGen;
import com.xxx.sdk.core.permission.PermissionSuccess;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ILoginListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKRegisterOnekeyListener;
import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.LoginManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalTimer;
import com.xxx.sdk.utils.GlobalTimer.TDelayTask;
import com.xxx.sdk.utils.GlobalTimer.TTimerRunnable;
import com.xxx.sdk.widgets.ExtendEditText;
import com.xxx.sdk.widgets.UserListDialog;
import com.xxx.sdk.widgets.UserListDialog.UserAccountChangedListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Started with the boolean extras fromPay, fromAutoLogin, fromUser, fromUserForce and
 * fromSilentLogin. Those values are copied into fields and consulted again by the real-name
 * callbacks and the real-name close button, so the fields must keep describing how the screen was
 * opened until it finishes.
 */
public class BindPhoneActivity extends Activity {

    private static final int REQUEST_CODE_PM_STORE = 10001;

    private ContentObserver contentObserver;

    // animation
    private Animation left_in;
    /**
     * left_in and left_out are played by viewSet for forward moves, and right_in and right_out by
     * viewBack for backward moves. All four are loaded in initAni and share animationListener, so
     * every panel change blocks touches while it runs.
     */
    private Animation left_out;
    private Animation right_in;
    private Animation right_out;
    /**
     * One listener instance is attached to all four panel animations. It toggles the SdkManager
     * touch flag rather than a field of this activity, so the block applies wherever SdkManager
     * checks that flag.
     */
    private Animation.AnimationListener animationListener = new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // 屏蔽所有操作
            SdkManager.getInstance().setCan_touch(false);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // 恢复所有操作
            SdkManager.getInstance().setCan_touch(true);
        }
    };

    /**
     * GlobalTimer key for the countdown on the bind panel's send-code button. onDestroy removes
     * this key together with TKEY_REG and TKEY_FIND_PWD.
     */
    private static final String TKEY_BIND = "reg_bind";

    /**
     * GlobalTimer key for the countdown on the first password-recovery panel, started in
     * doFindPwdVerify after the server accepts the phone number.
     */
    private static final String TKEY_FIND_PWD = "reg_find_pwd";

    /**
     * Length in seconds of every SMS-code countdown. GlobalTimer reports the remaining seconds
     * through onLeftTimeChanged as task.leftSecs, which is formatted with the x_left_secs string.
     * run() is called at the end and re-enables the send button, so each button stays disabled for
     * this long after each request.
     */
    private static final int SMS_DELAY_SECS = 60;

    // handler
    private BindPhoneHandler handler = new BindPhoneHandler(
            BindPhoneActivity.this);

    // register
    private ExtendEditText x_register_name;
    /**
     * The user-name registration fields, read only when the register button is pressed. Both are
     * cleared when the server rejects the registration or when silent one-key registration fails.
     */
    private ExtendEditText x_register_pwd;

    //realname
    private ExtendEditText x_realname_name;
    /**
     * Name and identity-number inputs of the real-name panel. doRealName sends their raw text
     * without local checks.
     */
    private ExtendEditText x_realname_identify;

    /**
     * Phone registration fields. initRegister chains them with setnextedit in the order number,
     * code, password.
     */
    private ExtendEditText x_register_phone_number;
    /**
     * Holds the SMS code for phone registration. It is cleared after a failed registration,
     * together with the password, while the phone number is kept.
     */
    private ExtendEditText x_register_phone_code;
    /**
     * Starts in plain-text mode because initRegister applies HideReturnsTransformationMethod to
     * it, matching showRegPhonePwd starting as true.
     */
    private ExtendEditText x_register_phone_pwd;

    /**
     * One key shared by two countdowns: the login panel's send button and the phone-registration
     * send button both call delayRun under TKEY_REG.
     */
    private static final String TKEY_REG = "reg_phone";

    // bindphone
    private ExtendEditText x_bind_phone_code;

    // findpwd
    private ExtendEditText x_findpwd_phone_num;
    /**
     * The SMS code and the new password typed on the second recovery panel. doForgetPwd reads
     * these together with x_findpwd_phone_num from the first recovery panel, so that first field
     * must still hold the number when the reset button is pressed.
     */
    private ExtendEditText x_findpwd_phone_code;
    private ExtendEditText x_findpwd_phone_pwd;

    /**
     * The login panel's phone number and SMS code. initLogin links the number field to the code
     * field, and only the code field is cleared when phone login fails.
     */
    private ExtendEditText x_login_phone_number;
    private ExtendEditText x_login_phone_code;

    // show pwd
    private boolean showRegUserPwd = true;
    /**
     * Each show-password flag means "the password is currently visible as plain text". Its click
     * handler flips the flag first and then applies the matching transformation and icon, so the
     * flag and the field must start out agreeing.
     */
    private boolean showRegPhonePwd = true;
    private boolean showFindPwd = true;
    private boolean showLoginPwd;
    private ImageView x_login_showpwdImg;

    // rebind phone
    private ExtendEditText x_bindphone_phonenum;

    // view
    private String view_resource = UserViewResources.loginView;

    /**
     * Set from the intent in onCreate. Any one of fromPay, fromAutoLogin or fromUser makes
     * onCreate open the real-name panel directly. doRealName clears the flag it acts on, and on
     * failure it checks fromUser before fromPay, while on success it checks fromPay first.
     */
    private boolean fromPay = false;

    private boolean fromAutoLogin = false;

    private boolean fromUser = false;

    /**
     * Read only when fromUser is set. In that case it alone decides whether initRealName hides the
     * real-name close button.
     */
    private boolean fromUserForce = false;

    /**
     * When true, onCreate runs doRegister in silent mode instead of showing a panel on request,
     * and the permission request is skipped.
     */
    private boolean fromSilentLogin = false;

    /**
     * Together with lastLoginTime, this guards doLogin against repeated calls. A new call is
     * refused only while operating is true and at most 2000 ms have passed since the last accepted
     * call.
     */
    private boolean operating = false;
    /**
     * Set with System.currentTimeMillis() each time doLogin gets past its guard.
     */
    private long lastLoginTime = 0;

    // 登录返回的值
    private String loginId;
    /**
     * loginTypeName holds "1" for accounts saved after user-name login or registration and "2" for
     * phone-based ones, as passed to saveLoginInfo. doBindPhone and doRealName send it to the
     * server together with loginName, so those calls need an earlier save. Before the first save
     * these fields are null, and tokenInvalidTimeSecs is 0.
     */
    private String loginTypeName;
    private String loginName;
    private String loginPwd;
    private String loginToken;
    private long tokenInvalidTimeSecs;


    /**
     * Binds the phone number typed on the bind panel, with its SMS code, to the account in
     * loginTypeName and loginName. The bind panel is reached through message 9 after a user-name
     * registration has stored the account. On failure only the phone number is cleared. On success
     * the account is stored again and reported through closeBindPhoneActivity.
     */
    private void doBindPhone() {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().bindPhone(x_bindphone_phonenum.getText().toString(),
                x_bind_phone_code.getText().toString(), loginTypeName, loginName, new ISDKListener() {
                    @Override
                    public void onFailed(int code) {
                        Log.d("XSDK", "phone bind fail:code=" + code);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(BindPhoneActivity.this, "R.string.x_bind_fail");
                                x_bindphone_phonenum.setText("");
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        Log.d("XSDK", "phone bind success");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                // Re-saves the same account with type "2" and keeps the other
                                // stored values, so the report in closeBindPhoneActivity and a
                                // following real-name request carry type "2" from then on.
                                saveLoginInfo(loginId, "2", loginName, loginPwd, loginToken, tokenInvalidTimeSecs);
                                ResourceUtils.showTip(BindPhoneActivity.this, "R.string.x_bind_suc");
                                // 完成此功能，看是否需要实名制认证
                                closeBindPhoneActivity();
                            }
                        });
                    }

                });
    }

    /**
     * Shows a UserListDialog built from the account list DataManager returns, added to the
     * fragment manager under the tag "UserListDialog".
     */
    private void doChoose() {
        List<SimpleUser> list = DataManager.getInstance().getAllLoginedUsersWithoutSdk(this);
        UserListDialog listDialog = new UserListDialog(list, new UserAccountChangedListener() {

            @Override
            public void onUserChanged(SimpleUser user) {
                if (user == null) {
                    user = DataManager.getInstance().getLastLoginedUser(BindPhoneActivity.this);
                }
            }
        });
        listDialog.show(getFragmentManager(), "UserListDialog");
    }

    /**
     * First step of phone password recovery. The server checks the number with registerVerify. On
     * success the 60-second countdown starts on the passed button, an SMS code is requested for
     * the same number, message 8 opens the code-and-new-password panel and the button is disabled.
     * On failure the number is cleared and message 3 switches to the user-name registration panel.
     */
    private void doFindPwdVerify(final Button button) {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().registerVerify(x_findpwd_phone_num.getText().toString(), new ISDKListener() {
            @Override
            public void onFailed(int code) {
                Log.d("XSDK", "phone verify fail:code=" + code);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTip(BindPhoneActivity.this, "R.string.x_verify_fail");
                        x_findpwd_phone_num.setText("");
                        handler.sendEmptyMessage(3);
                    }
                });

            }

            @Override
            public void onSuccess() {
                Log.d("XSDK", "phone verify success");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        // 倒计时
                        GlobalTimer.getInstance().delayRun(TKEY_FIND_PWD, SMS_DELAY_SECS,
                                new TTimerRunnable() {

                                    @Override
                                    public void onLeftTimeChanged(TDelayTask task) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                button.setText(String.format(
                                                        ResourceUtils.getString(BindPhoneActivity.this,
                                                                "R.string.x_left_secs"),
                                                        task.leftSecs));
                                            }
                                        });
                                    }

                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                button.setEnabled(true);
                                                button.setText(ResourceUtils.getString(BindPhoneActivity.this,
                                                        "R.string.x_findpwd_phone_getcode_go"));
                                            }
                                        });
                                    }
                                });
                        // get code
                        SdkManager.getInstance().reqSmsCode(
                                x_findpwd_phone_num.getText().toString());

                        handler.sendEmptyMessage(8);
                        // The button is re-enabled only by the timer's run() callback, so no
                        // second verification can be started from it until the countdown ends. A
                        // failed verification never disables it.
                        button.setEnabled(false);
                    }
                });
            }
        });
    }

    /**
     * Resets the password of the account tied to a phone number. successTip and failTip are
     * string-resource names passed to showTip. On failure the code and new password are cleared
     * but the number is kept for another try. On success message 2 returns to the login panel, and
     * the returned user id and token are not stored, so the user still has to log in.
     */
    private void doForgetPwd(String phone, String pwd, String verifyCode, final String successTip, final String failTip) {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().forgetPwd(phone, pwd, verifyCode, new ILoginListener() {

            @Override
            public void onFailed(final int code, final String errorMsg) {
                Log.d("XSDK", "phone register fail:code=" + code);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTip(BindPhoneActivity.this, failTip);
                        x_findpwd_phone_code.setText("");
                        x_findpwd_phone_pwd.setText("");
                    }
                });
            }

            @Override
            public void onSuccess(String userId, String userName, String token, long tokenTimeSecs) {
                Log.d("XSDK", "phone find pwd success");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTip(BindPhoneActivity.this, successTip);
                        handler.sendEmptyMessage(2);
                    }
                });

            }
        });
    }

    /**
     * Logs in with a user name and password and, on success, stores the account as type "1" with
     * the plain password passed in, then hands over to closeBindPhoneActivity. It is reached from
     * the silent doRegister path with the stored one-key credentials. On failure it shows the
     * server message and forwards code and message to SdkManager.loginFailCallBack.
     */
    private void doLogin(final String username, final String pwd) {
        // Example: an accepted call at 10000 ms sets lastLoginTime. A second call at 11500 ms
        // gives 1500, which is at most 2000, and is dropped with a warning. A call at 12500 ms
        // gives 2500 and goes ahead, even though operating is still true.
        if (operating && (System.currentTimeMillis() - lastLoginTime <= 2000L)) {
            Log.w("XSDK", "login is operating. please don't do it again.");
            return;
        }
        operating = true;
        lastLoginTime = System.currentTimeMillis();
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().login(username, pwd, new ILoginListener() {

            @Override
            public void onFailed(final int code, final String errorMsg) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.d("XSDK", "login failed");
                        SdkManager.getInstance().hideProgress();
                        Toast.makeText(BindPhoneActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        SdkManager.getInstance().loginFailCallBack(code, errorMsg);
                    }
                });

            }

            @Override
            public void onSuccess(final String userId, final String userName, final String token,
                                  final long tokenTimeSecs) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.d("XSDK", "login success");
                        SdkManager.getInstance().hideProgress();
                        saveLoginInfo(userId, "1", userName, pwd, token, tokenTimeSecs);
                        closeBindPhoneActivity();
                    }
                });
            }
        });
    }

    /**
     * Logs in with a phone number and SMS code. Phone login has no password, so the account is
     * stored as type "2" with a null password before closeBindPhoneActivity reports it. On failure
     * the server's errorMsg is shown and only the code field is cleared.
     */
    private void doLoginPhone(String phoneNum, String verifyCode, final String successTip, final String failTip) {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().loginWithPhoneCode(phoneNum, verifyCode, new ILoginListener() {

            @Override
            public void onFailed(final int code, final String errorMsg) {
                Log.d("XSDK", "phone register fail:code=" + code);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTip(BindPhoneActivity.this, errorMsg);
                        x_login_phone_code.setText("");
                    }
                });
            }

            @Override
            public void onSuccess(String userId, String userName, String token, long tokenTimeSecs) {
                Log.d("XSDK", "phone register success");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        saveLoginInfo(userId, "2", userName, null, token, tokenTimeSecs);
                        ResourceUtils.showTip(BindPhoneActivity.this, successTip);
                        closeBindPhoneActivity();
                    }
                });

            }


        });
    }

    /**
     * Sends the real-name inputs for the stored account and decides where to go from the origin
     * flags. On failure, fromUser leads to SdkManager.onRealNameFailed and fromPay to
     * PayPlugin.onRealNameFailed, each followed by finish(). With neither flag the activity
     * returns early and stays on the panel, so the user can correct the inputs.
     */
    private void doRealName() {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().auth(x_realname_name.getText().toString(), x_realname_identify.getText().toString(), loginTypeName, loginName, new ISDKListener() {
            @Override
            public void onFailed(int code) {
                Log.d("XSDK", "real name auth failed");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTip(BindPhoneActivity.this, "R.string.x_realname_auth_fail");

                        // 失败
                        fromAutoLogin = false;
                        if (fromUser) {
                            fromUser = false;
                            SdkManager.getInstance().onRealNameFailed();
                        } else if (fromPay) {
                            fromPay = false;
                            PayPlugin.getInstance().onRealNameFailed();
                            BindPhoneActivity.this.findViewById(ResourceUtils.getResourceID(BindPhoneActivity.this, view_resource))
                                    .startAnimation(left_out);
                        } else {
                            return;
                        }
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess() {
                Log.d("XSDK", "real name auth suc");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Marks the session as verified before anything else, so any
                        // closeBindPhoneActivity call after this point takes its finishing branch
                        // instead of sending message 10 again.
                        SdkManager.getInstance().setRealnameAuth(true);
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTip(BindPhoneActivity.this, "R.string.x_realname_auth_suc");

                        // On the payment path the activity is finished before PayPlugin is told
                        // about the success. On the other paths only fromUser triggers an
                        // SdkManager callback, which passes the age returned by getRealnameAge.
                        // fromAutoLogin is just cleared.
                        if (fromPay) {
                            fromPay = false;
                            BindPhoneActivity.this.findViewById(ResourceUtils.getResourceID(BindPhoneActivity.this, view_resource))
                                    .startAnimation(left_out);
                            finish();
                            PayPlugin.getInstance().onRealNameSuccess();
                        } else {
                            if (fromAutoLogin) {
                                fromAutoLogin = false;
                            } else if (fromUser) {
                                fromUser = false;
                                SdkManager.getInstance().onRealNameSuccess(SdkManager.getInstance().getRealnameAge());
                            }
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Has two modes. In silent mode it reuses the credentials stored under plocal_f_username and
     * plocal_f_password: if either is empty it runs one-key registration, otherwise it logs in
     * with them through doLogin. In normal mode it checks the typed name and password locally,
     * then registers with type "1" and, on success, opens the bind panel.
     */
    private void doRegister(String username, String pwd, boolean silentLogin) {
        if (silentLogin) {
            // The progress dialog is shown before the branch. On the stored-credentials path
            // doLogin shows it again, and the login callbacks hide it.
            SdkManager.getInstance().showProgress(this, true);
            String fastUserName = StoreUtils.getString(this, "plocal_f_username");
            String fastPassword = StoreUtils.getString(this, "plocal_f_password");
            // The one-key path stores the new user name and password under these same keys, so the
            // next silent start finds both values and takes the doLogin path instead.
            if (TextUtils.isEmpty(fastUserName) || TextUtils.isEmpty(fastPassword)) {
                // onekey register default search user
                LoginManager.getInstance().registerOnekey(this, "", new ISDKRegisterOnekeyListener() {

                    @Override
                    public void onFailed(int code) {
                        Log.d("XSDK", "username register failed code=" + code);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(BindPhoneActivity.this, "R.string.x_fastlogin_accout_fail");
                                x_register_name.setText("");
                                x_register_pwd.setText("");
                                // When silent registration fails, the user gets the login panel
                                // through startLogin, because onCreate showed no panel on this
                                // path.
                                startLogin();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String userId, final String userName, final String token, final String accountName, final String password, final long tokenTimeSecs) {
                        Log.d("XSDK", "username register success");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                Log.d("XSDK", "onekey register:" + userId);
                                // 用户名注册成功，去掉注册，直接登录
                                saveLoginInfo(userId, "1", userName, password, token, tokenTimeSecs);
                                StoreUtils.putString(BindPhoneActivity.this, "plocal_f_username", userName);
                                StoreUtils.putString(BindPhoneActivity.this, "plocal_f_password", password);
                                SdkManager.getInstance().setLoginSucCallBackByRegister();

                                // When real-name is forced on login, closeBindPhoneActivity
                                // reports the login and then opens real-name if it is still
                                // needed. Otherwise the login is reported here with accountName
                                // instead of the stored user name, and the activity finishes with
                                // the right-side animations.
                                if (SdkManager.getInstance().getSdkConfig().isRealNameForceOnLogin()) {
                                    closeBindPhoneActivity();
                                } else {
                                    SdkManager.getInstance().loginSucCallBack(
                                            BindPhoneActivity.this.loginId, loginTypeName, accountName, password,
                                            loginToken, tokenTimeSecs);
                                    finish();
                                    BindPhoneActivity.this.overridePendingTransition(
                                            ResourceUtils.getResourceID(BindPhoneActivity.this,
                                                    UserViewResources.appearToRightAnim), ResourceUtils.getResourceID(
                                                    BindPhoneActivity.this, UserViewResources.disappearToRightAnim));
                                }
                            }
                        });
                    }
                });
            } else {
                // 老用户，直接登录
                doLogin(fastUserName, fastPassword);
            }
        } else {
            // The checks run in order and stop at the first failure, each with its own toast.
            // Example: "abc1234" is non-empty but has 7 characters, below 8, so the length tip
            // shows and GUtils is never called. "abc12345" passes the length check and goes on to
            // the character check.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
                Toast.makeText(this, ResourceUtils.getString(this, "R.string.x_register_invalid_name_tip"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (username.length() < 8 || username.length() > 20) {
                Toast.makeText(this, ResourceUtils.getString(this, "R.string.x_register_invalid_name_length"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!GUtils.isUserNameValid(username)) {
                Toast.makeText(this, ResourceUtils.getString(this, "R.string.x_register_invalid_name_char"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Password length must be between 6 and 20 inclusive: "12345" (5) is rejected and
            // "123456" (6) passes.
            if (pwd.length() < 6 || pwd.length() > 20) {
                Toast.makeText(this, ResourceUtils.getString(this, "R.string.x_register_invalid_pwd_length"),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            SdkManager.getInstance().showProgress(this, true);
            LoginManager.getInstance().register(this, "1", username, pwd, "", new ILoginListener() {

                @Override
                public void onFailed(final int code, final String errorMsg) {
                    Log.d("XSDK", "username register failed code=" + code);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            SdkManager.getInstance().hideProgress();
                            ResourceUtils.showTip(BindPhoneActivity.this, errorMsg);
                            x_register_name.setText("");
                            x_register_pwd.setText("");
                        }
                    });
                }

                @Override
                public void onSuccess(String userId, String userName, String token, long tokenTimeSecs) {
                    Log.d("XSDK", "username register success");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            SdkManager.getInstance().hideProgress();
                            saveLoginInfo(userId, "1", userName, pwd, token, tokenTimeSecs);
                            ResourceUtils.showTip(BindPhoneActivity.this, "R.string.x_register_suc");
                            // The account is made current and added to DataManager's stored list
                            // before message 9 opens the bind panel, so it is recorded even if the
                            // user then closes the bind panel.
                            DataManager.getInstance().setCurrLoginedUser(userId, loginTypeName, userName, pwd, token);
                            DataManager.getInstance().addLoginedUser(BindPhoneActivity.this,
                                    userId, loginTypeName, userName, pwd, token, true);
                            handler.sendEmptyMessage(9);

                        }
                    });
                }
            });
        }
    }

    /**
     * Registers with type "2", using the phone number as the account name plus the SMS code. On
     * success the account is stored with a null password and reported through
     * closeBindPhoneActivity. On failure the code and password are cleared and the number is kept.
     */
    private void doRegisterPhone(String phoneNum, String pwd, String verifyCode, final String successTip,
                                 final String failTip) {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().register(this, "2", phoneNum, pwd, verifyCode, new ILoginListener() {

            @Override
            public void onFailed(final int code, final String errorMsg) {
                Log.d("XSDK", "phone register fail:code=" + code);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTip(BindPhoneActivity.this, errorMsg);
                        x_register_phone_code.setText("");
                        x_register_phone_pwd.setText("");
                    }
                });
            }

            @Override
            public void onSuccess(String userId, String userName, String token, long tokenTimeSecs) {
                Log.d("XSDK", "phone register success");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        saveLoginInfo(userId, "2", userName, null, token, tokenTimeSecs);
                        ResourceUtils.showTip(BindPhoneActivity.this, successTip);
                        closeBindPhoneActivity();
                    }
                });
            }
        });
    }

    /**
     * Animation resources are looked up by name through ResourceUtils, so the names in
     * UserViewResources must exist in the app's resources, or the lookup fails before any panel is
     * shown.
     */
    private void initAni() {
        this.left_in = AnimationUtils.loadAnimation(this,
                ResourceUtils.getResourceID(this, UserViewResources.appearToLeftAnim));
        this.left_out = AnimationUtils.loadAnimation(this,
                ResourceUtils.getResourceID(this, UserViewResources.disappearToLeftAnim));
        this.right_in = AnimationUtils.loadAnimation(this,
                ResourceUtils.getResourceID(this, UserViewResources.appearToRightAnim));
        this.right_out = AnimationUtils.loadAnimation(this,
                ResourceUtils.getResourceID(this, UserViewResources.disappearToRightAnim));

        this.left_in.setAnimationListener(this.animationListener);
        this.left_out.setAnimationListener(this.animationListener);
        this.right_in.setAnimationListener(this.animationListener);
        this.right_out.setAnimationListener(this.animationListener);
    }

    /**
     * Wires the bind panel. The send button starts the TKEY_BIND countdown and asks for a code for
     * the number in x_bindphone_phonenum, and the go button runs doBindPhone. The close button
     * goes through closeBindPhoneActivity, so skipping the bind still reports the login.
     * x_bindphone_phonenum is looked up last, which is enough because the listeners read it only
     * when clicked.
     */
    private void initBindPhone() {

        x_bind_phone_code = (ExtendEditText) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_bind_phone_code"));

        final TextView sendCodeView = (TextView) ResourceUtils.getView(this, "R.id.x_bind_phone_send");
        sendCodeView.setEnabled(true);
        // 设置获取验证码
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 倒计时60s
                GlobalTimer.getInstance().delayRun(TKEY_BIND, SMS_DELAY_SECS,
                        new TTimerRunnable() {

                            @Override
                            public void onLeftTimeChanged(TDelayTask task) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        sendCodeView.setText(String.format(
                                                ResourceUtils.getString(BindPhoneActivity.this, "R.string.x_left_secs"),
                                                task.leftSecs));
                                    }
                                });
                            }

                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        sendCodeView.setEnabled(true);
                                        sendCodeView.setText(ResourceUtils.getString(BindPhoneActivity.this,
                                                "R.string.x_register_phone_send"));
                                    }
                                });
                            }
                        });
                // get code
                SdkManager.getInstance().reqSmsCode(x_bindphone_phonenum.getText().toString());

                // Disabled after the request is sent and re-enabled only by the countdown's run()
                // callback.
                sendCodeView.setEnabled(false);
            }
        });

        final LinearLayout ll_close = (LinearLayout) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_bindphone_close"));
        ll_close.setEnabled(true);
        ll_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeBindPhoneActivity();
            }
        });

        final Button button_go = (Button) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_bindphone_go"));
        button_go.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doBindPhone();
            }
        });
        x_bindphone_phonenum = (ExtendEditText) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_bindphone_phonenum"));
    }

    /**
     * Wires the password-recovery panels. Close returns to login (message 2), the phone option
     * opens the first phone panel (message 7), and the help option opens the help panel (message
     * 6). The back buttons on the help panel and on both phone panels send message 11 to return to
     * the chooser.
     */
    private void initFindPwd() {
        // x_findpwd_close
        final LinearLayout findPwdClose = (LinearLayout) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_close"));
        findPwdClose.setEnabled(true);
        findPwdClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
            }
        });

        // 手机找回密码
        final LinearLayout x_findpwd_phonefind = (LinearLayout) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_phonefind"));
        x_findpwd_phonefind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(7);
            }
        });
        // 帮助找回密码
        final LinearLayout x_findpwd_helpfind = (LinearLayout) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_helpfind"));
        x_findpwd_helpfind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(6);
            }
        });
        // 帮助找回密码返回
        final LinearLayout x_findpwd_help_back = (LinearLayout) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.findpwd_help_back"));
        x_findpwd_help_back.setEnabled(true);
        x_findpwd_help_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(11);
            }
        });

        TextView x_findpwd_help_website = ((TextView) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_help_website")));
        TextView x_findpwd_help_phone = ((TextView) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_help_phone")));
        TextView x_findpwd_help_qq = ((TextView) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_help_qq")));
        // The help texts come from one config string split on ";" into website, phone and QQ.
        // Example: "a;b" fills the website and phone fields, then cfgs[2] throws, and the catch
        // clears all three. A null config string also lands in the catch.
        try {
            String findpwdCfg = SdkManager.getInstance().getSdkConfig().getFindpwdCfg();
            String[] cfgs = findpwdCfg.split(";");
            x_findpwd_help_website.setText(cfgs[0]);
            x_findpwd_help_phone.setText(cfgs[1]);
            x_findpwd_help_qq.setText(cfgs[2]);
        } catch (Exception e) {
            x_findpwd_help_website.setText("");
            x_findpwd_help_phone.setText("");
            x_findpwd_help_qq.setText("");
            Log.e(e);
        }

        // 获取验证码返回
        final LinearLayout x_findpwd_phoneone_back = (LinearLayout) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_phoneone_close"));
        x_findpwd_phoneone_back.setEnabled(true);
        x_findpwd_phoneone_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(11);
            }
        });

        x_findpwd_phone_num = (ExtendEditText) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_phone_num"));
        final Button x_findpwd_phoneone_go = (Button) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_phoneone_go"));
        x_findpwd_phoneone_go.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doFindPwdVerify(x_findpwd_phoneone_go);
            }
        });

        // 手机重新设置
        x_findpwd_phone_pwd = (ExtendEditText) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_phone_pwd"));
        x_findpwd_phone_code = (ExtendEditText) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_phone_code"));
        x_findpwd_phone_code.setnextedit(x_findpwd_phone_pwd);
        // 手机重置密码返回
        final LinearLayout x_findpwd_phonetwo_back = (LinearLayout) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_phonetwo_close"));
        x_findpwd_phonetwo_back.setEnabled(true);
        x_findpwd_phonetwo_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(11);
            }
        });
        // 手机重置密码-确定
        final Button x_findpwd_phonetwo_go = (Button) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_findpwd_phonetwo_go"));
        x_findpwd_phonetwo_go.setEnabled(true);
        x_findpwd_phonetwo_go.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The phone number is read from the first recovery panel's field, which
                // doFindPwdVerify left filled after a successful check.
                doForgetPwd(x_findpwd_phone_num.getText().toString(), x_findpwd_phone_pwd.getText().toString(),
                        x_findpwd_phone_code.getText().toString(), "R.string.x_resetpwd_suc", "R.string.x_resetpwd_fail");
            }
        });
        // 显示密码
        final ImageView x_findpwd_showpwdImg = (ImageView) ResourceUtils.getView(this, "R.id.x_findpwd_showpwdImg");
        final LinearLayout x_findpwd_showpwd = (LinearLayout) ResourceUtils.getView(this,
                "R.id.x_findpwd_showpwd");
        x_findpwd_showpwd.setEnabled(true);
        x_findpwd_showpwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is flipped before it is tested, so the branch applies the new state.
                // true shows the password as plain text with the hide icon, false masks it with
                // the show icon.
                showFindPwd = !showFindPwd;
                if (showFindPwd) {
                    x_findpwd_phone_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    x_findpwd_showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(
                            BindPhoneActivity.this, "R.drawable.x_login_hidepwd"));
                } else {
                    x_findpwd_phone_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    x_findpwd_showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(
                            BindPhoneActivity.this, "R.drawable.x_login_showpwd"));
                }
            }
        });
    }

    /**
     * Wires the phone-code login panel. The send button counts down under TKEY_REG and requests a
     * code for the typed number, "forgot password" sends message 5, and the go button runs
     * doLoginPhone with the typed number and code.
     */
    private void initLogin() {
        this.x_login_phone_number = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_login_phone_number");
        this.x_login_phone_code = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_login_phone_code");
        this.x_login_phone_number.setnextedit(this.x_login_phone_code);

        final TextView sendCodeView = (TextView) ResourceUtils.getView(this, "R.id.x_login_phone_send");
        // 设置获取验证码
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 倒计时60s
                GlobalTimer.getInstance().delayRun(TKEY_REG, SMS_DELAY_SECS,
                        new TTimerRunnable() {

                            @Override
                            public void onLeftTimeChanged(TDelayTask task) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        sendCodeView.setText(String.format(
                                                ResourceUtils.getString(BindPhoneActivity.this, "R.string.x_left_secs"),
                                                task.leftSecs));
                                    }
                                });
                            }

                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        sendCodeView.setEnabled(true);
                                        sendCodeView.setText(ResourceUtils.getString(BindPhoneActivity.this,
                                                "R.string.x_login_phone_send"));
                                    }
                                });
                            }
                        });
                // get code
                SdkManager.getInstance().reqSmsCode(x_login_phone_number.getText().toString());

                sendCodeView.setEnabled(false);
            }
        });

        // 忘记密码
        ResourceUtils.getView(this, "R.id.x_login_findpwd").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(5);
            }
        });

        final Button button_go = (Button) ResourceUtils.getView(this, "R.id.x_login_phone_go");
        button_go.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doLoginPhone(x_login_phone_number.getText().toString(), x_login_phone_code.getText().toString(), "R.string.x_login_suc", "R.string.x_login_fail");
            }
        });
    }

    /**
     * Wires the real-name panel. It must run after onCreate has read the intent flags, because
     * whether the close button is hidden depends on them: fromUser uses fromUserForce, fromPay
     * uses the pay setting, and every other start uses the login setting from the SDK config.
     */
    private void initRealName() {
        this.x_realname_name = (ExtendEditText) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_realname_name"));
        this.x_realname_identify = (ExtendEditText) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_realname_identify"));
        this.x_realname_name.setnextedit(x_realname_identify);

        final Button button_go = (Button) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_realname_go"));
        button_go.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doRealName();
            }
        });

        final LinearLayout ll_close = (LinearLayout) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_realname_close"));
        ll_close.setEnabled(true);
        // 强制实名，无法退出实名制
        boolean forceRealName = false;
        if (fromUser) {
            forceRealName = fromUserForce;
        } else if (fromPay) {
            forceRealName = SdkManager.getInstance().getSdkConfig().isRealNameForceOnPay();
        } else {
            forceRealName = SdkManager.getInstance().getSdkConfig().isRealNameForceOnLogin();
        }
        if (forceRealName) {
            ll_close.setVisibility(View.GONE);
        }

        // The close button finishes the activity in all cases. On the payment path PayPlugin is
        // told verification failed. When the screen was opened neither by automatic login nor by
        // the user, a login-success tip is shown, since the login was already reported.
        ll_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fromPay) {
                    PayPlugin.getInstance().onRealNameFailed();
                    BindPhoneActivity.this.findViewById(ResourceUtils.getResourceID(BindPhoneActivity.this, view_resource))
                            .startAnimation(left_out);
                } else if (!fromAutoLogin && !fromUser) {
                    ResourceUtils.showTip(BindPhoneActivity.this, "R.string.x_login_suc");
                    // closeBindPhoneActivity already told the game of the login
                }
                finish();
            }
        });
    }

    /**
     * Wires the user-name registration panel and the phone registration panel. Their back buttons
     * send message 2, the phone jump sends message 4, and the go buttons run doRegister in normal
     * mode and doRegisterPhone. Both password fields are put into plain-text mode here, matching
     * their show flags starting as true.
     */
    private void initRegister() {
        final TextView x_register_user_jump = (TextView) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_register_user_jump"));
        x_register_user_jump.setEnabled(true);
        x_register_user_jump.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(3);
            }
        });
        // 正常注册的name&pwd
        this.x_register_name = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_name");
        this.x_register_pwd = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_pwd");
        this.x_register_name.setnextedit(x_register_pwd);

        final Button button_go = (Button) ResourceUtils.getView(this, "R.id.x_register_user_go");
        button_go.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doRegister(x_register_name.getText().toString(),
                        x_register_pwd.getText().toString(), false);
            }
        });
        final LinearLayout x_register_user_back = (LinearLayout) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_register_user_back"));
        x_register_user_back.setEnabled(true);
        x_register_user_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
            }
        });

        // 显示密码
        final ImageView x_regu_showpwdImg = (ImageView) ResourceUtils.getView(this, "R.id.x_regu_showpwdImg");

        final LinearLayout x_regu_showpwd = (LinearLayout) ResourceUtils.getView(this,
                "R.id.x_regu_showpwd");
        x_regu_showpwd.setEnabled(true);
        x_register_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        x_regu_showpwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same flip-then-apply toggle as on the recovery panel, acting on the user-name
                // registration password and its icon.
                showRegUserPwd = !showRegUserPwd;
                if (showRegUserPwd) {
                    x_register_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    x_regu_showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(
                            BindPhoneActivity.this, "R.drawable.x_login_hidepwd"));
                } else {
                    x_register_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    x_regu_showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(
                            BindPhoneActivity.this, "R.drawable.x_login_showpwd"));
                }
            }
        });

        final TextView x_registerphone_jump = (TextView) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_registerphone_jump"));
        x_registerphone_jump.setEnabled(true);
        x_registerphone_jump.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Message 4 moves forward from the current panel to phone registration with the
                // left-side animations.
                handler.sendEmptyMessage(4);
            }
        });
        final LinearLayout x_registerphone_back = (LinearLayout) this.findViewById(ResourceUtils.getResourceID(this,
                "R.id.x_registerphone_back"));
        x_registerphone_back.setEnabled(true);
        x_registerphone_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
            }
        });

        // 手机注册
        this.x_register_phone_number = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_phone_number");
        this.x_register_phone_code = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_phone_code");
        this.x_register_phone_pwd = (ExtendEditText) ResourceUtils.getView(this, "R.id.x_register_phone_pwd");
        this.x_register_phone_number.setnextedit(this.x_register_phone_code);
        this.x_register_phone_code.setnextedit(this.x_register_phone_pwd);

        final TextView x_register_phone_send = (TextView) ResourceUtils.getView(this, "R.id.x_register_phone_send");
        // 设置获取验证码
        x_register_phone_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 倒计时60s
                GlobalTimer.getInstance().delayRun(TKEY_REG, SMS_DELAY_SECS,
                        new TTimerRunnable() {

                            @Override
                            public void onLeftTimeChanged(TDelayTask task) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        x_register_phone_send.setText(String.format(
                                                ResourceUtils.getString(BindPhoneActivity.this, "R.string.x_left_secs"),
                                                task.leftSecs));
                                    }
                                });
                            }

                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        x_register_phone_send.setEnabled(true);
                                        x_register_phone_send.setText(ResourceUtils.getString(BindPhoneActivity.this,
                                                "R.string.x_register_phone_send"));
                                    }
                                });
                            }
                        });
                // get code
                SdkManager.getInstance().reqSmsCode(x_register_phone_number.getText().toString());

                x_register_phone_send.setEnabled(false);
            }
        });

        final Button x_register_phone_go = (Button) ResourceUtils.getView(this, "R.id.x_register_phone_go");
        x_register_phone_go.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doRegisterPhone(x_register_phone_number.getText().toString(), x_register_phone_pwd.getText().toString(),
                        x_register_phone_code.getText().toString(), "R.string.x_register_suc", "R.string.x_register_fail");
            }
        });

        // 显示密码
        final ImageView x_regp_showpwdImg = (ImageView) ResourceUtils.getView(this, "R.id.x_regp_showpwdImg");

        final LinearLayout x_regp_showpwd = (LinearLayout) ResourceUtils.getView(this,
                "R.id.x_regp_showpwd");
        x_regp_showpwd.setEnabled(true);
        x_register_phone_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        x_regp_showpwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same flip-then-apply toggle, acting on the phone registration password field.
                showRegPhonePwd = !showRegPhonePwd;
                if (showRegPhonePwd) {
                    x_register_phone_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    x_regp_showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(
                            BindPhoneActivity.this, "R.drawable.x_login_hidepwd"));
                } else {
                    x_register_phone_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    x_regp_showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(
                            BindPhoneActivity.this, "R.drawable.x_login_showpwd"));
                }
            }
        });
    }

    /**
     * Every panel is wired at once, whichever one will be shown. initAni comes first so the
     * animations exist before any message can trigger viewSet or viewBack.
     */
    private void initView() {
        // animation
        this.initAni();

        this.initLogin();

        this.initFindPwd();

        this.initRegister();

        this.initBindPhone();

        //初始化实名认证
        this.initRealName();

    }

    /**
     * Only copies the values into fields. Persistence happens through the DataManager calls in
     * doRegister and closeBindPhoneActivity.
     */
    private void saveLoginInfo(String loginId, String loginType, String loginName, String loginPwd, String loginToken,
            long tokenInvalidTimeSecs) {
        this.loginId = loginId;
        this.loginTypeName = loginType;
        this.loginName = loginName;
        this.loginPwd = loginPwd;
        this.loginToken = loginToken;
        this.tokenInvalidTimeSecs = tokenInvalidTimeSecs;
    }

    /**
     * Moves backward. It hides the panel named by view_resource, plays right_out on it, shows the
     * target panel with right_in, and records the target. Both names must resolve to LinearLayouts
     * in the x_user_login layout.
     */
    private void viewBack(String newViewResource) {
        LinearLayout currentView = (LinearLayout) this.findViewById(ResourceUtils.getResourceID(this, this.view_resource));
        LinearLayout nextView = (LinearLayout) this.findViewById(ResourceUtils.getResourceID(this, newViewResource));
        currentView.setVisibility(View.GONE);
        currentView.startAnimation(this.right_out);
        nextView.setVisibility(View.VISIBLE);
        nextView.startAnimation(this.right_in);
        this.view_resource = newViewResource;
    }

    /**
     * Moves forward with the left-side animations. Example: with view_resource equal to loginView,
     * viewSet(registerView) hides the login panel, plays left_out on it, shows the register panel
     * with left_in, and sets view_resource to registerView. onBackPressed then sends message 2 to
     * go back.
     */
    private void viewSet(String newViewResource) {
        LinearLayout currentView = (LinearLayout) this.findViewById(ResourceUtils.getResourceID(this, this.view_resource));
        LinearLayout nextView = (LinearLayout) this.findViewById(ResourceUtils.getResourceID(this, newViewResource));
        currentView.setVisibility(View.GONE);
        currentView.startAnimation(this.left_out);
        nextView.setVisibility(View.VISIBLE);
        nextView.startAnimation(this.left_in);
        this.view_resource = newViewResource;
    }

    /**
     * Always reports the stored account through loginSucCallBack first. If real-name verification
     * has not been done yet, the account becomes DataManager's current user and message 10 opens
     * the real-name panel. Otherwise a success tip is shown and the activity finishes with the
     * right-side animations.
     */
    public void closeBindPhoneActivity() {
        SdkManager.getInstance().loginSucCallBack(loginId, loginTypeName, loginName, loginPwd, loginToken, tokenInvalidTimeSecs);
        if (!SdkManager.getInstance().isRealnameAuth()) {
            DataManager.getInstance().setCurrLoginedUser(loginId, loginTypeName, loginName, loginPwd, loginToken);
            handler.sendEmptyMessage(10);

        } else {
            ResourceUtils.showTip(BindPhoneActivity.this, "R.string.x_login_suc");
            finish();
            overridePendingTransition(
                    ResourceUtils.getResourceID(this, UserViewResources.appearToRightAnim),
                    ResourceUtils.getResourceID(this, UserViewResources.disappearToRightAnim));
        }
    }

    /**
     * On ACTION_DOWN it hides the soft keyboard when the focused view is an ExtendEditText and the
     * touch falls outside it, then dispatches normally. All other actions go through the window
     * first and reach onTouchEvent only when nothing in the window consumed them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Called by PermissionGen when the storage request is denied. After a toast it still sends
     * message 1, so the login panel appears.
     */
    @PermissionFail(requestCode = REQUEST_CODE_PM_STORE)
    public void onStoragePermissionFailed() {
        Log.d("XSDK", "storage permission request failed");
        Toast.makeText(this, ResourceUtils.getString(this, "R.string.x_pm_store_tip"), Toast.LENGTH_SHORT).show();

        this.handler.sendEmptyMessage(1);
    }

    /**
     * Compares the touch's raw screen coordinates with the view's position from
     * getLocationInWindow. The test is strict. Example: a field at left 100 and width 200 has
     * right = 300, so a touch at rawX 300 counts as outside and the keyboard is hidden. Focus on
     * any other view type returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof ExtendEditText)) {
            int[] leftTop = {0, 0};
            // get edittext position
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right && event.getRawY() > top
                    && event.getRawY() < bottom) {
                // 点击EditText事件，不响应
                return false;
            } else {
                // 响应点击其他地方
                return true;
            }
        }
        // not an edittext, keep the softinput
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to SdkManager, and the Activity superclass method is not called.
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On the real-name panel, Back does nothing, so verification cannot be skipped this way. On
     * the login panel it finishes the screen with no callback. On the bind panel it reports the
     * login through closeBindPhoneActivity. On any other panel it sends message 2 to return to
     * login.
     */
    @Override
    public void onBackPressed() {
        if (this.view_resource.equals(UserViewResources.realNameView)) {
            return;
        } else if (this.view_resource.equals(UserViewResources.loginView)) {
            // finish user login
            finish();
            BindPhoneActivity.this.overridePendingTransition(
                    ResourceUtils.getResourceID(this, UserViewResources.appearToRightAnim),
                    ResourceUtils.getResourceID(this, UserViewResources.disappearToRightAnim));
        } else if (this.view_resource.equals(UserViewResources.bindPhoneView)) {
            closeBindPhoneActivity();
        } else {
            this.handler.sendEmptyMessage(2);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, as Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.setContentView(ResourceUtils.getResourceID(this, "R.layout.x_user_login"));
        // Replaces the handler created at field initialisation, so messages sent from now on go to
        // this new instance.
        this.handler = new BindPhoneHandler(BindPhoneActivity.this);

        // data
        this.fromPay = this.getIntent().getBooleanExtra("fromPay", false);
        this.fromAutoLogin = this.getIntent().getBooleanExtra("fromAutoLogin", false);
        this.fromUser = this.getIntent().getBooleanExtra("fromUser", false);
        this.fromUserForce = this.getIntent().getBooleanExtra("fromUserForce", false);
        this.fromSilentLogin = this.getIntent().getBooleanExtra("fromSilentLogin", false);

        this.initView();
        // The start is chosen in this order: silent registration first, then real-name for any of
        // the three origin flags, else a storage-permission request whose result shows the login
        // panel.
        if (fromSilentLogin) {
            doRegister("", "", true);
        } else {
            if (fromPay || fromAutoLogin || fromUser) {
                this.startRealName();
            } else {
                this.reqPermissions(REQUEST_CODE_PM_STORE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Clears the SdkManager operating flag, removes all three countdown keys from GlobalTimer and
     * hides any progress dialog still showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        SdkManager.getInstance().setOperating(false);

        GlobalTimer.getInstance().remove(TKEY_REG);
        GlobalTimer.getInstance().remove(TKEY_BIND);
        GlobalTimer.getInstance().remove(TKEY_FIND_PWD);

        SdkManager.getInstance().hideProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to PermissionGen, which calls the @PermissionSuccess or @PermissionFail
        // method registered for the request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataManager.getInstance().getLastLoginedUser(this);
    }

    @PermissionSuccess(requestCode = REQUEST_CODE_PM_STORE)
    public void onStoragePermissionGranted() {
        Log.d("XSDK", "storage permission request success");

        this.handler.sendEmptyMessage(1);
    }

    /**
     * Builds and sends a PermissionGen request from this activity. The result comes back through
     * onRequestPermissionsResult.
     */
    public void reqPermissions(int requestCode, String... permissions) {
        PermissionGen
                .with(this)
                .addRequestCode(requestCode)
                .permissions(permissions)
                .request();
    }


    /**
     * Shows the login panel directly, with no panel animation and without hiding other panels, and
     * records it as the current panel. It is used for the first display (message 1) and after
     * silent one-key registration fails.
     */
    public void startLogin() {
        this.view_resource = UserViewResources.loginView;
        findViewById(ResourceUtils.getResourceID(this, view_resource)).setVisibility(View.VISIBLE);

        overridePendingTransition(
                ResourceUtils.getResourceID(this, UserViewResources.appearToLeftAnim),
                ResourceUtils.getResourceID(this, UserViewResources.disappearToLeftAnim));
    }

    /**
     * Shows the real-name panel and records it as current without hiding other panels. It runs
     * after viewSet in message 10 and directly from onCreate when an origin flag is set.
     */
    public void startRealName() {
        this.view_resource = UserViewResources.realNameView;
        findViewById(ResourceUtils.getResourceID(this, view_resource)).setVisibility(View.VISIBLE);

        overridePendingTransition(
                ResourceUtils.getResourceID(this, UserViewResources.appearToLeftAnim),
                ResourceUtils.getResourceID(this, UserViewResources.disappearToLeftAnim));
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a destroyed
     * activity alive. Messages are dropped once the activity has been collected.
     */
    private static class BindPhoneHandler extends Handler {
        private final WeakReference<BindPhoneActivity> activityRef;

        public BindPhoneHandler(BindPhoneActivity activity) {
            this.activityRef = new WeakReference<BindPhoneActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BindPhoneActivity activity = this.activityRef.get();
            if (activity == null) {
                // activity already released
                return;
            }
            super.handleMessage(msg);
            // Codes 2 and 11 move backward with viewBack, codes 3 to 10 move forward with viewSet,
            // and 1 and 13 show a panel directly. Any other code is ignored.
            switch (msg.what) {
                case 1:
                    // 第一次进入，直接显示登录页面
                    activity.startLogin();
                    break;
                case 2:
                    // back to login view
                    activity.viewBack(UserViewResources.loginView);
                    break;
                case 3:
                    // 登录页 -> 用户名注册页
                    activity.viewSet(UserViewResources.registerView);
                    break;
                case 4:
                    // 用户名注册 -> 手机号注册
                    activity.viewSet(UserViewResources.registerPhoneView);
                    break;
                case 5:
                    // 忘记密码 -> 找回方式选择页
                    activity.viewSet(UserViewResources.findPwdView);
                    break;
                case 6:
                    // 帮助找回
                    activity.viewSet(UserViewResources.findPwdHelpView);
                    break;
                case 7:
                    // 手机找回
                    activity.viewSet(UserViewResources.findPwdPhoneOneView);
                    break;
                case 8:
                    // 验证码 设置新密码
                    activity.viewSet(UserViewResources.findPwdPhoneTwoView);
                    break;
                case 9:
                    // 用户新注册跳绑定页面
                    activity.viewSet(UserViewResources.bindPhoneView);
                    break;
                case 10:
                    // 进入实名认证，继续执行 case 13
                    activity.viewSet(UserViewResources.realNameView);
                // Also reached from case 10 because that case has no break.
                case 13:
                    activity.startRealName();
                    break;
                case 11:
                    // 返回找回密码选择页，继续执行 case 12
                    activity.viewBack(UserViewResources.findPwdView);
                // Also reached from case 11 because that case has no break.
                case 12:
                    // findpwd -> jump
                    activity.viewBack(UserViewResources.findPwdView);
                    break;
                default:
                    break;
            }
        }
    }
}
