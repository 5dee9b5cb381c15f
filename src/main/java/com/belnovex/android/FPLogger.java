/*
 * Writes the SDK's debug messages to the Android log under the caller's tag.
 */
package com.belnovex.android;

import android.util.Log;

public class FPLogger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
