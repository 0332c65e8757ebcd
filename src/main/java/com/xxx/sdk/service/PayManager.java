/*
 * Runs a purchase in two asynchronous steps. First a signed request goes to the order-creation
 * endpoint on a worker thread. When the server returns an order id and order info, a Google Play
 * Billing purchase follows, and its result goes to the caller's listener. A progress dialog is
 * shown when pay starts and hidden when order creation fails, when billing is not ready, or when
 * billing reports back. UI work is posted to SdkManager's current Activity. init must run before
 * pay, because reqOrderInfo reads the config it caches.
 */
package com.xxx.sdk.service;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.core.http.HttpClient;
import com.xxx.sdk.core.http.IHttpClientListener;
import com.xxx.sdk.core.utils.GUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.data.SdkConfig;
import com.xxx.sdk.listener.IPayCreateOrderListener;
import com.xxx.sdk.listener.ISDKPayListener;
import com.xxx.sdk.pay.GooglePlayBilling;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayManager {

	private static PayManager instance = null;

	/**
	 * Set only by init, which must run before pay because reqOrderInfo reads it.
	 */
	private SdkConfig config;

	public static PayManager getInstance() {
		if (null == instance) {
			instance = new PayManager();
		}
		return instance;
	}

	public void init() {

		config = SdkManager.getInstance().getSdkConfig();

		// Billing is initialized only when the config enables Google Pay; pay checks is_isInited
		// before using it.
		if (SdkManager.getInstance().getSdkConfig().isGooglePayOpenState()) {
			GooglePlayBilling.getInstance().init();
		}
		
	}

	public void onResume() {
		GooglePlayBilling.getInstance().onActivityResume();
	}

	/**
	 * Order creation always uses GOOGLE and orderType 1; payPlatformType appears only in the tip
	 * for the not-initialized case.
	 */
	public void pay(Activity activity, final PayOrder order, final ISDKPayListener payListener, PayPlatformType payPlatformType) {

		showProgress();

		// 获取订单
		reqOrderInfo(PayPlatformType.GOOGLE, 1, order, new IPayCreateOrderListener() {
			
			@Override
			public void onSuccess(String orderId, String orderInfo) {
				
				// If billing is ready, its own success or failure code is forwarded and the
				// progress dialog hidden. Otherwise the caller gets PAY_CHANNEL_NOT_INITED, and a
				// tip names the requested channel.
				if (GooglePlayBilling.getInstance().is_isInited()) {
					GooglePlayBilling.getInstance().pay(orderId, orderInfo, order, new ISDKPayListener() {

						@Override
						public void onSuccess(String orderId) {
							hideProgress();
							payListener.onSuccess(orderId);
						}

						@Override
						public void onFailed(int code) {
							hideProgress();
							payListener.onFailed(code);
						}

					});
				} else {
					hideProgress();
					payListener.onFailed(StateCode.PayStateCode.PAY_CHANNEL_NOT_INITED);
					showTips(StateCode.PayStateCode.PAY_CHANNEL_NOT_INITED, "channel type:" + String.valueOf(payPlatformType));
				}			
			}
			
			@Override
			public void onFailed() {
				// Failures from the order request arrive here: a transport error, a non-zero or
				// missing code, or malformed JSON.
				payListener.onFailed(StateCode.PayStateCode.PAY_CREATE_ORDER_FAILED);
				showTips(StateCode.PayStateCode.PAY_CREATE_ORDER_FAILED, "");
				hideProgress();
			}
		});		
	}


	/**
	 * Posted with runOnUiThread so it can be called from network callbacks as well as from the UI
	 * thread; this also applies to hideProgress.
	 */
	private void showProgress() {
		SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SdkManager.getInstance().showProgress(SdkManager.getInstance().getActivity(), true);
			}
		});
	}

	private void hideProgress() {
		SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SdkManager.getInstance().hideProgress();
			}
		});
	}

	/**
	 * Collects the order fields in insertion order, signs them with the app key through md5Sign,
	 * and posts them from a background thread. sign is added after signing, so it is not part of
	 * its own input.
	 */
	private void reqOrderInfo(PayPlatformType payPlatformType, int orderType, final PayOrder order, final IPayCreateOrderListener listener) {

		String gameAppId = config.getGameCfg().getAppId();

		String gameAppKey = config.getGameCfg().getAppKey();

		int payType = 0;

		// Only GOOGLE is mapped; any other type keeps payType 0.
		switch (payPlatformType) {
		case GOOGLE:
			payType = 8;
			break;
		}

		final Map<String, String> params = new LinkedHashMap<String, String>();
		// Needs a logged-in user, since the current user is dereferenced here and again for
		// accessToken.
		params.put("uid", DataManager.getInstance().getCurrLoginedUser().getId());
		params.put("payType", "" + payType);
		params.put("orderType", "" + orderType);
		params.put("price", "" + order.getPrice());
		params.put("gameAppId", gameAppId);
		params.put("productID", order.getProductID());
		params.put("productName", order.getProductName());
		params.put("productDesc", order.getProductDesc());
		params.put("roleID", order.getRoleID());
		params.put("roleName", order.getRoleName());
		params.put("roleLevel", order.getRoleLevel());
		params.put("serverID", order.getServerID());
		params.put("serverName", order.getServerName());
		params.put("vip", order.getVip());
		params.put("extra", order.getExtra());
		params.put("accessToken", DataManager.getInstance().getCurrLoginedUser().getToken());
		// A millisecond timestamp that is part of the signed data.
		params.put("time", System.currentTimeMillis() + "");
		params.put("notifyUrl", order.getPayNotifyUrl());
		params.put("subChannelID", "0");

		String sign = GUtils.md5Sign(params, gameAppKey);
		params.put("sign", sign);

		GUtils.runInThread(new Runnable() {

			@Override
			public void run() {

				HttpClient.getInstance().post(Constants.getURL("/order/create"), params, new IHttpClientListener() {

					@Override
					public void onSuccess(String data) {

						Log.d("XSDK", "get order result:" + data);
						try {
							JSONObject json = new JSONObject(data);

							// A missing code stays -1 and counts as failure. Only 0 succeeds, and
							// then orderId and orderInfo must both be present, or getString throws
							// into the catch.
							int code = -1;
							if (json.has("code")) {
								code = json.getInt("code");
							}

							if (code == 0) {
								String orderId = json.getString("orderId");
								String orderInfo = json.getString("orderInfo");

								listener.onSuccess(orderId, orderInfo);

							} else {
								Log.w("XSDK", "pay failed.<<get order failed.code:" + code);
								listener.onFailed();
							}
						} catch (Exception e) {

							// Malformed JSON ends in the same onFailed as a non-zero code.
							listener.onFailed();
							Log.e("XSDK", e.getMessage());
							e.printStackTrace();
						}

					}

					@Override
					public void onFail() {
						Log.w("XSDK", "get order failed.");
						listener.onFailed();
					}

				});

			}
		});
	}

	/**
	 * Maps a pay state code to a localized message and appends subMessage. A code that matches no
	 * branch shows only subMessage, which can be an empty toast when subMessage is "".
	 */
	public void showTips(final int code, final String subMessage) {
		SdkManager.getInstance().getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				String msg = "";

				if (code == StateCode.PayStateCode.PAY_FAILED) {
					msg = ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_pay_fail");
				} else if (code == StateCode.PayStateCode.PAY_CANCEL) {
					msg = ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_pay_cancel");
				} else if (code == 3) {
					msg = ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_pay_fail");
				} else if (code == StateCode.PayStateCode.PAY_CHANNEL_NOT_INITED) {
					msg = ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_pay_not_open");
				} else if (code == StateCode.PayStateCode.PAY_CONSUME_FAILED) {
					msg = ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_pay_consume_fail");
				} else if (code == StateCode.PayStateCode.PAY_CREATE_ORDER_FAILED) {
					msg = ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_pay_create_order_fail");
				} else if (code == 6) {
					msg = ResourceUtils.getString(SdkManager.getInstance().getActivity(), "R.string.x_pay_call_back_fail");
				}

				msg += subMessage;

				Toast.makeText(SdkManager.getInstance().getActivity(), msg, Toast.LENGTH_SHORT).show();

			}
		});
	}

}
