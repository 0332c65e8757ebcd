/*
 * Gives the game one lazily created entry object whose methods forward to SDK services. Most calls
 * go straight to the SdkManager singleton with the same arguments. Permission results go to
 * GlobalRequestFactory and Facebook event reports go to ChannelManager. Only the two real-name
 * methods do more: one answers at once from SdkManager state and the other opens a screen.
 */
package com.xxx.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.xxx.sdk.activities.BindPhoneActivity;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.listener.ISDKRealNameListener;
import com.xxx.sdk.service.ChannelManager;
import com.xxx.sdk.service.SdkManager;
import com.xxx.sdk.utils.GlobalRequestFactory;

import org.json.JSONArray;

/**
 * SDK对外接口实现<br/>
 */
public class XPlatform {
	private static XPlatform instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static XPlatform getInstance() {
		if (null == instance) {
			instance = new XPlatform();
		}
		return instance;
	}

	public void destroy() {
		SdkManager.getInstance().destroy();
	}

	/**
	 * The logout listener is handed over only here, together with the config and the init
	 * listener.
	 */
	public void init(Activity activity, XConfig config,
			final ISDKListener initListener, ILogoutListener logoutLis) {
		SdkManager.getInstance().init(activity, config, initListener, logoutLis);
	}

	public void submitGameData(Activity activity, GameUserData gameUserData,
                               ISDKListener listener) {
		SdkManager.getInstance().submitGameData(activity, gameUserData, listener);
	}

	public void login(ISDKLoginListener loginLis) {
		SdkManager.getInstance().login(loginLis);
	}

	public void logout() {
		SdkManager.getInstance().logout();
	}

	public void switchAccount() {
		SdkManager.getInstance().switchAccount();
	}

	public void onResume() {
		SdkManager.getInstance().onResume();
	}

	public void onPause() {
		SdkManager.getInstance().onPause();
	}

	public void exit(Activity activity, ISDKExitListener exitLis) {
		SdkManager.getInstance().exit(activity, exitLis);
	}

	public void onApplicationCreate(Application application) {
		SdkManager.getInstance().onApplicationCreate(application);
	}

	public void onApplicationTerminate() {
		SdkManager.getInstance().onApplicationTerminate();
	}

	/**
	 * The activity argument is not passed on; SdkManager gets only the request code, result code
	 * and result intent.
	 */
	public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
		SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Unlike the other callbacks, permission results go to GlobalRequestFactory, and the activity
	 * is passed along with them.
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
		GlobalRequestFactory.getInstance().onRequestPermissionsResult(activity,
				requestCode, permissions, grantResults);
	}

	/**
	 * The public name says window, but the SdkManager calls used here and in hideFloatWindow are
	 * showFloatView and hideFloatView.
	 */
	public void showFloatWindow() {
		SdkManager.getInstance().showFloatView();
	}

	public void hideFloatWindow() {
		SdkManager.getInstance().hideFloatView();
	}

	public void pay(Activity activity, PayOrder payOrder,
                    ISDKPayListener listener) {
		SdkManager.getInstance().pay(activity, payOrder, listener);
	}

	/**
	 * 获取用户绑定的手机号
	 */
	public String getBindingPhoneNumber () {
		return SdkManager.getInstance().getBindingPhoneNumber();
	}

	/**
	 * 显示个人中心
	 */
	public void showUserCenter() {
		SdkManager.getInstance().showUserCenterView();
	}

	/**
	 * The event name and the three JSON arrays reach ChannelManager unchanged, along with the
	 * listener.
	 */
	public void submitByFacebook(ISDKListener listener, String event, JSONArray idArray, JSONArray nameArray, JSONArray resultArray) {
		ChannelManager.getInstance().submitByFacebook(listener, event,idArray,nameArray,resultArray);
	}

	/**
	 * 查询用户实名制信息
	 */
	public void queryRealNameState(final Activity activity, final ISDKRealNameListener listener) {
		// The answer comes back synchronously from the flag and age SdkManager already holds. A
		// null listener means nothing happens, and the activity argument is not used.
		if (null != listener){
			listener.onSuccess(SdkManager.getInstance().isRealnameAuth(),SdkManager.getInstance().getRealnameAge());
		}
	}

	/**
	 * 在新的Activity页面拉起实名制界面
	 */
	public void startRealName(final Activity activity, final boolean forceRealName, final ISDKRealNameListener listener) {
		// The listener is stored on SdkManager because it cannot travel in the Intent. The new
		// screen is started from the caller's activity, with fromUser set to true and
		// fromUserForce carrying forceRealName.
		SdkManager.getInstance().setRealNameListener(listener);
		Intent intent = new Intent(activity, BindPhoneActivity.class);
		intent.putExtra("fromUser", true);
		intent.putExtra("fromUserForce", forceRealName);
		activity.startActivity(intent);
	}

	/**
	 * 判断是否通过注册登录
	 */
	public boolean isLoginByRegister() {
		return SdkManager.getInstance().isLoginByRegister();
	}
}
