/*
 * Acts as the single front door for an Android game SDK, with one shared instance holding session
 * state for every screen and callback. init reads the raw properties into an SdkConfig, stores the
 * activity and listeners, asks for the phone-state permission, and either way goes on to doInit,
 * which starts LoginManager and may then show an update dialog. login waits if start-up is still
 * running or has failed, and resumes through the loginAfterInited flag. Otherwise it tries a token
 * login for the last saved user or opens BindPhoneActivity. Login and pay share the operating flag
 * and lastOperatingTime as a one-second guard against repeated calls. The success and failure
 * callbacks clear that flag and report to the stored listeners. Most methods read context or
 * sdkConfig, which only init assigns, so init has to reach those assignments before they are used.
 */
package com.xxx.sdk.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.xxx.sdk.XConfig;
import com.xxx.sdk.activities.BindPhoneActivity;
import com.xxx.sdk.activities.UserCenterActivity;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ApkHelper;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.MSAHelper;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.GameUserData;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SdkConfig;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.listener.IConfirmListener;
import com.xxx.sdk.listener.ILoginListener;
import com.xxx.sdk.listener.ILogoutListener;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.listener.ISDKListener;
import com.xxx.sdk.listener.ISDKLoginListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.listener.ISDKRealNameListener;
import com.xxx.sdk.pay.PayPlugin;
import com.xxx.sdk.realname.URNRule;
import com.xxx.sdk.utils.GlobalRequestFactory;
import com.xxx.sdk.utils.GlobalTimer;
import com.xxx.sdk.widgets.ConfirmDialog;
import com.xxx.sdk.widgets.ExitDialog;
import com.xxx.sdk.widgets.SimpleProgressDialog;

import java.util.Properties;

/**
 * All SDK state lives in instance fields, and callers reach it through getInstance, so activities
 * and callbacks work on one shared copy.
 */
public class SdkManager {
	private Activity context;
	private Application application;
	private ISDKListener initListener;
	private ISDKLoginListener loginListener;
	private ISDKPayListener payListener;
	private ISDKRealNameListener realNameListener;
	private ILogoutListener logoutListener;
	/**
	 * Combined with the HTTP client's waiting state in isCan_touch, so touches are refused while a
	 * request is pending even when this is true.
	 */
	private boolean canTouch = true; 
	private boolean autoLogin = true;
	private String phoneNumber;
	private boolean realnameAuth;
	private int realnameAge;
	private SimpleProgressDialog progressDialog;
	private SdkConfig sdkConfig;
	private boolean subChannelRead = false;
	/**
	 * Stays 0 when the channel meta-data is missing or is not an integer.
	 */
	private int subChannelID = 0;
	/**
	 * Shared by login and pay; volatile so a write from a callback thread is seen by the UI
	 * thread.
	 */
	private volatile boolean operating = false;
	private long lastOperatingTime = 0;
	/**
	 * Set while LoginManager start-up is running; doInit uses it to refuse a second concurrent
	 * start-up.
	 */
	private boolean initing = false;
	/**
	 * Makes the next login retry doInit before it logs in.
	 */
	private boolean initFailed = false;
	/**
	 * Records that a login call was deferred until start-up finishes; it is cleared by whichever
	 * path later fires the login or reports its failure.
	 */
	private boolean loginAfterInited = false;
	/**
	 * One-shot flag that isLoginByRegister reads and then clears.
	 */
	private boolean isLoginByRegister = false;
	

	public int getSubChannelID() {
		return subChannelID;
	}
	
	/**
	 * A non-numeric value such as "abc" throws inside Integer.valueOf; the exception is caught and
	 * subChannelID keeps its previous value.
	 */
	public void parseSubChannelID(Context context){
		// 从meta中获取sub channel id。
		String channelID = GUtils.getMetaData(context, "XSDK_CHANNEL_ID");
		if (!TextUtils.isEmpty(channelID)) {
			try {
				subChannelID = Integer.valueOf(channelID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static SdkManager instance;

	public String getBindingPhoneNumber() {
		return phoneNumber;
	}
	
	public void setBindingPhoneNumber(String phoneNumber) {
		Log.d("XSDK", "set phone number :"+phoneNumber);
		this.phoneNumber = phoneNumber;
	}
	
	public void setRealnameAuth(boolean realNameAuth){
		Log.d("XSDK", "set real name :"+realNameAuth);
		this.realnameAuth = realNameAuth;
	}
	
	public boolean isRealnameAuth(){
		// When the server turns the real-name check off, this is true whatever realnameAuth holds.
		// With the check on and realnameAuth false, it is false. It needs sdkConfig, so calling it
		// before init fails.
		return !sdkConfig.isRealNameCheckEnabled() || realnameAuth;
	}
	
	public void setRealnameAge(int age){
		// Also passed to URNRule so its age rule uses the new value.
		this.realnameAge = age;
		URNRule.getInstance().updateAge(age);
	}
	
	public int getRealnameAge(){
		return realnameAge;
	}

	/**
	 * Created lazily on the first call; later calls return the same object.
	 */
	public static SdkManager getInstance() {
		if (null == instance) {
			instance = new SdkManager();
		}
		return instance;
	}

	public void setPayListener(ISDKPayListener listener) {
		payListener = listener;
	}
	
	public void setRealNameListener(ISDKRealNameListener listener){
		realNameListener = listener;
	}
	
	public ISDKRealNameListener getRealNameListener(){
		return realNameListener;
	}

	/**
	 * Update is needed only when the check is enabled and the installed version code is below the
	 * server's. For example, server 12 and apk 10 gives true, while 12 and 12 gives false.
	 */
	private boolean isNeedUpdate(Activity activity) {
		boolean isNeed = false;
		boolean checkUpdate = sdkConfig.isCheckUpdate();
		if (!checkUpdate) {
			Log.d("XSDK", "no update info configed in server. skip version check.");
			return isNeed;
		}
		int serverVersionCode = sdkConfig.getVersionCode();
		int apkVersionCode = ApkHelper.getVersionCode(activity, activity.getPackageName());
		Log.d("XSDK", "curr version code from server:" + serverVersionCode + "; version code of apk:" + apkVersionCode);
		if (apkVersionCode < serverVersionCode) {
			isNeed = true;
		}
		return isNeed;
	}

	private void showUpdateDialog(final Activity activity) {
		try {
			String newVerName = sdkConfig.getVersionName();
			String verName = ApkHelper.getVersionName(activity, activity.getPackageName());
			boolean forceUpdate = sdkConfig.isForceUpdate();
			final String downloadUrl = sdkConfig.getDownloadUrl();
			Log.d("XSDK", "apk update info:\n version name:" + newVerName + ";" + "force update:" + forceUpdate + ";download url: " + downloadUrl);
			// The format string gets the server's version name first and the installed version
			// name second.
			final ConfirmDialog dialog = new ConfirmDialog(activity, String.format(ResourceUtils.getString(activity, "R.string.x_check_update"), newVerName, verName));
			dialog.setListener(new IConfirmListener() {
				@Override
				public void onConfirm() {
					try {
						GUtils.openBrowser(activity, downloadUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {
					Log.d("XSDK", "check update dialog canceled.");
					// Only cancelling resumes a deferred login; confirming opens the browser and
					// leaves loginAfterInited set.
					if (loginAfterInited) {
						loginAfterInited = false;
						login(loginListener);
					}
				}
			});
			// Passes the negation of forceUpdate as both show arguments, so a forced update shows
			// the dialog differently from an optional one.
			dialog.show(!forceUpdate, !forceUpdate);
		} catch (Exception e) {
			Log.e("XSDK", "check update failed with exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public void showFloatView() {
		// context is null until init has run.
		if (context == null) {
			Log.e("XSDK", "showFloatView failed. context is null");
			return;
		}
		// Skipped until someone is logged in; loginSucCallBack calls this again after it stores
		// the user.
		if (DataManager.getInstance().getCurrLoginedUser() == null) {
			Log.w("XSDK", "floatview will be showed after login");
			return;
		}
		Log.d("XSDK", "now to show float view...");
		startFloatViewService(context);
	}

	private void startFloatViewService(Activity activity) {
		try {
			FloatWindowService.getInstance().showFloatView(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideFloatView() {
		FloatWindowService.getInstance().hideFloatView();
	}

	/**
	 * A null listener only shows a toast, because there is nothing to call back. Other null
	 * arguments report INIT_FAILED, a missing properties resource reports NOTFOUND_IO_EXP, and no
	 * network reports INIT_FAILED.
	 */
	public void init(Activity activity, XConfig gameCfg, ISDKListener listener, ILogoutListener logoutListener) {
		if (listener == null) {
			Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.x_init_param_error"), Toast.LENGTH_SHORT).show();
			Log.e("XSDK", "init failed. listener can not be null");
			return;
		}
		if (activity == null || gameCfg == null || logoutListener == null) {
			Log.e("XSDK", "init failed. every param can not be null");
			listener.onFailed(StateCode.InitStateCode.INIT_FAILED);
			return;
		}
		// 从配置文件中读取参数
		Properties properties;
		try {
			properties = ResourceUtils.getProperties(activity, "R.raw.x_params");
		} catch (Exception e) {
			Log.e("XSDK", "init:", e);
			listener.onFailed(StateCode.InitStateCode.NOTFOUND_IO_EXP);
			return;
		}
		// Built before the network check, so sdkConfig and the stored listeners stay set even when
		// init later stops for lack of network.
		sdkConfig = new SdkConfig(gameCfg, properties);

		this.initListener = listener;
		this.logoutListener = logoutListener;
		this.context = activity;
		try {
			// 从meta中获取sub channel id。
			parseSubChannelID(context);
			Log.d("XSDK", "curr sub channel id:" + subChannelID);
			if (!GUtils.isNetworkAvailable(activity)) {
				Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.x_no_network"), Toast.LENGTH_SHORT).show();
				listener.onFailed(StateCode.InitStateCode.INIT_FAILED);
				return;
			}

			// Either outcome continues to doInit; a denial only adds a tip toast, so start-up does
			// not depend on the permission.
			GlobalRequestFactory.getInstance().requestPermission(activity, 100002, new GlobalRequestFactory.IRequestResultListener() {
				@Override
				public void onSuccess(int requestCode) {
					Log.d("XSDK", "read phone permission request success");
					doInit();
					
				}

				@Override
				public void onFailed() {
					Log.d("XSDK", "read phone request failed");
					Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.x_pm_store_tip"), Toast.LENGTH_SHORT).show();
					doInit();
				}
			}, "android.permission.READ_PHONE_STATE");
		} catch (Exception e) {
			Log.e("XSDK", "init", e);
			listener.onFailed(StateCode.InitStateCode.INIT_EXCEPTION);
			return;
		}

	}

	/**
	 * The initing guard drops a second start-up while one is running. LoginManager results are
	 * moved onto the UI thread through context before any listener is called.
	 */
	private void doInit() {
		if (initing) {
			Log.d("XSDK", "sdk is now is initing. please don't init again.");
			return;
		}
		initing = true;
		initFailed = false;
		LoginManager.getInstance().init(context, new ISDKListener() {
			@Override
			public void onFailed(final int ret) {
				Log.e("XSDK", "xsdk init failed. code:" + ret);
				initing = false;
				initFailed = true;
				context.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						if (initListener != null) {
							initListener.onFailed(ret);
						}
						// A login deferred during start-up is failed with SDK_INIT_FAIL, using the
						// listener that login stored before it deferred.
						if (loginAfterInited) {
							loginAfterInited = false;
							loginListener.onFailed(StateCode.LoginStateCode.SDK_INIT_FAIL, "sdk init failed");
						}						
					}
				});
			}

			@Override
			public void onSuccess() {
				initing = false;
				initFailed = false;
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Log.d("XSDK", "init sdk suc");
							if (initListener != null) {
								initListener.onSuccess();
							}
							// The update check runs only after a successful start-up; while the
							// dialog is up, a deferred login waits for its cancel button.
							if (isNeedUpdate(context)) {
								showUpdateDialog(context);
							} else {
								if (loginAfterInited) {
									loginAfterInited = false;
									login(loginListener);
								}
							}
						} catch (Exception e) {
							// An exception from the update check or the dialog is reported as an
							// init failure, and it also fails any deferred login.
							if (initListener != null) {
								initListener.onFailed(StateCode.InitStateCode.INIT_FAILED);
							}
							if (loginAfterInited) {
								loginAfterInited = false;
								loginListener.onFailed(StateCode.LoginStateCode.SDK_INIT_FAIL, "sdk init failed");
							}
							e.printStackTrace();
						}
					}

				});

			}
		});
	}

	/**
	 * Checks the network and stores the listener before the start-up checks, so a deferred or
	 * retried login later reports to this listener.
	 */
	public void login(final ISDKLoginListener listener) {
		if (!GUtils.isNetworkAvailable(context)) {
			listener.onFailed(StateCode.LoginStateCode.NO_NETWORK, ResourceUtils.getString(context, "R.string.x_no_network"));
			Toast.makeText(context, ResourceUtils.getString(context, "R.string.x_no_network"), Toast.LENGTH_SHORT).show();
			return;
		}
		this.loginListener = listener;
		if (initing) {
			Log.d("XSDK", "sdk now is initing. login will be called after inited.");
			loginAfterInited = true;
			return;
		}
		// A failed start-up is retried here, and the login runs again from doInit's success path.
		if (initFailed) {
			Log.e("XSDK", "sdk init fail. try again...login will be called after inited");
			loginAfterInited = true;
			doInit();
			return;
		}
		// A second call within 1000 ms of the first is ignored, for example a tap at 400 ms. At
		// 1200 ms it goes ahead even if operating was never cleared.
		if (operating && System.currentTimeMillis() - lastOperatingTime <= 1000) {
			Log.w("XSDK", "login is operating. please don't do it again.");
			return;
		}
		operating = true;
		lastOperatingTime = System.currentTimeMillis();
		// A saved user lets the login go ahead with its stored id and token, without showing a
		// login screen.
		final SimpleUser lastUser = DataManager.getInstance().getLastLoginedUser(context);
		if (lastUser != null) {
			// 快速登陆
			LoginManager.getInstance().loginWithToken(lastUser.getId(), lastUser.getToken(), new ILoginListener() {
				@Override
				public void onSuccess(final String userId, final String userName, final String token, final long tokenInvalidTimeSecs) {
					ResourceUtils.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							try {
								// loginSucCallBack clears operating and reports success before the
								// real-name check below runs.
								loginSucCallBack(userId, lastUser.getTypeName(), userName, lastUser.getPassword(), token, tokenInvalidTimeSecs);
								// Success is reported first. After that, an unauthenticated user
								// is sent to BindPhoneActivity when real-name is forced on login.
								if (!getInstance().isRealnameAuth() && getInstance().getSdkConfig().isRealNameForceOnLogin()) {
									Intent intent = new Intent(getInstance().getActivity(), BindPhoneActivity.class);
									intent.putExtra("fromAutoLogin", true);
									getInstance().getActivity().startActivity(intent);
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Code 5 is used both here and for the auto-login failure below.
								listener.onFailed(5, ResourceUtils.getString(context, "R.string.x_login_error"));
							}
						}
					});
				}

				@Override
				public void onFailed(final int ret, final String msg) {
					Log.d("XSDK", "xsdk auto login failed. code:" + ret + ";msg:" + msg);
					ResourceUtils.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							// This path does not clear operating; the one-second window in the
							// guard is what lets the next login proceed.
							listener.onFailed(5, ResourceUtils.getString(context, "R.string.x_auto_login_failed"));
							ResourceUtils.showTip(getInstance().getActivity(), "R.string.x_auto_login_failed");
						}
					});

				}
			});
		} else {
			// 跳转到正式登陆页面
			Intent intent = new Intent(context, BindPhoneActivity.class);
			intent.putExtra("fromSilentLogin", true);
			context.startActivity(intent);
		}
	}

	public void setLoginSucCallBackByRegister() {
		this.isLoginByRegister = true;
	}

	/**
	 * Reads and clears the flag: the first call after setLoginSucCallBackByRegister returns true,
	 * and the next returns false.
	 */
	public boolean isLoginByRegister() {
		boolean loginByRegister = this.isLoginByRegister;
		this.isLoginByRegister = false;
		return loginByRegister;
	}

	/**
	 * The result is only logged; callers get no success or failure signal.
	 */
	public void reqSmsCode(String phoneNumber) {
		LoginManager.getInstance().sendSMS(phoneNumber, new ISDKListener() {
			@Override
			public void onSuccess() {
				Log.d("XSDK", "sendSms success");
			}

			@Override
			public void onFailed(int ret) {
				Log.e("XSDK", "sendSms failed");
			}
		});
	}

	/**
	 * Stores the user as current and adds them to the saved list, so the next login can reuse the
	 * token. It then schedules the token refresh. UI work and listener calls go onto the UI
	 * thread.
	 */
	public void loginSucCallBack(final String userId, final String typeName, final String userName, final String password, final String token,
			long tokenInvalidTimeSecs) {
		operating = false;
		autoLogin = true;
		DataManager.getInstance().setCurrLoginedUser(userId, typeName, userName, password, token);
		DataManager.getInstance().addLoginedUser(context, userId, typeName, userName, password, token, true);
		// Schedules the token refresh using the access token and its lifetime in seconds from this login.
		TokenRefresher.addRefreshTask(userId, token, tokenInvalidTimeSecs);
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loginListener != null) {
					loginListener.onSuccess(userId, userName, token);
				}
				showFloatView();
				if(getInstance().getSdkConfig().isRealNameCheckEnabled()){
					// The real-name rule starts with whatever age was last set, which is 0 after
					// logout.
					URNRule.getInstance().startRule(realnameAge);
				}
			}
		});

	}

	/**
	 * Clears operating and turns autoLogin off before reporting on the UI thread.
	 */
	public void loginFailCallBack(final int code, final String msg) {
		operating = false;
		autoLogin = false;
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loginListener != null) {
					loginListener.onFailed(code, msg);
				}
			}
		});
	}

	public void switchAccount() {
		autoLogin = false;
		// Dropping the listener means later login callbacks find it null and notify no one until
		// login is called again.
		loginListener = null;
		hideFloatView();
		Intent intent = new Intent(getInstance().getActivity(), UserCenterActivity.class);
		intent.putExtra("title", ResourceUtils.getString(getActivity(), "R.string.x_login_des"));
		intent.putExtra("url", Constants.getURL("/m_login_android_outside.html"));
		intent.putExtra("fromSwitchAccount", true);
		getInstance().getActivity().startActivity(intent);
	}

	/**
	 * Resets the real-name state and current user before the game's logout listener runs, so the
	 * listener sees a logged-out SDK.
	 */
	public void logout() {
		autoLogin = false;
		realnameAuth = false;
		realnameAge = 0;
		URNRule.getInstance().onGamePause();
		DataManager.getInstance().setCurrLoginedUser(null);
		hideFloatView();
		if (logoutListener != null) {
			logoutListener.onLogout();
		}
	}

	/**
	 * Notifies the game without clearing any session state, unlike logout.
	 */
	public void callLogoutListener() {
		if (logoutListener != null) {
			logoutListener.onLogout();
		}
	}

	public void destroy() {
		try {
			hideFloatView();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void exit(final Activity activity, final ISDKExitListener listener) {
		// The dialog style is looked up by resource name at call time.
		int style = ResourceUtils.getResourceID(activity, "R.style.X_AlertDialog_Exit");
		new ExitDialog(activity, style).setExitListener(listener);
	}

	/**
	 * A null listener or no network returns without any callback. A missing login shows a tip and
	 * starts login with the listener stored by the last login call. An empty product id reports
	 * failure code 1.
	 */
	public void pay(Activity activity, PayOrder order, ISDKPayListener listener) {
		if (listener == null) {
			Log.e("XSDK", "ISDKPayListener can not be null");
			return;
		}
		if (!GUtils.isNetworkAvailable(activity)) {
			Toast.makeText(activity, ResourceUtils.getString(activity, "R.string.x_no_network"), Toast.LENGTH_SHORT).show();
			return;
		}
		SimpleUser currUser = DataManager.getInstance().getCurrLoginedUser();
		if (currUser == null) {
			ResourceUtils.showTip(activity, "R.string.x_pay_login_tip");
			login(loginListener);
			return;
		}
		if (TextUtils.isEmpty(order.getProductID())) {
			Log.e("XSDK", "productID can not be empty. please fix it");
			if (listener != null) {
				listener.onFailed(1);
			}
			return;
		}

		// Uses the same guard as login, so a payment within a second of a login start is dropped.
		if (operating && (System.currentTimeMillis() - lastOperatingTime) <= 1000) {
			Log.w("XSDK", "login is operating. please don't do it again.");
			return;
		}
		lastOperatingTime = System.currentTimeMillis();
		operating = true;
		payListener = listener;
		
		// Every payment goes through the GOOGLE platform type.
		PayManager.getInstance().pay(activity, order, payListener,PayPlatformType.GOOGLE);
	}

	public void paySucCallback(final String orderInfo) {
		operating = false;
		SdkManager.getInstance().hideProgress();
		if (payListener != null) {
			payListener.onSuccess(orderInfo);
		}
		// Cleared after one callback, so a repeated result from the payment flow is not delivered
		// twice.
		payListener = null;
	}

	public void payFailCallback(final int ret) {
		operating = false;
		SdkManager.getInstance().hideProgress();
		if (payListener != null) {
			payListener.onFailed(ret);
		}
		payListener = null;
	}

	public boolean isUserLogined() {
		return DataManager.getInstance().getCurrLoginedUser() != null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to both the pay plugin and the channel manager; each decides
		// by requestCode whether it applies.
		PayPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
		ChannelManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onResume() {
		PayManager.getInstance().onResume();
		// Resumes the real-name rule along with the game; onPause pauses it.
		URNRule.getInstance().onGameResume();
	}

	public void onApplicationCreate(Application application) {
		// Kept for getApplication; this runs from the Application and does not depend on init.
		this.application = application;
		// 初始化oaid
		MSAHelper.getInstance().initInApplication(application);		
		// 初始化log
		Log.init(application);
		// 初始化http
		HttpClient.getInstance().init();
		
	}

	public void onApplicationTerminate() {
		Log.destroy();
		HttpClient.getInstance().destroy();
		GlobalTimer.getInstance().destroy();

	}

	public void onPause() {
		URNRule.getInstance().onGamePause();
	}

	public void onRealNameFailed() {
		Log.d("XSDK", "onRealNameFailed. in xsdk.");
		if (realNameListener != null) {
			realNameListener.onFailed();
		}
	}

	/**
	 * Only forwards the age with true; it does not set realnameAuth or realnameAge itself.
	 */
	public void onRealNameSuccess(int age) {
		Log.d("XSDK", "onRealNameSuccess. in xsdk.age:" + age);
		if (realNameListener != null) {
			realNameListener.onSuccess(true, age);
		}
	}

	public void setSubChannelID(int subChannelID) {
		this.subChannelID = subChannelID;
	}

	public Application getApplication() {
		return application;
	}
	
	public Activity getActivity() {
		// The activity passed to init; it is returned typed as Activity here and as Context below.
		return context;
	}

	public Context getContext() {
		return context;
	}

	public void submitGameData(Activity activity, GameUserData gameUserData, ISDKListener listener){
		LoginManager.getInstance().submitGameData(activity, gameUserData, listener);
	}
	
	/**
	 * Runs on the init activity's UI thread and shows a login tip instead when nobody is logged
	 * in.
	 */
	public void showUserCenterView() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SimpleUser currUser = DataManager.getInstance().getCurrLoginedUser();
				if (currUser == null) {
					ResourceUtils.showTip(context, "R.string.x_need_login");
					return;
				}
				String baseUrl = Constants.getURL("/m_bind_android_outside.html");
				String gameID = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
				String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();

				String uid = currUser.getId();
				String token = currUser.getToken();
				
				// Parameters are appended without URL encoding. For example, with game id G, uid
				// U, token T and key K, the result is
				// baseUrl?gameId=G&uid=U&token=T&appKey=K&fromPlatform=1.
				String userCenterUrl = baseUrl + "?gameId="+gameID+"&uid="+uid+"&token="+token+"&appKey="+appKey+"&fromPlatform=1";
				
				// the query carries the token and app key, so only the base url is logged
				Log.d("XSDK", "user center url:" + baseUrl);
				String title = ResourceUtils.getString(context, "R.string.x_usercenter");
				Intent intent = new Intent(getInstance().getActivity(), UserCenterActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("url", userCenterUrl);
				getInstance().getActivity().startActivity(intent);
			}
		});

	}

	public boolean isCan_touch() {
		return canTouch && !HttpClient.getInstance().isWaiting();
	}

	public void setCan_touch(boolean canTouch) {
		this.canTouch = canTouch;
	}

	public boolean isLandscape() {
		// Needs sdkConfig, so it can only be called after init.
		return sdkConfig.getGameCfg().isLandscape();
	}

	public void setOperating(boolean operating) {
		this.operating = operating;
	}

	/**
	 * Any existing dialog is dismissed and replaced, so only one progress dialog is tracked at a
	 * time. withMask picks the masked style by resource name.
	 */
	public void showProgress(Context context, boolean withMask) {
		try {
			if (progressDialog != null) {
				hideProgress();
				progressDialog = null;
			}
			if (withMask) {
				progressDialog = new SimpleProgressDialog(context, ResourceUtils.getResourceID(context, "R.style.x_dialog_with_mask"));
			} else {
				progressDialog = new SimpleProgressDialog(context);
			}
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideProgress() {
		try {
			// Dismisses only a dialog that is showing; the field keeps the reference until the
			// next showProgress replaces it.
			if (progressDialog != null && progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SdkConfig getSdkConfig() {
		return sdkConfig;
	}

}
