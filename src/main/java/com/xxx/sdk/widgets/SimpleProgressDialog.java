/*
 * A dialog that shows only a spinning ProgressBar and cannot be dismissed by the user.
 */
package com.xxx.sdk.widgets;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 网络请求时显示的转圈对话框
 */
public class SimpleProgressDialog extends Dialog {

    public SimpleProgressDialog(Context context) {
        // Theme 0 leaves the dialog with the default theme.
        this(context, 0);
    }

    public SimpleProgressDialog(Context context, int theme) {
        super(context, theme);
        // Neither back nor a tap outside closes it, so whoever shows it must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(new ProgressBar(context));
    }
}
