package com.calvetra.sdk.qtracker.utils;

import android.util.Log;

/**
 * Debug log of the SDK. The switch is static, so it applies to every QTracker instance.
 */
public class QLogger {
    private static boolean sEnabled = true;

    public static void enable(boolean enabled) {
        sEnabled = enabled;
    }

    /**
     * The tag is the caller's class name. The message is formatted only when args are given, so a
     * finished message may contain '%'.
     */
    public static void d(Object caller, String msg, Object... args) {
        if (sEnabled) {
            Log.d(caller.getClass().getName(), args.length > 0 ? String.format(msg, args) : msg);
        }
    }
}
