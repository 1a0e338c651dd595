/*
 * Application subclass that, when the process starts, builds the database repository and a fresh
 * app-wide cache, then copies two server address strings from the manifest's application meta-data
 * into that cache.
 */
package com.ralvatra.androidapp.modules.main;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.ralvatra.androidapp.local.database.DatabaseRepository;

public class App extends MultiDexApplication {

    private DatabaseRepository mDatabaseRepository;

    @Override
    public void onCreate() {
        super.onCreate();
        mDatabaseRepository = new DatabaseRepository(this);
        // The cache has to exist before any screen calls AppCache.getInstance, so it is created
        // here, together with the repository it uses for badge writes.
        readConfigFromManifest(AppCache.create(mDatabaseRepository));
    }

    private void readConfigFromManifest(AppCache appCache) {
        try {
            PackageManager packageManager = this.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle appMetaData = applicationInfo.metaData;

            String serverCore = appMetaData.getString("com.calvetra.qtracker.debug.CORE_SERVER");
            String serverAuth = appMetaData.getString("com.calvetra.qtracker.debug.AUTH_SERVER");
            appCache.setServerCore(serverCore);
            appCache.setServerAuth(serverAuth);
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find its own package becomes an unchecked error, so startup stops rather
            // than running with no server addresses.
            throw new RuntimeException("Server configs are not completed, please make sure you have set the server path.");
        }
    }
}
