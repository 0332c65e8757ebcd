/*
 * An EditText that moves focus to a chosen field when the keyboard's Next action is pressed.
 */
package com.xxx.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入框，在输入法点"下一项"时把焦点移到setnextedit指定的输入框
 */
public class ExtendEditText extends EditText {

    public ExtendEditText(Context context) {
        super(context);
    }

    public ExtendEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call replaces any editor action listener set earlier.
     */
    public void setnextedit(final ExtendEditText next) {
        // Sets the Next action so the keyboard shows it.
        setImeOptions(EditorInfo.IME_ACTION_NEXT);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other actions return false, so the default handling still applies to them.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    next.requestFocus();
                    return true;
                }
                return false;
            }
        });
    }
}
