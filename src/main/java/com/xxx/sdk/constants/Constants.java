/*
 * Holds shared constants: relative paths of server endpoints and web pages, local storage keys,
 * payment plugin names and pay source codes. getURL is the only logic here. It turns a relative
 * path into a full address, using the base URL from SdkManager.getInstance().getSdkConfig().
 */
package com.xxx.sdk.constants;

import com.xxx.sdk.service.SdkManager;

public class Constants {

	public static String getURL(String method) {
		return SdkManager.getInstance().getSdkConfig().getBaseUrl() + method;
	}

	public static final String TAG = "XSDK";
	
	/**
	 * Endpoint and page paths all start with a slash and name no host, so they need getURL, or an
	 * equal join, to form a full address.
	 */
	public static final String FUC_INIT = "/user/init";
	
	public static final String FUC_LOGIN = "/user/login";
	
	public static final String FUC_LOGIN_PHONE = "/user/loginWithPhoneCode";
	
	
	public static final String FUC_LOGIN_URL = "/m_login_android.html";  //SDK登陆界面地址
	public static final String FUC_LOGIN_URL_2 = "/m_login_android_outside.html";   //SDK登陆界面地址
	
	public static final String FUC_LOGIN_TOKEN = "/user/tokenLogin/enc";
	
	public static final String FUC_REGISTER = "/user/register";
	
	public static final String FUC_REGISTERONEKEY = "/user/registeronekey";
	
	public static final String FUC_USER_CENTER = "/m_usercenter.html";  //用户中心地址
	public static final String FUC_USER_CENTER_2 = "/m_bind_android_outside.html";   //绑定界面地址
	
	public static final String FUC_SMS = "/user/sms";
	
	public static final String FUC_SUBMIT = "/user/submit";
	
	public static final String FUC_GET_ORDER = "/order/create";
	
	public static final String FUC_REFRESH_TOKEN = "/user/refreshToken";

	public static final String FUC_ONLINE_START = "/user/onlineStart";

	public static final String FUC_ONLINE_STOP = "/user/onlineStop";
	
	public static final String FUC_ONLINE_QUERY = "/user/onlineQuery";
	
	public static final String FUC_REALNAME_AUTH = "/user/real";
	
	public static final String FUC_UPDATE_DEVICE = "/user/updateDevice";
	
	public static final String FUC_GIFT_CENTER = "/m_gift.html"; //礼包中心
	

	// 获取绑定校验码接口  获取手机验证码
	public static final String FUN_BINDPHONE = "/user/bind";

	// 校验验证码接口
	public static final String FUN_VERIFY = "/user/check";

	// 忘记密码接口
	public static final String FUN_FORGET_PWD = "/user/forget";

	/**
	 * 本地用户信息key
	 */
	public static final String SKEY_USER = "plocal_users";

	/**
	 * 快速登录用户名
	 */
	public static final String SKEY_FAST_USERNAME = "plocal_f_username";

	/**
	 * 快速登录密码
	 */
	public static final String SKEY_FAST_PASSWORD = "plocal_f_password";


	/**
	 * 支付完成回调路径
	 */
	public static final String PAY_CALL_BACK_GOOGLE = "/payCallback/google";//服务器通知地址

	public static final String CREATOR_PAY_ORDER_GOOGLE = "/order/createGooglePayOrder";//创建google支付订单
	/**
	 * 登录SDK验证
	 */
	public static final String FUN_LOGIN_SDK = "/user/sdkLogin";

	/**
	 * 绑定SDK帐号
	 */
	public static final String FUN_BIND_SDK = "/user/bindSDKAccount";

	public static final String PAY_PLUGIN_INSTALL_PATH = "/paytend_wx/pay_apk";

	/**
	 * Unlike the paths above, this and the package name below carry no leading slash.
	 */
	public static final String PAY_PLUGIN_APKNAME = "XSDKPayPlugin.apk";
	/**
	 * Both plugin activity class names below begin with this package name.
	 */
	public static final String PAY_PLUGIN_PNAME = "com.xxx.sdk";// 支付插件的包名

	/**
	 * WEB窗口 对话框
	 */
	public static final String PAY_PLUGIN_WEBACTIVITY = "com.xxx.sdk.plugin.activities.PayForWebActivity";
	/**
	 * 支付窗口activity
	 */
	public static final String PAY_PLUGIN_ACTIVITY = "com.xxx.sdk.plugin.activities.SimplePayActivity";


	/**
	 * 支付来源应用内 Application
	 */
	public static final int PAY_SOURCE_APP = 1;
	/**
	 * 支付来源应用内 WEB VIEW
	 */
	public static final int PAY_SOURCE_WEB = 2;
	
}
