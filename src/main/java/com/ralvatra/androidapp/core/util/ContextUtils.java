package com.ralvatra.androidapp.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import timber.log.Timber;

public class ContextUtils {

    /**
     * Reads an application meta-data value from the manifest as text. A numeric value is stored as
     * a number, so it is converted rather than read with getString. Returns null when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
            return null;
        }
    }
}
