// Stand-in for the Facebook SDK's AppEventsLogger: app activations and logged events go to
// android.util.Log (tag "AppEventsLogger") instead of Facebook's servers.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(String packageName) {
        this.packageName = packageName;
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context.getPackageName());
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Only a log line, e.g. app event buy {sku=gold}, unlike the Facebook SDK; null parameters
        // drop the braces.
        StringBuilder text = new StringBuilder(packageName).append(" event ").append(eventName);
        if (parameters != null) {
            text.append(" {");
            String sep = "";
            for (String key : parameters.keySet()) {
                text.append(sep).append(key).append('=').append(parameters.get(key));
                sep = ", ";
            }
            text.append('}');
        }
        Log.i(TAG, text.toString());
    }
}
