// Stand-in for the pay plugin's page (a separate program, asset XSDKPayPlugin.apk) that the user
// center's coin top-up opens: it gets the order as extra "payData" and the SDK's pay settings as
// extra "sdkConfig" (both JSON text). This stand-in only shows them and takes no payment: leaving
// the page answers the SDK unpaid (payFailCallback 2, pay cancelled), as the plugin reports results.
package com.xxx.sdk.plugin.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.xxx.sdk.constants.StateCode;
import com.xxx.sdk.service.SdkManager;

public class PayForWebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("payData") + "\n" + getIntent().getStringExtra("sdkConfig"));
        setContentView(text);
    }

    @Override
    public void finish() {
        SdkManager.getInstance().payFailCallback(StateCode.PayStateCode.PAY_CANCEL);
        super.finish();
    }
}
