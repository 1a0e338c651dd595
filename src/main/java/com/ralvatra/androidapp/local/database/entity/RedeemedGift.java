/*
 * Room entity recording whether a gift was redeemed in a project and when; rows are keyed by the
 * pair of gift id and project id, so one gift id can have one row per project.
 */
package com.ralvatra.androidapp.local.database.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.support.annotation.NonNull;

import java.util.Date;

@Entity(primaryKeys = {"id", "projectId"})
public class RedeemedGift {
    @NonNull
    @ColumnInfo(name = "id")
    public String id;

    @NonNull
    @ColumnInfo(name = "projectId")
    public String projectId;

    @ColumnInfo(name = "redeemed")
    public boolean redeemed;

    @ColumnInfo(name = "redeemed_date")
    public Date redeemedDate;

    public RedeemedGift() {
    }

    // Marked @Ignore, so Room builds rows through the no-argument constructor and the public
    // fields.
    @Ignore
    public RedeemedGift(@NonNull  String id, @NonNull String projectId, boolean redeemed, Date redeemedDate) {
        this.id = id;
        this.projectId = projectId;
        this.redeemed = redeemed;
        this.redeemedDate = redeemedDate;
    }
}
