/*
 * Hosts the SDK's account dialog in one activity: phone-code login, username and phone
 * registration, a silent one-key registration, password recovery, phone binding and real-name
 * authentication. Each step has its own LinearLayout panel, and panels are swapped with slide
 * animations. Buttons post numeric messages to a weak-referencing Handler, which calls viewSet or
 * viewBack to hide the panel named in view_resource and show the next one. Network work goes
 * through LoginManager listeners whose results are moved back onto the UI thread. Successful flows
 * record the account with saveLoginInfo, and closeLoginActivity then reports it to SdkManager and
 * either finishes or moves on to real-name, where intent extras read in onCreate decide who is
 * told of the outcome.
 */
package com.xxx.sdk.activities;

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
import com.xxx.sdk.widgets.ExtendEditText;
import com.xxx.sdk.widgets.UserListDialog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Login dialog
 */
public class LoginActivity extends Activity {

    /**
     * Slide animations loaded in initAni. The left pair is used by viewSet when moving forward to
     * a panel, and the right pair by viewBack when returning.
     */
    private Animation left_in;
    private Animation left_out;
    private Animation right_in;
    private Animation right_out;

    /**
     * Shared by all four slide animations, so SdkManager's can_touch flag is false while any panel
     * transition runs and true again once it ends.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            SdkManager.getInstance().setCan_touch(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            SdkManager.getInstance().setCan_touch(false);
        }
    };

    private ContentObserver contentObserver;
    private LoginHandler handler = new LoginHandler(this);
    /**
     * Resource name of the panel currently shown. viewSet, viewBack, startLogin and startRealName
     * update it; onBackPressed and the real-name result handlers read it to pick the view to
     * animate or the back action.
     */
    private String view_resource = LoginViewResources.loginView;

    private ExtendEditText x_login_phone_number;
    private ExtendEditText x_login_phone_code;

    /**
     * Visibility toggles for the password fields: true means the text is shown in clear. Each
     * click on the matching eye icon flips the value before applying it.
     */
    private boolean showRegUserPwd = true;
    private ExtendEditText x_register_phone_number;
    private ExtendEditText x_register_phone_code;
    private ExtendEditText x_register_phone_pwd;
    private boolean showRegPhonePwd = true;

    private boolean showFindPwd = true;
    private ExtendEditText x_findpwd_phone_num;
    private ExtendEditText x_findpwd_phone_pwd;
    private ExtendEditText x_findpwd_phone_code;

    private ExtendEditText x_realname_name;
    private ExtendEditText x_realname_identify;

    private ExtendEditText x_bindphone_phonenum;
    private ExtendEditText x_bind_phone_code;
    private ImageView x_login_showpwdImg;

    /**
     * Account of the flow that last succeeded, written together by saveLoginInfo.
     * closeLoginActivity, doBindPhone and the one-key registration read it, and it is null or zero
     * until some flow has saved it.
     */
    private String loginId;
    private String loginTypeName;
    private String loginName;
    private String loginPwd;
    private String loginToken;
    private long tokenInvalidTimeSecs;

    /**
     * Keys under which GlobalTimer holds each SMS resend countdown, and onDestroy removes all
     * three. The login and register-phone send buttons share TKEY_REG.
     */
    private static final String TKEY_REG = "reg_phone";
    private static final String TKEY_BIND = "reg_bind";
    private static final String TKEY_FIND_PWD = "reg_find_pwd";
    /**
     * Length of each countdown. The send button stays disabled until the timer's run callback
     * fires after it.
     */
    private static final int SMS_DELAY_SECS = 60;// Delay sms to do next
    /**
     * Origins of the dialog, copied from intent extras in onCreate before initView runs.
     * initRealName and the real-name result handlers use them to decide whether the panel may be
     * closed and who is told of the outcome.
     */
    private boolean fromPay = false;
    private boolean fromAutoLogin = false;
    private boolean fromUser = false;
    private boolean fromUserForce = false;

    private boolean fromSilentLogin = false;
    private boolean fromSwitchAccount = false;

    /**
     * Debounce state for doLogin. A new call is dropped while operating is set and no more than
     * 2000 ms have passed since lastLoginTime.
     */
    private boolean operating = false;
    private long lastLoginTime = 0;

    /**
     * Sends the bind-phone form with the loginTypeName and loginName saved by an earlier
     * successful flow, so it relies on saveLoginInfo having run first, as it has when doRegister
     * moves here with message 9. On success the account is re-saved as type "2" with its other
     * fields unchanged and closeLoginActivity reports the login. On failure the phone field is
     * cleared and the panel stays open.
     */
    private void doBindPhone() {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().bindPhone(x_bindphone_phonenum.getText().toString(),
                x_bind_phone_code.getText().toString(), loginTypeName, loginName, new ISDKListener() {
                    @Override
                    public void onFailed(int code) {
                        Log.d("XSDK", "phone bind fail:code=" + code);
                        // LoginManager results are moved onto the UI thread with runOnUiThread
                        // before progress or views are touched; every network callback in this
                        // class follows the same pattern.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this,"R.string.x_bind_fail");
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
                                saveLoginInfo(loginId, "2", loginName, loginPwd, loginToken, tokenInvalidTimeSecs);
                                ResourceUtils.showTip(LoginActivity.this,"R.string.x_bind_suc");
                                closeLoginActivity();
                            }
                        });
                    }
                });

    }

    /**
     * Lists the accounts saved on the device in a UserListDialog. When the dialog reports a null
     * choice, DataManager is asked for the last logged-in user instead.
     */
    private void doChoose() {
        List<SimpleUser> list = DataManager.getInstance().getAllLoginedUsersWithoutSdk(this);
        UserListDialog listDialog = new UserListDialog(list, new UserListDialog.UserAccountChangedListener() {
            @Override
            public void onUserChanged(SimpleUser simpleUser) {
                if (simpleUser == null) {
                    DataManager.getInstance().getLastLoginedUser(LoginActivity.this);
                }
            }
        });
        listDialog.show(getFragmentManager(), "UserListDialog");
    }

    /**
     * First find-password step: asks the server to verify the typed phone number. On failure the
     * number is cleared and message 3 switches to the register-by-phone panel. On success a
     * 60-second resend countdown starts, the SMS code is requested, message 8 shows the second
     * step and btnSend stays disabled until the countdown ends.
     */
    private void doFindPwdVerify(final Button btnSend) {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().registerVerify(x_findpwd_phone_num.getText().toString(), new ISDKListener() {
            @Override
            public void onFailed(int code) {
                Log.d("XSDK", "phone verify fail:code=" + code);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTip(LoginActivity.this,"R.string.x_verify_fail");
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
                        // onLeftTimeChanged rewrites the button label with the remaining seconds
                        // through the x_left_secs format, and run re-enables the button with its
                        // original label. Both hop to the UI thread because they come from the
                        // timer.
                        GlobalTimer.getInstance().delayRun(TKEY_FIND_PWD, SMS_DELAY_SECS,
                                new GlobalTimer.TTimerRunnable() {
                                    @Override
                                    public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnSend.setText(String.format(ResourceUtils.getString(LoginActivity.this,"R.string.x_left_secs"), task.leftSecs));
                                            }
                                        });
                                    }

                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnSend.setEnabled(true);
                                                btnSend.setText(ResourceUtils.getString(LoginActivity.this,"R.string.x_findpwd_phone_getcode_go"));
                                            }
                                        });

                                    }
                                });
                        SdkManager.getInstance().reqSmsCode(x_findpwd_phone_num.getText().toString());
                        handler.sendEmptyMessage(8);
                        btnSend.setEnabled(false);
                    }
                });
            }
        });
    }

    /**
     * Resets the password from phone, new password and SMS code, where sucTip and failTip are
     * string resource names handed to showTip. Failure clears only the code and password fields so
     * the phone number can be reused. Success returns to the login panel through message 2 without
     * logging in.
     */
    private void doForgetPwd(final String phoneNum, final String pwd, final String verifyCode, final String sucTip,
                             final String failTip) {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().forgetPwd(phoneNum, pwd, verifyCode, new ILoginListener() {

            @Override
            public void onFailed(int code, String errorTip) {
                Log.d("XSDK", "phone register fail:code=" + code);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTip(LoginActivity.this,failTip);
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
                        ResourceUtils.showTip(LoginActivity.this,sucTip);
                        handler.sendEmptyMessage(2);
                    }
                });
            }
        });
    }

    /**
     * Username and password login. As a debounce example, a tap at t=0 sets operating and
     * lastLoginTime; a tap at t=1500 ms is dropped with a warning, while one at t=2500 ms goes
     * through. On success the account is saved as type "1" with the plain password and
     * closeLoginActivity reports it. On failure the server's errorTip is toasted and passed to
     * loginFailCallBack.
     */
    private void doLogin(final String username, final String pwd) {
        if (operating && (System.currentTimeMillis() - lastLoginTime <= 2000)) {
            Log.w("XSDK", "login is operating. please don't do it again.");
            return;
        }
        operating = true;
        lastLoginTime = System.currentTimeMillis();
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().login(username, pwd, new ILoginListener() {
            @Override
            public void onFailed(final int code, final String errorTip) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("XSDK", "login failed");
                        SdkManager.getInstance().hideProgress();
                        Toast.makeText(LoginActivity.this, errorTip, Toast.LENGTH_SHORT).show();
                        SdkManager.getInstance().loginFailCallBack(code, errorTip);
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
                        closeLoginActivity();
                    }
                });
            }
        });
    }

    /**
     * Logs in with phone number and SMS code. The password kept for the account comes from
     * DataManager's current user, or is null when there is none. closeLoginActivity runs first, so
     * the login is reported before the logout listener is called for an account switch.
     */
    private void doLoginPhone(final String phoneNum, final String verifyCode, final String sucTip, final String failTip) {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().loginWithPhoneCode(phoneNum, verifyCode, new ILoginListener() {

            @Override
            public void onFailed(final int code, final String errorTip) {
                Log.d("XSDK", "phone register fail:code=" + code);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTipStr(LoginActivity.this,errorTip);
                    }
                });
            }

            @Override
            public void onSuccess(final String userId, final String userName, final String token, final long tokenTimeSecs) {
                Log.d("XSDK", "phone register success");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
                        saveLoginInfo(userId, "2", userName, user == null ? null : user.getPassword(), token, tokenTimeSecs);
                        closeLoginActivity();
                        if (fromSwitchAccount) {
                            SdkManager.getInstance().callLogoutListener();
                        }
                    }
                });
            }
        });
    }

    /**
     * Submits name and ID number for the account saved by the last successful flow. The origin
     * flags decide what happens after the server answers.
     */
    private void doRealName() {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().auth(x_realname_name.getText().toString(),
                x_realname_identify.getText().toString(), loginTypeName, loginName, new ISDKListener() {
                    @Override
                    public void onFailed(int code) {
                        Log.d("XSDK", "real name auth failed");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this,"R.string.x_realname_auth_fail");
                                // fromAutoLogin is cleared on any failure. A fromUser caller is
                                // told through SdkManager and a fromPay caller through PayPlugin,
                                // and both close the dialog. With neither flag the method returns
                                // early, so the panel stays up for another try.
                                fromAutoLogin = false;
                                if (fromUser) {
                                    fromUser = false;
                                    SdkManager.getInstance().onRealNameFailed();
                                } else if (fromPay) {
                                    fromPay = false;
                                    PayPlugin.getInstance().onRealNameFailed();
                                    findViewById(ResourceUtils.getResourceID(LoginActivity.this,view_resource)).startAnimation(left_out);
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
                                // The auth flag is set first, so a later closeLoginActivity
                                // finishes directly instead of sending the user back here. A pay
                                // caller is told only after finish, a user caller is sent the age
                                // from SdkManager, and an auto-login caller just has its flag
                                // cleared.
                                SdkManager.getInstance().setRealnameAuth(true);
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this,"R.string.x_realname_auth_suc");
                                if (fromPay) {
                                    fromPay = false;
                                    findViewById(ResourceUtils.getResourceID(LoginActivity.this,view_resource))
                                            .startAnimation(left_out);
                                    finish();
                                    PayPlugin.getInstance().onRealNameSuccess();
                                } else {
                                    if (fromAutoLogin) {
                                        fromAutoLogin = false;
                                    } else if (fromUser) {
                                        fromUser = false;
                                        SdkManager.getInstance().onRealNameSuccess(
                                                SdkManager.getInstance().getRealnameAge());
                                    }
                                    finish();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Has two modes. With silentLogin the typed values are ignored: stored one-key credentials are
     * reused through doLogin, or, when either is missing, registerOnekey creates a new account
     * whose name and password are stored for next time. Without it, the form values are checked
     * before register is called with type "1".
     */
    private void doRegister(final String username, final String pwd, boolean silentLogin) {
        if (silentLogin) {
            SdkManager.getInstance().showProgress(this, true);
            String fastUserName = StoreUtils.getString(this, "plocal_f_username");
            String fastPassword = StoreUtils.getString(this, "plocal_f_password");
            if (TextUtils.isEmpty(fastUserName) || TextUtils.isEmpty(fastPassword)) {
                // register
                LoginManager.getInstance().registerOnekey(this, "", new ISDKRegisterOnekeyListener() {
                    @Override
                    public void onFailed(int code) {
                        Log.d("XSDK", "username register failed code=" + code);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                ResourceUtils.showTip(LoginActivity.this,"R.string.x_fastlogin_accout_fail");
                                // A failed one-key registration falls back to the normal login
                                // panel.
                                startLogin();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String userId, final String userName, final String token,
                                          final String accountName, final String password, final long tokenTimeSecs) {
                        Log.d("XSDK", "username register success");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkManager.getInstance().hideProgress();
                                Log.d("XSDK", "onekey register:" + userId);
                                // saveLoginInfo runs before loginSucCallBack below, which reads
                                // loginId, loginTypeName and loginToken from the fields it just
                                // set. accountName and the new password are passed directly.
                                saveLoginInfo(userId, "1", userName, password, token, tokenTimeSecs);
                                StoreUtils.putString(LoginActivity.this, "plocal_f_username", userName);
                                StoreUtils.putString(LoginActivity.this, "plocal_f_password", password);
                                SdkManager.getInstance().setLoginSucCallBackByRegister();
                                // When real-name is forced at login, closeLoginActivity takes
                                // over. It reports the login and, unless authentication is already
                                // done, moves to the real-name panel.
                                if (SdkManager.getInstance().getSdkConfig().isRealNameForceOnLogin()) {
                                    closeLoginActivity();
                                    return;
                                }

                                SdkManager.getInstance().loginSucCallBack(loginId, loginTypeName, accountName, password,
                                        loginToken, tokenTimeSecs);
                                finish();
                                overridePendingTransition(ResourceUtils.getResourceID(LoginActivity.this, LoginViewResources.appearToRightAnim),
                                        ResourceUtils.getResourceID(LoginActivity.this, LoginViewResources.disappearToRightAnim));
                            }
                        });
                    }
                });
            } else {
                // Stored credentials go through the regular login path, debounce included.
                doLogin(fastUserName, fastPassword);
            }
        } else {
            String tip = null;
            // Validation stops at the first failing rule, in this order: both fields non-empty,
            // name 8 to 20 characters, name accepted by GUtils.isUserNameValid, password 6 to 20
            // characters. For example, name "player1" (7 characters) gets the name-length tip even
            // if the password is also short, while "player123" with password "12345" gets the
            // password tip.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
                tip = ResourceUtils.getString(this, "R.string.x_register_invalid_name_tip");
            } else {
                if (!(username.length() >= 8) || !(username.length() <= 20)) {
                    tip = ResourceUtils.getString(this, "R.string.x_register_invalid_name_length");
                } else if (!GUtils.isUserNameValid(username)) {
                    tip = ResourceUtils.getString(this, "R.string.x_register_invalid_name_char");
                } else if (!(pwd.length() >= 6) || !(pwd.length() <= 20)) {
                    tip = ResourceUtils.getString(this, "R.string.x_register_invalid_pwd_length");
                }
            }

            if (tip != null) {
                Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
                return;
            }

            SdkManager.getInstance().showProgress(this, true);
            LoginManager.getInstance().register(this, "1", username, pwd, "", new ILoginListener() {
                @Override
                public void onFailed(final int code, final String errorTip) {
                    Log.d("XSDK", "username register failed code=" + code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkManager.getInstance().hideProgress();
                            ResourceUtils.showTip(LoginActivity.this,errorTip);
                        }
                    });
                }

                @Override
                public void onSuccess(final String userId, final String userName, final String token,
                                      final long tokenTimeSecs) {
                    Log.d("XSDK", "username register success");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SdkManager.getInstance().hideProgress();
                            // saveLoginInfo must come first, because setCurrLoginedUser and
                            // addLoginedUser read loginTypeName from the field it sets. Message 9
                            // then moves to the bind-phone panel rather than closing the dialog.
                            saveLoginInfo(userId, "1", userName, pwd, token, tokenTimeSecs);
                            ResourceUtils.showTip(LoginActivity.this,"R.string.x_register_suc");
                            DataManager.getInstance().setCurrLoginedUser(userId, loginTypeName, userName, pwd, token);
                            DataManager.getInstance().addLoginedUser(LoginActivity.this, userId, loginTypeName,
                                    userName, pwd, token, true);
                            handler.sendEmptyMessage(9);
                        }
                    });
                }
            });
        }
    }

    /**
     * Registers a phone account with type "2"; the password is not kept, since saveLoginInfo gets
     * null for it. Failure clears code and password, and success closes through
     * closeLoginActivity.
     */
    private void doRegisterPhone(final String phoneNum, final String pwd, final String verifyCode,
                                 final String sucTip, final String failTip) {
        SdkManager.getInstance().showProgress(this, true);
        LoginManager.getInstance().register(this, "2", phoneNum, pwd, verifyCode, new ILoginListener() {

            @Override
            public void onFailed(final int code, final String errorTip) {
                Log.d("XSDK", "phone register fail:code=" + code);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        ResourceUtils.showTip(LoginActivity.this,errorTip);
                        x_register_phone_code.setText("");
                        x_register_phone_pwd.setText("");
                    }
                });
            }

            @Override
            public void onSuccess(final String userId, final String userName, final String token,
                                  final long tokenTimeSecs) {
                Log.d("XSDK", "phone register success");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkManager.getInstance().hideProgress();
                        saveLoginInfo(userId, "2", userName, null, token, tokenTimeSecs);
                        ResourceUtils.showTip(LoginActivity.this,sucTip);
                        closeLoginActivity();
                    }
                });
            }
        });
    }

    /**
     * Loads the four slide animations by resource name and attaches the shared listener. It must
     * run before any panel switch, which is why initView calls it first.
     */
    private void initAni() {
        left_in = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, LoginViewResources.appearToLeftAnim));
        left_out = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, LoginViewResources.disappearToLeftAnim));
        right_in = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, LoginViewResources.appearToRightAnim));
        right_out = AnimationUtils.loadAnimation(this, ResourceUtils.getResourceID(this, LoginViewResources.disappearToRightAnim));

        left_in.setAnimationListener(animationListener);
        left_out.setAnimationListener(animationListener);
        right_in.setAnimationListener(animationListener);
        right_out.setAnimationListener(animationListener);
    }

    /**
     * Wires the bind-phone panel. The phone field is looked up last, but the send and go handlers
     * only read it when clicked, after this method has finished.
     */
    private void initBindPhone() {

        x_bind_phone_code = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this,"R.id.x_bind_phone_code"));
        final TextView sendCodeButton = (TextView) ResourceUtils.getView(this,"R.id.x_bind_phone_send");
        sendCodeButton.setEnabled(true);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the resend countdown under TKEY_BIND, then requests the SMS and disables
                // the button. Only the timer's run callback re-enables it.
                GlobalTimer.getInstance().delayRun(TKEY_BIND, SMS_DELAY_SECS, new GlobalTimer.TTimerRunnable() {
                    @Override
                    public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendCodeButton.setText(String.format(ResourceUtils.getString(LoginActivity.this,"R.string.x_left_secs"), task.leftSecs));
                            }
                        });
                    }

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendCodeButton.setEnabled(true);
                                sendCodeButton.setText(ResourceUtils.getString(LoginActivity.this,"R.string.x_register_phone_send"));
                            }
                        });
                    }
                });
                SdkManager.getInstance().reqSmsCode(x_bindphone_phonenum.getText().toString());
                sendCodeButton.setEnabled(false);
            }
        });
        LinearLayout bindPhoneClose = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,"R.id.x_bindphone_close"));
        bindPhoneClose.setEnabled(true);
        bindPhoneClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLoginActivity();
            }
        });
        Button bindPhoneGo = (Button) findViewById(ResourceUtils.getResourceID(this,"R.id.x_bindphone_go"));
        bindPhoneGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doBindPhone();
            }
        });
        x_bindphone_phonenum = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this,"R.id.x_bindphone_phonenum"));

    }

    /**
     * Wires the find-password panels. The select panel leads to phone recovery (message 7) or help
     * (message 6), and its close returns to login with message 2. The close buttons on the help
     * and phone panels return to the select panel with message 11.
     */
    private void initFindPwd() {
        LinearLayout selectClose = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,"R.id.x_findpwd_close"));
        selectClose.setEnabled(true);
        selectClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
            }
        });

        LinearLayout phoneFind = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,"R.id.x_findpwd_phonefind"));
        phoneFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(7);
            }
        });

        LinearLayout helpFind = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,"R.id.x_findpwd_helpfind"));
        helpFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(6);
            }
        });
        LinearLayout helpBack = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,"R.id.findpwd_help_back"));
        helpBack.setEnabled(true);
        helpBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(11);
            }
        });
        TextView findpwd_help_website = (TextView) findViewById(ResourceUtils.getResourceID(this,"R.id.x_findpwd_help_website"));
        TextView findpwd_help_phone = (TextView) findViewById(ResourceUtils.getResourceID(this,"R.id.x_findpwd_help_phone"));
        TextView findpwd_help_qq = (TextView) findViewById(ResourceUtils.getResourceID(this,"R.id.x_findpwd_help_qq"));
        // The help config is a ';'-separated string whose first three parts fill website, phone
        // and qq. With "a;b" the first two labels are set, reading part three throws, and the
        // catch blanks all three. A null config fails on split the same way.
        try {
            String findPwdCfg = SdkManager.getInstance().getSdkConfig().getFindpwdCfg();
            String[] findPwdCfgParts = findPwdCfg.split(";");
            findpwd_help_website.setText(findPwdCfgParts[0]);
            findpwd_help_phone.setText(findPwdCfgParts[1]);
            findpwd_help_qq.setText(findPwdCfgParts[2]);
        } catch (Exception e) {
            findpwd_help_website.setText("");
            findpwd_help_phone.setText("");
            findpwd_help_qq.setText("");
            Log.e(e);
        }
        LinearLayout findpwd_phoneone_close = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,"R.id.x_findpwd_phoneone_close"));
        findpwd_phoneone_close.setEnabled(true);
        findpwd_phoneone_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(11);
            }
        });
        x_findpwd_phone_num = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this,"R.id.x_findpwd_phone_num"));
        final Button findpwd_phoneone_go = (Button) findViewById(ResourceUtils.getResourceID(this,"R.id.x_findpwd_phoneone_go"));
        findpwd_phoneone_go.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doFindPwdVerify(findpwd_phoneone_go);
            }
        });

        x_findpwd_phone_pwd = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this,"R.id.x_findpwd_phone_pwd"));
        x_findpwd_phone_code = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this,"R.id.x_findpwd_phone_code"));
        x_findpwd_phone_code.setnextedit(x_findpwd_phone_pwd);

        LinearLayout findpwd_phonetwo_close = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,"R.id.x_findpwd_phonetwo_close"));
        findpwd_phonetwo_close.setEnabled(true);
        findpwd_phonetwo_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(11);
            }
        });
        Button findPwdPhoneTwoGo = (Button) findViewById(ResourceUtils.getResourceID(this,"R.id.x_findpwd_phonetwo_go"));
        findPwdPhoneTwoGo.setEnabled(true);
        findPwdPhoneTwoGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doForgetPwd(x_findpwd_phone_num.getText().toString(), x_findpwd_phone_pwd.getText().toString(),
                        x_findpwd_phone_code.getText().toString(), "R.string.x_resetpwd_suc", "R.string.x_resetpwd_fail");
            }
        });

        final ImageView showpwdImg = (ImageView) ResourceUtils.getView(this,"R.id.x_findpwd_showpwdImg");
        LinearLayout showpwd = (LinearLayout) ResourceUtils.getView(this,"R.id.x_findpwd_showpwd");
        showpwd.setEnabled(true);
        // showFindPwd starts true, so the first click masks the password with
        // PasswordTransformationMethod and shows the x_login_showpwd icon. The next click reveals
        // it again.
        showpwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFindPwd = !showFindPwd;
                if (showFindPwd) {
                    x_findpwd_phone_pwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this,"R.drawable.x_login_hidepwd"));
                } else {
                    x_findpwd_phone_pwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    showpwdImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this,"R.drawable.x_login_showpwd"));
                }
            }
        });
    }

    /**
     * Wires the phone-code login panel, the one startLogin shows first.
     */
    private void initLogin() {
        x_login_phone_number = (ExtendEditText) ResourceUtils.getView(this,"R.id.x_login_phone_number");
        x_login_phone_code = (ExtendEditText) ResourceUtils.getView(this,"R.id.x_login_phone_code");
        x_login_phone_number.setnextedit(x_login_phone_code);
        ResourceUtils.getView(this,"R.id.x_close_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView sendCodeButton = (TextView) ResourceUtils.getView(this,"R.id.x_login_phone_send");
        sendCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before starting the TKEY_REG countdown and requesting the code, the number is
                // checked with isPhoneLegal and compared with the number already bound to the
                // current account. In either refused case no timer starts and the button stays
                // enabled.
                String phone = x_login_phone_number.getText().toString();
                if (!isPhoneLegal(phone)) {
                    ResourceUtils.showTipStr(LoginActivity.this,ResourceUtils.getString(LoginActivity.this,"R.string.x_phone_number_wrong"));
                } else if (phone.equals(SdkManager.getInstance().getBindingPhoneNumber())) {
                    ResourceUtils.showTipStr(LoginActivity.this,"输入的手机号当前账号一致，请勿重复登录");
                } else {
                    GlobalTimer.getInstance().delayRun(TKEY_REG, SMS_DELAY_SECS, new GlobalTimer.TTimerRunnable() {

                        @Override
                        public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendCodeButton.setText(String.format(ResourceUtils.getString(LoginActivity.this,"R.string.x_left_secs"), task.leftSecs));
                                }
                            });
                        }

                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendCodeButton.setEnabled(true);
                                    sendCodeButton.setText(ResourceUtils.getString(LoginActivity.this,"R.string.x_login_userpwd"));
                                }
                            });

                        }
                    });
                    SdkManager.getInstance().reqSmsCode(x_login_phone_number.getText().toString());
                    sendCodeButton.setEnabled(false);
                }

            }
        });

        ResourceUtils.getView(this,"R.id.x_login_phone_go").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number and code go to doLoginPhone as typed, with no local format check on
                // this path.
                doLoginPhone(x_login_phone_number.getText().toString(), x_login_phone_code.getText().toString(), "登录成功", "登录失败");
            }
        });

    }

    /**
     * Wires the real-name panel. It reads fromUser, fromPay and fromUserForce, so onCreate must
     * have copied the intent extras before initView calls it.
     */
    private void initRealName() {
        x_realname_name = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this,"R.id.x_realname_name"));
        x_realname_identify = (ExtendEditText) findViewById(ResourceUtils.getResourceID(this,"R.id.x_realname_identify"));
        x_realname_name.setnextedit(x_realname_identify);
        Button realnameGo = (Button) findViewById(ResourceUtils.getResourceID(this,"R.id.x_realname_go"));
        realnameGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRealName();
            }
        });

        LinearLayout realNameClose = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,"R.id.x_realname_close"));
        realNameClose.setEnabled(true);
        // Decides whether the close button is hidden. A user-started request follows
        // fromUserForce, a pay-started one follows the config's pay rule, and any other case
        // follows the login rule.
        boolean force = false;
        if (fromUser) {
            force = fromUserForce;
        } else if (fromPay) {
            force = SdkManager.getInstance().getSdkConfig().isRealNameForceOnPay();
        } else {
            force = SdkManager.getInstance().getSdkConfig().isRealNameForceOnLogin();
        }
        if (force) {
            realNameClose.setVisibility(View.GONE);
        }
        realNameClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without authenticating tells a pay caller of failure and slides the
                // panel out. A plain login only shows the success tip, and auto-login and user
                // callers get no extra notice before finish.
                if (fromPay) {
                    PayPlugin.getInstance().onRealNameFailed();
                    findViewById(ResourceUtils.getResourceID(LoginActivity.this,view_resource))
                            .startAnimation(left_out);
                } else if (!fromAutoLogin && !fromUser) {
                    ResourceUtils.showTip(LoginActivity.this,"R.string.x_login_suc");
                    // closeLoginActivity already told the game of the login
                }
                finish();
            }
        });
    }

    /**
     * Wires the username and phone registration panels. The jump links swap between them with
     * messages 3 and 4, and the back buttons return to login with message 2.
     */
    private void initRegister() {
        TextView registerUserPhoneJump = (TextView) findViewById(ResourceUtils.getResourceID(this,"R.id.x_register_user_jump"));
        registerUserPhoneJump.setEnabled(true);
        registerUserPhoneJump.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(3);
            }
        });
        Button registerUserGo = (Button) ResourceUtils.getView(this,"R.id.x_register_user_go");
        registerUserGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        LinearLayout registerUserBack = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,"R.id.x_register_user_back"));
        registerUserBack.setEnabled(true);
        registerUserBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
            }
        });
        final ImageView showUserPwdImg = (ImageView) ResourceUtils.getView(this,"R.id.x_regu_showpwdImg");
        LinearLayout registerUserShowpwd = (LinearLayout) ResourceUtils.getView(this,"R.id.x_regu_showpwd");
        registerUserShowpwd.setEnabled(true);
        registerUserShowpwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips showRegUserPwd and picks the icon for the new state.
                showRegUserPwd = !showRegUserPwd;
                if (showRegUserPwd) {
                    showUserPwdImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this,"R.drawable.x_login_hidepwd"));
                } else {
                    showUserPwdImg.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this,"R.drawable.x_login_showpwd"));
                }
            }
        });

        TextView registerPhoneUserJump = (TextView) findViewById(ResourceUtils.getResourceID(this,"R.id.x_registerphone_jump"));
        registerPhoneUserJump.setEnabled(true);
        registerPhoneUserJump.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(4);
            }
        });
        LinearLayout registerUserPhoneBack = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,"R.id.x_registerphone_back"));
        registerUserPhoneBack.setEnabled(true);
        registerUserPhoneBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
            }
        });
        x_register_phone_number = (ExtendEditText) ResourceUtils.getView(this,"R.id.x_register_phone_number");
        x_register_phone_code = (ExtendEditText) ResourceUtils.getView(this,"R.id.x_register_phone_code");
        x_register_phone_pwd = (ExtendEditText) ResourceUtils.getView(this,"R.id.x_register_phone_pwd");


        x_register_phone_number.setnextedit(x_register_phone_code);
        x_register_phone_code.setnextedit(x_register_phone_pwd);

        final TextView registerSendView = (TextView) ResourceUtils.getView(this,"R.id.x_register_phone_send");
        registerSendView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same countdown as the login panel, under the shared TKEY_REG key, for
                // the number typed in the register form.
                GlobalTimer.getInstance().delayRun(TKEY_REG, SMS_DELAY_SECS, new GlobalTimer.TTimerRunnable() {
                    @Override
                    public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                registerSendView.setText(String.format(ResourceUtils.getString(LoginActivity.this,"R.string.x_left_secs"), task.leftSecs));
                            }
                        });
                    }

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                registerSendView.setEnabled(true);
                                registerSendView.setText(ResourceUtils.getString(LoginActivity.this,"R.string.x_register_phone_send"));
                            }
                        });

                    }
                });
                SdkManager.getInstance().reqSmsCode(x_register_phone_number.getText().toString());
                registerSendView.setEnabled(false);
            }

        });

        final Button registerPhoneGo = (Button) ResourceUtils.getView(this,"R.id.x_register_phone_go");
        registerPhoneGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doRegisterPhone(x_register_phone_number.getText().toString(), x_register_phone_pwd.getText()
                        .toString(), x_register_phone_code.getText().toString(), "R.string.x_register_suc", "R.string.x_register_fail");
            }
        });

        final ImageView showPwdImage = (ImageView) ResourceUtils.getView(this,"R.id.x_regp_showpwdImg");
        LinearLayout registerPhoneShowpwd = (LinearLayout) ResourceUtils.getView(this,"R.id.x_regp_showpwd");
        registerPhoneShowpwd.setEnabled(true);
        // Starts with the password shown, matching showRegPhonePwd's initial true, so the first
        // click masks it.
        x_register_phone_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        registerPhoneShowpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegPhonePwd = !showRegPhonePwd;
                if (showRegPhonePwd) {
                    x_register_phone_pwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    showPwdImage.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this,"R.drawable.x_login_hidepwd"));
                } else {
                    x_register_phone_pwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    showPwdImage.setBackgroundResource(ResourceUtils.getResourceID(LoginActivity.this,"R.drawable.x_login_showpwd"));
                }
            }
        });
    }

    /**
     * Wires all panels once after setContentView. Each init method looks up views by resource
     * name, so the layout must contain the views they name.
     */
    private void initView() {
        initAni();
        initLogin();
        initFindPwd();
        initRegister();
        initBindPhone();
        initRealName();
    }

    /**
     * Matches eleven-digit mainland numbers: a three-digit prefix from the listed ranges followed
     * by eight digits. "13812345678" matches through 13[0-9], "15412345678" fails because 15 may
     * not be followed by 4, and "1381234567" is one digit short and fails.
     */
    public static boolean isChinaPhoneLegal(String phone) {
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * Matches eight-digit numbers whose first digit is 5, 6, 8 or 9. For example, "91234567"
     * passes and "71234567" fails.
     */
    public static boolean isHKPhoneLegal(String phone) {
        Pattern p = Pattern.compile("^(5|6|8|9)\\d{7}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * A number passes if either pattern matches; each call compiles both regexes anew.
     */
    public static boolean isPhoneLegal(String phone) {
        return isChinaPhoneLegal(phone) || isHKPhoneLegal(phone);
    }

    /**
     * Routes panel changes posted by button handlers and network callbacks. It holds the activity
     * weakly, so a message handled after the activity has been collected is dropped. Codes: 1
     * shows login and 2 returns to it; 3 to 9 slide forward to register-phone, register-user,
     * find-password select, help, phone steps one and two, and bind-phone; 10 and 13 show
     * real-name; 11 and 12 go back to the find-password select panel.
     */
    private static class LoginHandler extends Handler {
        private final WeakReference<LoginActivity> activityRef;

        public LoginHandler(LoginActivity loginActivity) {
            activityRef = new WeakReference<>(loginActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    activity.startLogin();
                    break;
                case 2:
                    activity.viewBack(LoginViewResources.loginView);
                    break;
                case 3:
                    activity.viewSet(LoginViewResources.registerPhoneView);
                    break;
                case 4:
                    activity.viewSet(LoginViewResources.registerUserView);
                    break;
                case 5:
                    activity.viewSet(LoginViewResources.findPwdSelectView);
                    break;
                case 6:
                    activity.viewSet(LoginViewResources.findPwdHelpView);
                    break;
                case 7:
                    activity.viewSet(LoginViewResources.findPwdPhoneViewOne);
                    break;
                case 8:
                    activity.viewSet(LoginViewResources.findPwdPhoneViewTwo);
                    break;
                case 9:
                    activity.viewSet(LoginViewResources.bindPhoneView);
                    break;
                // There is no break after this case. Message 10 slides to the real-name panel and
                // then also runs startRealName, which sets view_resource again and makes the same
                // panel visible.
                case 10:
                    activity.viewSet(LoginViewResources.realNameAuth);
                case 13:
                    activity.startRealName();
                    break;
                case 11:
                    activity.viewBack(LoginViewResources.findPwdSelectView);
                case 12:
                    activity.viewBack(LoginViewResources.findPwdSelectView);
                    break;
            }
        }
    }

    /**
     * Records the account of a successful flow in the login fields. Callers pass type "1" for
     * username flows and "2" for phone flows, and null for the password where none is known.
     */
    private void saveLoginInfo(String loginId, String loginTypeName, String loginName, String loginPwd, String token, long tokenTime) {
        this.loginId = loginId;
        this.loginTypeName = loginTypeName;
        this.loginName = loginName;
        this.loginPwd = loginPwd;
        loginToken = token;
        tokenInvalidTimeSecs = tokenTime;
    }

    /**
     * viewBack and viewSet differ only in direction. Both hide the panel named by view_resource,
     * show the target and make it current, but viewBack uses the right-hand animations and viewSet
     * the left-hand ones. If either name has no view, findViewById returns null and the visibility
     * call throws.
     */
    private void viewBack(String newViewResource) {
        LinearLayout cur = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,view_resource));
        LinearLayout next = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,newViewResource));
        cur.setVisibility(View.GONE);
        cur.startAnimation(right_out);
        next.setVisibility(View.VISIBLE);
        next.startAnimation(right_in);
        view_resource = newViewResource;
    }

    private void viewSet(String newViewResource) {
        LinearLayout cur = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,view_resource));
        LinearLayout next = (LinearLayout) findViewById(ResourceUtils.getResourceID(this,newViewResource));
        cur.setVisibility(View.GONE);
        cur.startAnimation(left_out);
        next.setVisibility(View.VISIBLE);
        next.startAnimation(left_in);
        view_resource = newViewResource;
    }

    /**
     * Reports the saved account to SdkManager as logged in. If real-name is already done, it
     * finishes with the right-hand exit animation. Otherwise it records the account as the current
     * user and posts message 10 to show the real-name panel. saveLoginInfo must have filled the
     * fields first, or nulls and zero are reported.
     */
    public void closeLoginActivity() {
        SdkManager.getInstance().loginSucCallBack(loginId, loginTypeName, loginName, loginPwd, loginToken,
                tokenInvalidTimeSecs);
        if (SdkManager.getInstance().isRealnameAuth()) {
            ResourceUtils.showTip(LoginActivity.this,"R.string.x_login_suc");
            finish();
            overridePendingTransition(ResourceUtils.getResourceID(this,LoginViewResources.appearToRightAnim),
                    ResourceUtils.getResourceID(this,LoginViewResources.disappearToRightAnim));
        } else {
            DataManager
                    .getInstance()
                    .setCurrLoginedUser(loginId, loginTypeName, loginName, loginPwd, loginToken);
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * On ACTION_DOWN, the keyboard is hidden when the press lands outside the focused
     * ExtendEditText, and the event then takes the normal Activity path. Any other action goes
     * straight to the window and falls back to onTouchEvent when no view consumes it.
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
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * PermissionGen calls this when the storage request with REQUEST_CODE_PM_STORE is refused. The
     * tip is shown and the login panel still opens through message 1.
     */
    @PermissionFail(requestCode = REQUEST_CODE_PM_STORE)
    public void onStoragePermissionFailed() {
        Log.d("XSDK", "storage permission request failed");
        Toast.makeText(this, ResourceUtils.getString(this,"R.string.x_pm_store_tip"), Toast.LENGTH_SHORT).show();
        handler.sendEmptyMessage(1);
    }

    /**
     * Compares the raw touch point with the box from getLocationInWindow. A field at left 100, top
     * 200, 300 wide and 50 high spans x 100 to 400 and y 200 to 250, so a touch at (50, 220) is
     * outside and the result is true. Points exactly on an edge count as outside, and a null or
     * non-ExtendEditText focus always gives false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof ExtendEditText)) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !((event.getRawX() > left) && (event.getRawX() < right) && (event.getRawY() > top) && (event
                    .getRawY() < bottom));
        }
        return false;
    }

    /**
     * Every activity result is forwarded to SdkManager; super is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is ignored on the real-name panel and closes the dialog from the login panel. From the
     * bind-phone panel it completes the login without binding, and from any other panel it returns
     * to login through message 2.
     */
    @Override
    public void onBackPressed() {
        if (view_resource.equals(LoginViewResources.realNameAuth)) {
        } else if (view_resource.equals(LoginViewResources.loginView)) {
            finish();
            overridePendingTransition(
                    ResourceUtils.getResourceID(this,LoginViewResources.appearToRightAnim),
                    ResourceUtils.getResourceID(this,LoginViewResources.disappearToRightAnim));
        } else if (view_resource.equals(LoginViewResources.bindPhoneView)) {
            closeLoginActivity();
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, and the extras have to be read
        // before initView because initRealName uses them. A silent login starts the one-key flow
        // at once; otherwise message 1 is posted, so startLogin runs after onCreate returns.
        super.onCreate(savedInstanceState);
        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(ResourceUtils.getResourceID(this,"R.layout.x_user_login"));
        handler = new LoginHandler(this);

        fromPay = getIntent().getBooleanExtra("fromPay", false);
        fromAutoLogin = getIntent().getBooleanExtra("fromAutoLogin", false);
        fromUser = getIntent().getBooleanExtra("fromUser", false);
        fromUserForce = getIntent().getBooleanExtra("fromUserForce", false);
        fromSilentLogin = getIntent().getBooleanExtra("fromSilentLogin", false);
        fromSwitchAccount = getIntent().getBooleanExtra("fromSwitchAccount", false);

        initView();

        if (fromSilentLogin) {
            doRegister("", "", true);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Clears SdkManager's operating flag and removes all three SMS countdowns so their callbacks
     * stop updating this activity's buttons. It also hides any progress left by an unfinished
     * request.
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

    /**
     * Hands permission results to PermissionGen, which calls the method annotated for the matching
     * request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.d("XSDK", "onRequestPermissionsResult:" + requestCode);
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Each time the dialog comes back to the foreground, DataManager is asked for the last
     * logged-in user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DataManager.getInstance().getLastLoginedUser(this);
    }

    /**
     * Granted storage permission also leads to the login panel through message 1.
     */
    @PermissionSuccess(requestCode = REQUEST_CODE_PM_STORE)
    public void onStoragePermissionGranted() {
        Log.d("XSDK", "storage permission request success");

        handler.sendEmptyMessage(1);

    }

    /**
     * Starts a PermissionGen request. Only REQUEST_CODE_PM_STORE has annotated result handlers in
     * this class.
     */
    public void reqPermissions(int requestCode, String... permissions) {
        PermissionGen.with(this).addRequestCode(requestCode).permissions(permissions).request();
    }

    /**
     * Makes the login panel current and visible without animating the view itself; only the
     * activity transition is overridden.
     */
    public void startLogin() {
        view_resource = LoginViewResources.loginView;
        findViewById(ResourceUtils.getResourceID(this,view_resource)).setVisibility(View.VISIBLE);
        overridePendingTransition(ResourceUtils.getResourceID(this,LoginViewResources.appearToLeftAnim),
                ResourceUtils.getResourceID(this,LoginViewResources.disappearToLeftAnim));
    }

    /**
     * Does the same as startLogin for the real-name panel; messages 10 and 13 reach it.
     */
    public void startRealName() {
        view_resource = LoginViewResources.realNameAuth;
        findViewById(ResourceUtils.getResourceID(this,view_resource)).setVisibility(View.VISIBLE);
        overridePendingTransition(ResourceUtils.getResourceID(this,LoginViewResources.appearToLeftAnim),
                ResourceUtils.getResourceID(this,LoginViewResources.disappearToLeftAnim));
    }

    /**
     * Request code that ties reqPermissions to the annotated storage callbacks.
     */
    private static final int REQUEST_CODE_PM_STORE = 10001;
}
