// Stand-in for the MSA device-id SDK (com.bun.miitmdid): only what MSAHelper calls.
package com.bun.miitmdid;

import android.content.Context;

public class IdSdk {

    public static final int OK = 0;
    public static final int ERR_NOT_INIT = 1;
    public static final int ERR_DEVICE_NOT_SUPPORTED = 2;

    private static boolean inited;

    public interface IdListener {
        /**
         * ids are null when supported is false.
         */
        void onIds(boolean supported, String oaid, String vaid, String aaid);
    }

    public static boolean init(Context context) {
        inited = context != null;
        return inited;
    }

    /**
     * Returns OK after calling the listener with the ids, or an error code without calling it.
     * A real SDK asks the device vendor's id service; this stand-in knows of none, so every
     * device is reported as not supported.
     */
    public static int getIds(Context context, IdListener listener) {
        if (!inited) {
            return ERR_NOT_INIT;
        }
        return ERR_DEVICE_NOT_SUPPORTED;
    }
}
