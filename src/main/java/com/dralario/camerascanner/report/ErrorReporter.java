package com.dralario.camerascanner.report;

import android.util.Log;

/**
 * The app's one error reporter: writes the place it was called from to the log.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void log() {
        Log.i(TAG, caller());
    }

    public static void logError() {
        Log.e(TAG, caller());
    }

    public static void report() {
        Log.w(TAG, caller());
    }

    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        return stack.length > 2 ? stack[2].toString() : "";
    }
}
