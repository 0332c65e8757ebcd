/*
 * Wraps an AlertDialog whose content is replaced by a custom layout showing a message with an OK
 * and an optional cancel button, forwarding clicks to an IConfirmListener. A static flag shared by
 * all instances lets just one confirm dialog show at a time: show() returns at once while it is
 * set, and dismiss() clears it. The dialog cannot be cancelled by back or outside touch, so it
 * closes when dismiss() runs, either from a button with autoDismiss or from the caller.
 */
package com.xxx.sdk.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.listener.IConfirmListener;

public class ConfirmDialog {
    private String content;
    private Activity context;
    private TextView confirmText;
    private IConfirmListener listener;
    /**
     * Static, so every instance sees the same value; it is cleared only in dismiss(), so a dialog
     * closed any other way keeps later ones from showing.
     */
    private static boolean showing = false;
    private AlertDialog alertDialog;

    public ConfirmDialog(Activity context, String content) {
        this.content = content;
        this.context = context;
        alertDialog = new AlertDialog.Builder(context).create();
        // TYPE_APPLICATION keeps the dialog an ordinary window of the given activity.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    public void dismiss() {
        Log.d("XSDK", "dismiss dialog");
        showing = false;
        try {
            alertDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(IConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        show(true, true);
    }


    public void show(final boolean showCancel, final boolean autoDismiss) {
        if (ConfirmDialog.showing) {
            return;
        }
        // show() comes first so the AlertDialog has installed its own layout. The setContentView
        // below then replaces it. The flag is set once it showed: a show() that throws leaves it
        // clear.
        alertDialog.show();
        ConfirmDialog.showing = true;
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View contentView = View.inflate(context,
                ResourceUtils.getResourceID(context, "R.layout.x_confirm_dialog"), null);
        window.setContentView(contentView);
        // Views are looked up in the window after setContentView, since that is where the inflated
        // layout now lives.
        confirmText = (TextView) ResourceUtils.getViewByWindow(window, "R.id.x_confirm_content");
        confirmText.setText(content);
        final Button cancelBut = (Button) ResourceUtils.getViewByWindow(window, "R.id.x_confirm_cancel");
        final Button okBut = (Button) ResourceUtils.getViewByWindow(window, "R.id.x_confirm_ok");
        if (showCancel) {
            cancelBut.setVisibility(View.VISIBLE);
        } else {
            cancelBut.setVisibility(View.GONE);
        }
        cancelBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With autoDismiss false the dialog stays up after either click and the shared
                // flag stays set until the caller calls dismiss().
                if (autoDismiss) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        okBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (autoDismiss) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        Log.d("XSDK", "show dialog");
    }
}
