package com.beltetor.sdk.logging;

import android.util.Log;

/** Stand-in for the GetJar SDK's logger: info lines to the Android log, tagged with the area flags. */
public class Logger {
    public static void i(long areas, String message) {
        Log.i("GetJar", "[" + Long.toBinaryString(areas) + "] " + message);
    }
}
