/* Stand-in for the ad-mediation library that the adapters plug into: its logging, written to android.util.Log. */
package com.galnera.code.util;

import android.util.Log;

/**
 * Logging for the mediation library and its adapters.
 */
public class L {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Detail meant for developers, logged at verbose level. */
    public static void d_developer(String tag, String msg) {
        Log.v(tag, msg);
    }
}
