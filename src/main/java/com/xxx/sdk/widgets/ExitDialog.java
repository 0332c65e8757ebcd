/*
 * Shows the exit confirmation: the constructor builds and at once shows an internal AlertDialog
 * with the exit layout, an optional promotional image, and cancel and OK buttons. OK dismisses it,
 * hides the SDK float view and reports onExit; cancel dismisses and reports onCancel. The class
 * extends Dialog but draws everything in the separate AlertDialog, so dismiss() is overridden to
 * close that AlertDialog and release the image loader's bitmap cache. showImage reads the image
 * and link URLs from the SDK config and loads the image asynchronously.
 */
package com.xxx.sdk.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.AsyncImageLoader;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.ISDKExitListener;
import com.xxx.sdk.service.SdkManager;

public class ExitDialog extends Dialog {
    private Activity context;
    private AlertDialog alertDialog;
    private ISDKExitListener exitListener;
    private ImageView imgView;
    private AsyncImageLoader imageLoader;

    /**
     * Creating an instance is enough to show the dialog; no separate show() call is needed.
     */
    public ExitDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        // show() runs before setContentView so the exit layout replaces the one the AlertDialog
        // installs when shown.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setContentView(ResourceUtils.getResourceID(context, "R.layout.x_exit_layout"));
        imgView = (ImageView) ResourceUtils.getViewByWindow(window, "R.id.x_exit_image");
        Button btnCancel = (Button) ResourceUtils.getViewByWindow(window, "R.id.x_exit_cancel");
        Button btnOk = (Button) ResourceUtils.getViewByWindow(window, "R.id.x_exit_ok");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitDialog.this.dismiss();
                // exitListener is read at click time, so a listener set after construction still
                // receives the click.
                if (exitListener != null) {
                    exitListener.onCancel();
                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitDialog.this.dismiss();
                SdkManager.getInstance().hideFloatView();
                if (exitListener != null) {
                    exitListener.onExit();
                }
            }
        });
        showImage();
    }

    @Override
    public void dismiss() {
        // Releasing the cache and nulling the loader lets a later showImage() build a fresh one.
        if (imageLoader != null) {
            imageLoader.releaseBitmapCache();
            imageLoader = null;
        }
        alertDialog.dismiss();
    }

    public void setExitListener(ISDKExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public void showImage() {
        try {
            // Without a config there is no image URL to load, so the image view stays as the
            // layout defines it.
            if (SdkManager.getInstance().getSdkConfig() == null) {
                Log.d("XSDK", "show image failed. sdkConfig is null.");
                return;
            }
            if (imageLoader == null) {
                // The loader is built lazily and reused across calls until dismiss() releases it.
                imageLoader = new AsyncImageLoader(getContext(), new Handler());
            }
            final String imgUrl = SdkManager.getInstance().getSdkConfig().getExitImgUrl();
            final String jumpUrl = SdkManager.getInstance().getSdkConfig().getExitUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                // loadBitmap receives only the view, with the URL set on it as its tag just
                // before.
                imgView.setTag(imgUrl);
                imageLoader.loadBitmap(imgView);
                // The click handler is attached only when there is an image; an empty jump URL
                // makes clicks do nothing, otherwise the link opens in whatever app handles
                // ACTION_VIEW.
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            Uri uri = Uri.parse(jumpUrl);
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(i);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception here is printed and swallowed; the dialog stays up either way.
            e.printStackTrace();
        }
    }
}
