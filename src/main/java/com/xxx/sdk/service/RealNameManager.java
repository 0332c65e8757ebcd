/*
 * Reports a user's online session to the server and reads back play-time and payment totals.
 * onlineQuery, onlineStart and onlineStop each sign gameAppId, userID and time with the app key.
 * Each posts to its own endpoint on a worker thread and passes the parsed data object to the
 * listener. Code 0 with a data object leads to onSuccess. Any other code, a transport failure or a
 * parse exception calls onFailed. A null listener means results are dropped. The three methods
 * differ only in endpoint path and log text.
 */
package com.xxx.sdk.service;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.http.IHttpClientListener;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.data.OnlineInfo;
import com.xxx.sdk.listener.IOnlineResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealNameManager {
	private static RealNameManager instance = null;

	/**
	 * Created lazily without locking.
	 */
	public static RealNameManager getInstance() {
		if (null == instance) {
			instance = new RealNameManager();
		}
		return instance;
	}

	public void onlineQuery(String userId, final IOnlineResultListener listener) {
		String gameAppId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
		String gameAppKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();

		// A millisecond timestamp that is part of the signed fields.
		String time = System.currentTimeMillis() + "";

		final Map<String, String> params = new HashMap<String, String>();

		params.put("gameAppId", gameAppId);
		params.put("userID", userId);
		params.put("time", time);

		// The signature covers gameAppId, userID and time; sign is put in afterwards, so it is not
		// part of its own input.
		String sign = GUtils.md5Sign(params, gameAppKey);
		params.put("sign", sign);

		GUtils.runInThread(new Runnable() {

			@Override
			public void run() {

				HttpClient.getInstance().post(Constants.getURL("/user/onlineQuery"), params, new IHttpClientListener() {

					@Override
					public void onSuccess(String data) {

						try {
							Log.d("XSDK", "onlineQuery result json:" + data);
							JSONObject json = new JSONObject(data);
							// getInt throws when code is missing, which lands in the catch and
							// reports onFailed.
							int code = json.getInt("code");
							if (code == 0) {

								// getJSONObject throws when data is absent, which also ends in
								// onFailed.
								JSONObject dataJson = json.getJSONObject("data");

								if (listener != null) {
									listener.onSuccess(parseOnlineResult(dataJson));
								}
							} else {
								if (listener != null) {
									listener.onFailed();
								}
							}
						} catch (Exception e) {
							Log.e("XSDK", "onlineQuery:", e);
							if (listener != null) {
								listener.onFailed();
							}
						}
					}

					@Override
					public void onFail() {
						if (listener != null) {
							listener.onFailed();
						}
					}
				});

			}
		});
	}

	/**
	 * Sends the same three signed fields as onlineQuery, to the session-start endpoint.
	 */
	public void onlineStart(String userId, final IOnlineResultListener listener) {

		String gameAppId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
		String gameAppKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();

		String time = System.currentTimeMillis() + "";

		final Map<String, String> params = new HashMap<String, String>();

		params.put("gameAppId", gameAppId);
		params.put("userID", userId);
		params.put("time", time);

		String sign = GUtils.md5Sign(params, gameAppKey);
		params.put("sign", sign);

		GUtils.runInThread(new Runnable() {

			@Override
			public void run() {

				HttpClient.getInstance().post(Constants.getURL("/user/onlineStart"), params, new IHttpClientListener() {

					@Override
					public void onSuccess(String data) {

						try {
						    Log.d("XSDK", "onlineStart result json:" + data);
							JSONObject json = new JSONObject(data);
							int code = json.getInt("code");
							if (code == 0) {

								// The result is whatever parseOnlineResult returns, including null
								// when userId is missing.
								JSONObject dataJson = json.getJSONObject("data");

								if (listener != null) {
									listener.onSuccess(parseOnlineResult(dataJson));
								}
							} else {

								if (listener != null) {
									listener.onFailed();
								}
							}
						} catch (Exception e) {
							Log.e("XSDK", "onlineStart:", e);

							if (listener != null) {
								listener.onFailed();
							}

						}

					}

					@Override
					public void onFail() {
						if (listener != null) {
							listener.onFailed();
						}
					}
				});

			}
		});
	}

	/**
	 * Sends the same three signed fields as onlineQuery, to the session-stop endpoint.
	 */
	public void onlineStop(String userId, final IOnlineResultListener listener) {

		String gameAppId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();
		String gameAppKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();

		String time = System.currentTimeMillis() + "";

		final Map<String, String> params = new HashMap<String, String>();

		params.put("gameAppId", gameAppId);
		params.put("userID", userId);
		params.put("time", time);

		String sign = GUtils.md5Sign(params, gameAppKey);
		params.put("sign", sign);

		GUtils.runInThread(new Runnable() {

			@Override
			public void run() {

				HttpClient.getInstance().post(Constants.getURL("/user/onlineStop"), params, new IHttpClientListener() {

					@Override
					public void onSuccess(String data) {

						try {
							Log.d("XSDK", "onlineStop result json:" + data);
							JSONObject json = new JSONObject(data);
							// Any code other than 0 is reported as a plain onFailed, and the code
							// value is not passed on.
							int code = json.getInt("code");
							if (code == 0) {

								JSONObject dataJson = json.getJSONObject("data");

								if (listener != null) {
									listener.onSuccess(parseOnlineResult(dataJson));
								}
							} else {

								if (listener != null) {
									listener.onFailed();
								}
							}
						} catch (Exception e) {
							Log.e("XSDK", "onlineStop:", e);

							if (listener != null) {
								listener.onFailed();
							}

						}

					}

					@Override
					public void onFail() {
						if (listener != null) {
							listener.onFailed();
						}
					}
				});

			}
		});
	}

	/**
	 * userId is required: if it is missing, getString throws and this returns null, which the
	 * callers above pass to onSuccess. The remaining fields default to 0 through optInt, so a
	 * response without isNight yields isNight 0.
	 */
	public static OnlineInfo parseOnlineResult(JSONObject json) {

		try {
			OnlineInfo result = new OnlineInfo();
			result.setUserID(json.getString("userId"));
			result.setDayTotalTime(json.optInt("dayTotalTime", 0));
			result.setDayTotalPay(json.optInt("dayTotalPay", 0));
			result.setMonthTotalPay(json.optInt("monthTotalPay", 0));
			result.setIsNight(json.optInt("isNight", 0));
			result.setIsHoliday(json.optInt("isHoliday", 0));

			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

}
