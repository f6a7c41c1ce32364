// Stand-in for the support SDK's logger (com.helpshift.Log): forwards to android.util.Log.
package com.helpshift;

public final class Log {

    private Log() {
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int e(String tag, String msg, Throwable tr) {
        return android.util.Log.e(tag, msg, tr);
    }
}
