/*
 * Holds the selected QTracker and the app info in public static fields that any code can read or
 * replace.
 */
package com.ralvatra.sdk.qtracker.ui.local;

import com.ralvatra.sdk.qtracker.ui.local.model.QAppInfo;
import com.calvetra.sdk.qtracker.core.QTracker;

public class QTrackerCache {

    public static QTracker selectedInstance;
    public static QAppInfo qAppInfo;
}
