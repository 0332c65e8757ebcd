/*
 * Shows a draggable floating button over the current Activity in an attached dialog window, with a
 * menu panel that opens the user center, a gift center page or account switching. showFloatView
 * first tears down any existing window with doDestroy, then createFloatView inflates the views,
 * binds the touch listener and adds the root view to the WindowManager. The touch listener drives
 * shared state: isMoving separates a drag from a tap, and isOpenBigView toggles the menu panel and
 * blocks dragging while it is open. After a drag, a delayed check tucks the button partly off the
 * left edge. One instance is shared through getInstance.
 */
package com.xxx.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xxx.sdk.activities.GiftCenterActivity;
import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ApkHelper;
import com.xxx.sdk.core.utils.DimenUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.SimpleUser;

public class FloatWindowService {

	private RelativeLayout floatView;
	private ImageButton btnFloatView;
	private RelativeLayout parentView;
	private RelativeLayout bigView;
	/**
	 * Set during ACTION_MOVE once a single step passes the distance threshold and reset on
	 * ACTION_DOWN; ACTION_UP reads it to treat the gesture as a drag rather than a tap.
	 */
	private boolean isMoving = false;
	/**
	 * True while the menu panel is visible; it stops dragging and stops the delayed half-hide.
	 */
	private boolean isOpenBigView = false;

	/**
	 * The dimmed idle level; ALPHA_LIGHT is used while the button is dragged or the menu is open.
	 */
	private static final int ALPHA_NORMAL = 100;
	private static final int ALPHA_LIGHT = 255;

	private WindowManager wm;
	private LayoutParams layoutParams;

	private static FloatWindowService instance;

	/**
	 * Used by the menu listener and by showHalfView. doDestroy does not clear it, so it outlives
	 * the views it was set with.
	 */
	private Activity context;

	private TextView menuUsercenter;
	private TextView menuGift;
	private TextView menuSwitchAccount;

	private FloatWindowService() {
	}

	private void createFloatView(Activity context) {
		Log.d("XSDK", "createFloatView called");
		this.context = context;
		if (floatView == null) {
			int resId = ResourceUtils.getResourceID(context.getApplicationContext(), "R.layout.x_float_view");
			floatView = (RelativeLayout) View.inflate(context.getApplicationContext(), resId, null);
		}
		if (parentView == null) {
			parentView = (RelativeLayout) ResourceUtils.getViewByParent(floatView, "R.id.x_float_parent");
		}

		if (btnFloatView == null) {
			btnFloatView = (ImageButton) ResourceUtils.getViewByParent(floatView, "R.id.x_btn");
			int imgId = ResourceUtils.getResourceID(context.getApplicationContext(), "R.drawable.x_contacticon");
			btnFloatView.setImageResource(imgId);			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ApkHelper.setImageAlpha(btnFloatView, ALPHA_NORMAL);
			} else {
				btnFloatView.setBackgroundColor(ALPHA_NORMAL);
			}
			btnFloatView.setOnTouchListener(new OnTouchListener() {

				// The last raw screen position seen, so each MOVE applies only the distance since
				// the previous event.
				int lastX, lastY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isMoving = false;
						// Resets the margin to zero so a half-hidden button slides fully back into
						// view as soon as it is touched.
						showWholeView();

						// 获取按下时屏幕坐标x,y
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();

						break;
					case MotionEvent.ACTION_UP:

						// A drag ends here: the button dims and the half-hide check is scheduled,
						// and the early return skips the tap toggle below.
						if (isMoving) {
							isMoving = false;
							ApkHelper.setImageAlpha(btnFloatView, ALPHA_NORMAL);
							halfFloatView();
							return false;
						}

						if (isOpenBigView) {
							switchSmallView();
						} else {
							switchBigView();
						}
						break;
					case MotionEvent.ACTION_MOVE: // 捕获手指触摸移动动作
						if (isOpenBigView) {
							return false;
						}
						ApkHelper.setImageAlpha(btnFloatView, ALPHA_LIGHT);

						// 获取移动时屏幕的坐标x,y
						int newX = (int) event.getRawX();
						int newY = (int) event.getRawY();
						int dx = newX - lastX;
						int dy = newY - lastY;

						// The window gravity is TOP|LEFT, so x and y are offsets from the top-left
						// corner, and adding the raw delta moves the window with the finger.
						layoutParams.x += dx;
						layoutParams.y += dy;
						wm.updateViewLayout(floatView, layoutParams);

						lastX = newX;
						lastY = newY;

						// The threshold applies to the squared length of one step. A 3px by 3px
						// step gives 18 and does not count; a 4px by 3px step gives 25 and marks
						// the gesture as a drag.
						int moveDistanceSq = Math.abs(dx * dx) + Math.abs(dy * dy);
						if (moveDistanceSq > 20) {
							isMoving = true;
						}
						break;
					default:
						break;

					}

					// Consuming the event keeps the rest of the gesture (MOVE and UP) coming to
					// this listener.
					return true;
				}
			});
		}
		// After doDestroy these params are null, so every showFloatView call builds and adds a new
		// window.
		if (layoutParams == null) {
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			layoutParams = new LayoutParams();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(displayMetrics);
			// Ties the window to the Activity through the decor view's token, so the decor view
			// must already be attached when this runs.
			layoutParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			layoutParams.token = context.getWindow().getDecorView().getWindowToken();
			layoutParams.format = PixelFormat.RGBA_8888;
			// With NOT_FOCUSABLE and NOT_TOUCH_MODAL, key input and touches outside the button go
			// to the window beneath it.
			layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.x = 0;
			// Starts at the left edge just below mid-height; on a 2400px-tall display, y is 1201.
			layoutParams.y = displayMetrics.heightPixels / 2 + 1;

			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = LayoutParams.WRAP_CONTENT;

			floatView.setVisibility(View.VISIBLE);
			wm.addView(floatView, layoutParams);
		}
		initBigUI();
	}

	/**
	 * Any exception while rebuilding is printed and swallowed, so the caller sees no error and may
	 * be left with no window.
	 */
	public void showFloatView(Activity context) {
		try {
			doDestroy();
			createFloatView(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideFloatView() {

		Log.d("XSDK", "hide float view...");
		doDestroy();
	}

	private void halfFloatView() {
		// The Handler binds to the calling thread's Looper; here that is the touch listener's
		// thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					// 1.5秒后若仍贴在左边缘，则收起一半
					if (!isOpenBigView) {
						// Runs only if the button is still within 20px of the left edge after 1.5
						// seconds. A button dropped at x = 300 stays whole.
						if (layoutParams != null && layoutParams.x <= 20) {
							showHalfView();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1500);
	}

	/**
	 * The gift entry may be absent from the layout, so it is null-checked; the user center and
	 * switch-account views are used directly.
	 */
	private void initBigUI() {
		bigView = (RelativeLayout) ResourceUtils.getViewByParent(floatView, "R.id.x_xmt_msg");
		menuUsercenter = (TextView) ResourceUtils.getViewByParent(floatView, "R.id.x_xmt_title1");
		menuGift = (TextView) ResourceUtils.getViewByParent(floatView, "R.id.x_xmt_title2");
		menuSwitchAccount = (TextView) ResourceUtils.getViewByParent(floatView, "R.id.x_xmt_title3");

		menuUsercenter.setOnClickListener(menuClickListener);
		if (null != menuGift) {
			menuGift.setOnClickListener(menuClickListener);
		}
		menuSwitchAccount.setOnClickListener(menuClickListener);
	}

	/**
	 * Picks the action by comparing the clicked view with the three menu fields, so it only acts
	 * on views bound by initBigUI.
	 */
	private OnClickListener menuClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (null == context) {
				Log.e("XSDK", "context is null.");
				return;
			}

			if (v == menuUsercenter) {
				SdkManager.getInstance().showUserCenterView();

			} else if (v == menuGift) {

				SimpleUser user = DataManager.getInstance().getCurrLoginedUser();
				// The gift center needs a logged-in user; without one, a tip is shown and nothing
				// opens.
				if (null == user) {
					ResourceUtils.showTip(context, "R.string.x_need_login");
					return;
				}

				String baseUrl = Constants.getURL("/m_gift.html");

				String appId = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppId();

				String appKey = SdkManager.getInstance().getSdkConfig().getGameCfg().getAppKey();

				String uid = user.getId();
				String token = user.getToken();

				// Produces baseUrl?gameId=A&uid=U&token=T&appKey=K from the current config and
				// user.
				String giftCenterUrl = baseUrl + "?gameId=" + appId +
						"&uid=" + uid + // 用户id
						"&token=" + token + // 用户token
						"&appKey=" + appKey;

				Log.d("XSDK", "gift center url:" + baseUrl);

				String title = ResourceUtils.getString(context, "R.string.x_giftcenter");
				Intent intent = new Intent(context, GiftCenterActivity.class);

				// NEW_TASK allows the start from this context. CLEAR_TOP brings an existing
				// GiftCenterActivity forward and clears anything above it, instead of stacking a
				// second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("title", title);
				intent.putExtra("url", giftCenterUrl);
				context.startActivity(intent);

			} else if (v == menuSwitchAccount) {
				SdkManager.getInstance().switchAccount();
			}

		}
	};

	private void switchBigView() {

		isOpenBigView = true;
		if (null != bigView) {
			bigView.setVisibility(View.VISIBLE);
		}
		if (null != btnFloatView) {
			ApkHelper.setImageAlpha(btnFloatView, ALPHA_LIGHT);
		}

	}

	private void switchSmallView() {

		isOpenBigView = false;
		if (null != bigView) {
			bigView.setVisibility(View.GONE);
		}
		if (null != btnFloatView) {
			ApkHelper.setImageAlpha(btnFloatView, ALPHA_NORMAL);
		}
	}

	private void showWholeView() {
		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parentParams.setMargins(0, 0, 0, 0);
		parentView.setLayoutParams(parentParams);
	}

	/**
	 * Snaps the window to x = 0, then gives the inner parent a negative left margin of 25dp so
	 * part of the button sits off-screen, e.g. -50px at 2x density.
	 */
	private void showHalfView() {

		if (null == context) {
			return;
		}
		layoutParams.x = 0;
		wm.updateViewLayout(floatView, layoutParams);

		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int px = DimenUtils.dp2px(context.getResources(), 25.0F);
		parentParams.setMargins(-px, 0, 0, 0);
		parentView.setLayoutParams(parentParams);
	}

	/**
	 * Removes the view synchronously so the next createFloatView can add new views; failures such
	 * as a view that is not attached are only printed. Clearing these fields makes createFloatView
	 * rebuild them, while wm, context and the menu fields are kept.
	 */
	private void doDestroy() {
		if (wm != null && floatView != null) {
			try {
				wm.removeViewImmediate(floatView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		floatView = null;
		parentView = null;
		btnFloatView = null;
		layoutParams = null;
		bigView = null;
	}

	/**
	 * Created lazily without locking.
	 */
	public static FloatWindowService getInstance() {
		if (null == instance) {
			instance = new FloatWindowService();
		}
		return instance;
	}
}
