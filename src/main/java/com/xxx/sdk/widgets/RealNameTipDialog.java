/*
 * Shows a blocking tip dialog with a title, a message and one button. The static showDialog fills
 * the fields and then calls doShow. The dialog cannot be cancelled by back or by an outside touch,
 * so the button closes it only when canDismiss is true. Every button click is also passed to the
 * optional listener.
 */
package com.xxx.sdk.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.xxx.sdk.core.utils.ResourceUtils;

public class RealNameTipDialog {

    private Dialog dialog;
    private Activity context;

    private String title;
    private String content;

    private boolean canDismiss;
    private IRealNameTipClickListener clickListener;

    public RealNameTipDialog(Activity context, int theme) {
        this.context = context;
        this.dialog = new Dialog(context, theme);
        // With back and outside touches both disabled, only dismiss() or the button can close the
        // dialog.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the dialog first and only then sets the layout on its window, so every view lookup
     * below goes through that window. It reads title, content, canDismiss and clickListener, so
     * these must already be set.
     */
    private void doShow() {
        dialog.show();
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setContentView(ResourceUtils.getResourceID(context, "R.layout.x_rn_tip_layout"));
        Button okBtn = (Button) ResourceUtils.getViewByWindow(win, "R.id.x_rn_ok");
        // canDismiss picks the button label here and, in the click handler, whether the dialog
        // closes.
        okBtn.setText(ResourceUtils.getString(context, canDismiss ? "R.string.x_rn_tip_ok" : "R.string.x_rn_tip_exit"));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When canDismiss is false the dialog stays open and only the listener reacts to
                // the click.
                if (canDismiss) {
                    dismiss();
                }
                if (clickListener != null) {
                    clickListener.onClicked();
                }
            }
        });
        TextView info = (TextView) ResourceUtils.getViewByWindow(win, "R.id.x_rn_tip_content");
        info.setText(content);
        TextView titleTxt = (TextView) ResourceUtils.getViewByWindow(win, "R.id.x_rn_tip_title");
        titleTxt.setText(title);
    }

    public void dismiss() {
        if (this.dialog != null) {
            try {
                this.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the dialog with the x_confirm_dialog style and copies every argument into fields
     * before doShow reads them.
     */
    public static void showDialog(Activity context, String title, String content, boolean canDismiss, IRealNameTipClickListener clickListener) {
        RealNameTipDialog tipDialog = new RealNameTipDialog(context, ResourceUtils.getResourceID(context, "R.style.x_confirm_dialog"));
        tipDialog.context = context;
        tipDialog.title = title;
        tipDialog.content = content;
        tipDialog.canDismiss = canDismiss;
        tipDialog.clickListener = clickListener;
        tipDialog.doShow();
    }

    public interface IRealNameTipClickListener {
        void onClicked();
    }
}
