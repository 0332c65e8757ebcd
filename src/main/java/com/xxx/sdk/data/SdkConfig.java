/*
 * Holds SDK settings gathered from three places: local properties through the constructor, server
 * init JSON through fromServerJson, and version JSON through parseVersionInfo. Each of these calls
 * overwrites only its own fields, so the object can be built first and filled as responses arrive.
 * initFail judges whether the local part is usable. toPayJSON packs the app credentials together
 * with the payment settings into one JSON object.
 */
package com.xxx.sdk.data;

import android.text.TextUtils;
import android.util.Log;

import com.xxx.sdk.XConfig;

import java.util.Properties;

import org.json.JSONObject;

public class SdkConfig {
	private String baseUrl;

	private String qq;
	private String findpwdCfg;//网站;电话;qq
	private String exitUrl;
	private String exitImgUrl;//退出弹窗图片
	private String smsKey;
	private String smsSecret;

	// 检查更新部分
	private boolean checkUpdate = false;
	private int versionCode;
	private String versionName;
	private String downloadUrl;
	private boolean forceUpdate;

	private String weixinParterID; // 商户ID
	private String weixinApiKey; // 密钥
	private String weixinAppID;
	private String weixinReferUrl;
	private boolean wxH5;

	private boolean alipayTestMode;
	private boolean unionTestMode;

	private boolean payWithPlugin;

	// sdk各种支付开关状态
	private boolean weixinPayOpenState;
	private boolean alipayPayOpenState;
	private boolean unionPayOpenState;
	private boolean xcoinOpenState;
	private boolean googlePayOpenState;

	private String xcoinName;
	private int xcoinRatio;// 1元对应xcoin个数
	
	/**
	 * Comes from the constructor and may be null. initFail checks it, while toPayJSON reads it
	 * without a check.
	 */
	private XConfig gameCfg;

	private int payPluginVersion=0;

	private boolean realNameCheckEnabled;// 实名认证
	private boolean realNameForceOnLogin;// 实名认证
	private boolean realNameForceOnPay;// 实名认证

	private String initChannels;
	
	private String googleWebClientId;

	/**
	 * prop must be non-null. Integer.valueOf throws NumberFormatException when PAY_PLUGIN_VERSION
	 * is missing or not a whole number, so construction fails rather than falling back to the 0
	 * initializer.
	 */
	public SdkConfig(XConfig gameCfg, Properties prop){
		this.baseUrl = prop.getProperty("BASE_URL");
		this.gameCfg = gameCfg;
		this.payPluginVersion =   Integer.valueOf(prop.getProperty("PAY_PLUGIN_VERSION"));

		this.googleWebClientId = prop.getProperty("DEFAULT_WEB_CLIENT_ID");
	}
	
	/**
	 * On null, logs and returns this with every server field unchanged. Otherwise every field set
	 * below is overwritten, and absent keys get the optString, optBoolean and optInt defaults or
	 * the defaults passed here. Returns this for chaining.
	 */
	public SdkConfig fromServerJson(JSONObject json) {
		if(json == null){
			Log.e("XSDK", "init params is null.");
			return this;
		}
		String webSite = json.optString("website");
		String phoneNum = json.optString("phoneNum");
		qq = json.optString("qq");

		// Joined in website, phone, QQ order; for example W, P and Q give "W;P;Q".
		findpwdCfg = webSite + ";" + phoneNum + ";" + qq;
		smsKey = json.optString("smsKey");
		smsSecret = json.optString("smsSecret");
		
		weixinAppID = json.optString("weixinAppID");
		weixinParterID = json.optString("weixinParterID");
		weixinApiKey = json.optString("weixinApiKey");
		weixinReferUrl = json.optString("weixinReferUrl");
		wxH5 = json.optBoolean("weixinH5", false);

		alipayTestMode = json.optBoolean("alipayTestMode");
		unionTestMode = json.optBoolean("unionTestMode");

		exitImgUrl = json.optString("exitImgUrl");
		exitUrl = json.optString("exitUrl");
		
		payWithPlugin = json.optBoolean("payWithPlugin", false);
				
		// A switch is open only when the value reads as the string "1". A JSON number 1 also
		// converts to "1", while true or 2 give false.
		weixinPayOpenState = "1".equals(json.optString("weixinPayOpenState"));
		alipayPayOpenState = "1".equals(json.optString("alipayPayOpenState"));
		unionPayOpenState = "1".equals(json.optString("unionPayOpenState"));		
		xcoinOpenState = "1".equals(json.optString("xcoinOpenState"));
		googlePayOpenState = "1".equals(json.optString("googlePayOpenState"));

		// Absent keys leave the real-name check on and forced at payment, but not forced at login.
		realNameCheckEnabled = json.optBoolean("realNameCheckEnabled", true);
		realNameForceOnLogin = json.optBoolean("realNameForceOnLogin", false);
		realNameForceOnPay = json.optBoolean("realNameForceOnPay", true);

		xcoinName = json.optString("xcoinName", "X币");
		// Defaults to 1, so one yuan maps to one coin when the server sends no ratio.
		xcoinRatio = json.optInt("xcoinRatio", 1);		
		
		this.initChannels = json.optString("initChannels");

		return this;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getExitImgUrl() {
		return exitImgUrl;
	}

	public String getExitUrl() {
		return exitUrl;
	}

	public String getFindpwdCfg() {
		return findpwdCfg;
	}

	public XConfig getGameCfg() {
		return gameCfg;
	}

	public String getGoogleWebClientId() {
		return googleWebClientId;
	}

	public String getInitChannels() {
		return initChannels;
	}

	public int getPayPluginVersion() {
		return payPluginVersion;
	}

	public String getQQ() {
		return qq;
	}

	public String getSmsKey() {
		return smsKey;
	}

	public String getSmsSecret() {
		return smsSecret;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getWeixinApiKey() {
		return weixinApiKey;
	}

	public String getWeixinAppID() {
		return weixinAppID;
	}

	public String getWeixinParterID() {
		return weixinParterID;
	}

	public String getWeixinReferUrl() {
		return weixinReferUrl;
	}

	public String getXcoinName() {
		return xcoinName;
	}
	
	/**
	 * True when the base URL is null or empty, or when gameCfg is missing or reports its own
	 * failure. The short-circuit keeps gameCfg.initFail() from running on null.
	 */
	public boolean initFail(){
		return TextUtils.isEmpty(baseUrl) 
				|| gameCfg == null
				|| gameCfg.initFail();
	}

	public boolean isAlipayPayOpenState() {
		return alipayPayOpenState;
	}

	public boolean isAlipayTestMode() {
		return alipayTestMode;
	}

	public boolean isCheckUpdate() {
		return checkUpdate;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public boolean isGooglePayOpenState() {
		return googlePayOpenState;
	}

	public boolean isPayWithPlugin() {
		return payWithPlugin;
	}

	public boolean isRealNameCheckEnabled() {
		return realNameCheckEnabled;
	}

	public boolean isRealNameForceOnLogin() {
		return realNameForceOnLogin;
	}

	public boolean isRealNameForceOnPay() {
		return realNameForceOnPay;
	}

	public boolean isUnionPayOpenState() {
		return unionPayOpenState;
	}

	public boolean isUnionTestMode() {
		return unionTestMode;
	}

	public boolean isWeixinPayOpenState() {
		return weixinPayOpenState;
	}

	public boolean isWxH5() {
		return wxH5;
	}

	public boolean isXcoinOpenState() {
		return xcoinOpenState;
	}

	/**
	 * Unlike fromServerJson, this needs a non-null json. checkUpdate and forceUpdate are true when
	 * optInt gives 1. Until this runs, the update fields keep their defaults (false, 0, null).
	 */
	public void parseVersionInfo(final JSONObject json) {
		checkUpdate = json.optInt("checkUpdate") == 1;
		versionCode = json.optInt("versionCode", 0);
		versionName = json.optString("versionName");
		downloadUrl = json.optString("downloadUrl");
		forceUpdate = json.optInt("forceUpdate") == 1;
	}

	public void setWeixinReferUrl(String weixinReferUrl) {
		this.weixinReferUrl = weixinReferUrl;
	}
	
	/**
	 * Several keys differ from the field names, such as isAliSandbox for alipayTestMode and
	 * contractQQ for qq, and put leaves out null strings. If gameCfg is null, the first put throws
	 * inside the try, the exception is printed and an empty object is returned.
	 */
	public JSONObject toPayJSON(){
		JSONObject params = new JSONObject();
		try {
			params.put("appID", gameCfg.getAppId());
			params.put("appKey", gameCfg.getAppKey());

			params.put("isAliSandbox", alipayTestMode);				
			params.put("isUnionTestMode", unionTestMode);

			params.put("wxAppID", weixinAppID);
			params.put("wxParterID", weixinParterID);
			params.put("wxApiKey", weixinApiKey);

			params.put("contractQQ", qq);
			params.put("wxReferUrl", weixinReferUrl);
			params.put("wxH5", wxH5);

			params.put("weixinPayOpenState", weixinPayOpenState);
			params.put("alipayPayOpenState", alipayPayOpenState);
			params.put("unionPayOpenState", unionPayOpenState);
			params.put("xcoinOpenState", xcoinOpenState);
			params.put("googlePayOpenState", googlePayOpenState);
				
			params.put("xcoinName", xcoinName);
			params.put("xcoinRatio", xcoinRatio);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
	
}
