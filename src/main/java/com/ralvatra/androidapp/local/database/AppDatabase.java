/*
 * Declares the app's Room database with the badge status and redeemed gift tables, hands out one
 * shared instance per application context, and stores Date columns as epoch milliseconds through
 * the nested converter.
 */
package com.ralvatra.androidapp.local.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverter;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;

import com.ralvatra.androidapp.local.database.entity.BadgeCollectStatus;
import com.ralvatra.androidapp.local.database.entity.RedeemedGift;

import java.util.Date;

/**
 * The app's Room database, one instance per application.
 */
@Database(entities = {BadgeCollectStatus.class, RedeemedGift.class}, version = 1, exportSchema = false)
@TypeConverters(AppDatabase.DateConverter.class)
public abstract class AppDatabase extends RoomDatabase {

    // Every instance built here opens this same file name in the app's database directory.
    private static final String DATABASE_NAME = "app_database.db";

    private static AppDatabase sInstance;
    private static Context sContext;

    public abstract AppDao appDao();

    /**
     * A new application (as in tests) opens its own database.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Contexts are compared by identity, so a call with a different application context builds
        // a new instance and replaces the stored one.
        if (sInstance == null || sContext != applicationContext) {
            // build() reads nothing yet; the file opens on first DAO use, and Room rejects queries
            // on the main thread unless main-thread queries are allowed.
            sInstance = Room.databaseBuilder(applicationContext, AppDatabase.class, DATABASE_NAME).build();
            sContext = applicationContext;
        }
        return sInstance;
    }

    /**
     * Stores a Date as its milliseconds since the epoch; null stays null.
     */
    public static class DateConverter {
        @TypeConverter
        public static Date toDate(Long time) {
            return time == null ? null : new Date(time);
        }

        @TypeConverter
        public static Long toTime(Date date) {
            return date == null ? null : date.getTime();
        }
    }
}
