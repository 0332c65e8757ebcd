/*
 * Shows a banner at the top of the screen with the remembered user's name and, two seconds after
 * each view is created, dismisses itself and logs that user in with the stored id and token.
 * setUser must be called before the view is created, as onCreateView reads it. The switch link
 * instead dismisses and hands over to the change-account listener. Two volatile flags tie these
 * paths together, and a login's result runs on the UI thread, either reporting the user to
 * SdkManager or falling back to account switching or the bind-phone screen.
 */
package com.xxx.sdk.widgets;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.xxx.sdk.activities.BindPhoneActivity;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.ILoginListener;
import com.xxx.sdk.service.LoginManager;
import com.xxx.sdk.service.SdkManager;

public class AutoLoginDialog extends DialogFragment {
    private SimpleUser user;
    private ChangeAccountListener changeAccountListener;
    /**
     * canceled stops the delayed login and any later switch clicks. isChangeClicked makes login
     * results that arrive after a switch click get dropped.
     */
    private volatile boolean canceled;
    private volatile boolean isChangeClicked;
    /** Holds the pending 2-second login of the current view. */
    private Handler handler;

    public void onBackPressed() {
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not close the dialog; it closes through the switch
        // click or the delayed login.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window setup runs here, before the fragment attaches its view to the dialog, because
        // requestWindowFeature fails once content has been set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.TOP);
        getDialog().getWindow().getDecorView().setPadding(20, 20, 20, 20);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        View view = inflater.inflate(ResourceUtils.getResourceID(getActivity(), "R.layout.x_autologin_view"), container);
        TextView username = (TextView) view.findViewById(ResourceUtils.getResourceID(getActivity(), "R.id.x_autologin_username"));
        // Without a user the name stays blank and reqLogin marks the dialog canceled, so the
        // delayed task and the switch link both return without acting.
        if (user != null) {
            username.setText(user.getUsername());
        }
        TextView changeuser = (TextView) view.findViewById(ResourceUtils.getResourceID(getActivity(), "R.id.x_autologin_changeuser"));
        changeuser.setEnabled(true);
        changeuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canceled) {
                    Log.d("XSDK", "xsdk auto login ignore switch account click. canceled now");
                    return;
                }
                // Without a listener the flags stay false, but dismiss() destroys the view and
                // onDestroyView drops the pending login.
                dismiss();
                if (changeAccountListener != null) {
                    canceled = true;
                    isChangeClicked = true;
                    changeAccountListener.onChangeAccount();
                }
            }
        });
        // isChangeClicked is cleared for every new view but canceled is not, so once canceled is
        // set a recreated view neither logs in nor reacts to clicks.
        isChangeClicked = false;
        reqLogin();
        getDialog().getWindow().setWindowAnimations(ResourceUtils.getResourceID(getActivity(), "R.style.x_autologin_dialog_anim"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In landscape the width is narrowed to 60% of the screen, e.g. a 2400-pixel-wide display
        // gives a 1440-pixel dialog; portrait keeps the full width set in onCreateView.
        if (SdkManager.getInstance().isLandscape()) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.6f), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The login pending for this view is dropped; a recreated view schedules its own.
        handler.removeCallbacksAndMessages(null);
    }

    private void dismissDialog(final DismissCallback dismissCallback) {
        // A new Handler per call, bound to the calling thread's looper (the main thread, since
        // onCreateView calls this), replaces the previous one; onDestroyView clears whichever is
        // current.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A switch click within the 2 seconds sets canceled, so neither the dismissal nor
                // the login happens.
                if (canceled) {
                    return;
                }
                // dismissAllowingStateLoss still closes the dialog if the activity state has
                // already been saved, where plain dismiss() would throw.
                dismissAllowingStateLoss();
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        }, 2000);
    }

    private void reqLogin() {
        DismissCallback dismissCallback;
        // With no user there is nothing to log in with, so no callback is built and the delayed
        // task finds canceled already set.
        if (this.user == null) {
            this.canceled = true;
            dismissCallback = null;
        } else {
            dismissCallback = new DismissCallback() {
                @Override
                public void onDismiss() {
                    try {
                        // Set before the network call, so the switch link stops acting once the
                        // login is under way.
                        canceled = true;
                        // Each outcome is posted to the UI thread through
                        // ResourceUtils.runOnUIThread before it checks the flag, shows a tip or
                        // starts an activity.
                        LoginManager.getInstance().loginWithToken(user.getId(), user.getToken(), new ILoginListener() {
                            @Override
                            public void onFailed(int errCode, String errMsg) {
                                Log.d("XSDK", "xsdk auto login failed. code:" + errCode + ";msg:" + errMsg);
                                ResourceUtils.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After a switch click the failure is dropped with no tip
                                        // and no redirect.
                                        if (isChangeClicked) {
                                            Log.d("XSDK", "auto login failed. just ignored because change account clicked ");
                                            return;
                                        }
                                        ResourceUtils.showTip(SdkManager.getInstance().getActivity(), "R.string.x_auto_login_failed");
                                        // A failed auto login falls back to the account switch
                                        // flow when a listener is set, otherwise to the bind-phone
                                        // screen.
                                        if (changeAccountListener != null) {
                                            changeAccountListener.onChangeAccount();
                                        } else {
                                            Intent intent = new Intent(SdkManager.getInstance().getActivity(), BindPhoneActivity.class);
                                            SdkManager.getInstance().getActivity().startActivity(intent);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final String id, final String username, final String accessToken, final long tokenInvalidTimeSecs) {
                                ResourceUtils.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (isChangeClicked) {
                                                Log.d("XSDK", "auto login failed. just ignored because change account clicked ");
                                                return;
                                            }
                                            // Type name and password come from the stored
                                            // SimpleUser; id, username, access token and its
                                            // lifetime come from the server reply.
                                            SdkManager.getInstance().loginSucCallBack(id, user.getTypeName(), username,
                                                    user.getPassword(), accessToken, tokenInvalidTimeSecs);
                                            //检查是否实名
                                            if (!SdkManager.getInstance().isRealnameAuth() &&
                                                    SdkManager.getInstance().getSdkConfig().isRealNameForceOnLogin()) {
                                                Intent intent = new Intent(SdkManager.getInstance().getActivity(), BindPhoneActivity.class);
                                                intent.putExtra("fromAutoLogin", true);
                                                SdkManager.getInstance().getActivity().startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            // Exceptions are printed and swallowed, so a failure
                                            // here ends the success path without further UI.
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        dismissDialog(dismissCallback);
    }

    /**
     * Read by onCreateView and reqLogin when the view is created, so it must be set before the
     * dialog is shown.
     */
    public void setUser(SimpleUser user) {
        this.user = user;
    }

    public void setChangeAccountListener(ChangeAccountListener changeAccountListener) {
        this.changeAccountListener = changeAccountListener;
    }

    public interface ChangeAccountListener {
        void onChangeAccount();
    }

    /**
     * Run by the delayed task right after the dialog has been dismissed.
     */
    public interface DismissCallback {
        void onDismiss();
    }
}
