// Stand-in for the vendor's RegulaLog: static debug/error logger over android.util.Log.
package com.ralnevio.common.utils;

import android.util.Log;

public final class RegulaLog {

    private static final String TAG = "RegulaLog";

    private RegulaLog() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(Throwable t) {
        Log.d(TAG, String.valueOf(t), t);
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
