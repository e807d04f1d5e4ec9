/*
 * Static helpers that write debug-level messages to Android's log, under a fixed tag unless one is
 * given, and end the running process.
 */
package com.lansario.utilities;

import android.os.Process;
import android.util.Log;

public class Global {
    private static final String TAG = "Lansario";

    public static void Log(String message) {
        Log(TAG, message);
    }

    public static void Log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void killCurrentProcess() {
        Process.killProcess(Process.myPid());
    }
}
