/*
 * Room entity recording whether one badge has been collected in one project; rows are keyed by the
 * pair of badge id and project id, so the same badge id can appear once per project.
 */
package com.ralvatra.androidapp.local.database.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.support.annotation.NonNull;

@Entity(primaryKeys = {"id", "projectId"})
public class BadgeCollectStatus {
    @NonNull
    @ColumnInfo(name = "id")
    public String id;

    @NonNull
    @ColumnInfo(name = "projectId")
    public String projectId;

    @ColumnInfo(name = "collected")
    public boolean collected;

    public BadgeCollectStatus() {
    }

    // Marked @Ignore, so Room builds rows through the no-argument constructor and the public
    // fields.
    @Ignore
    public BadgeCollectStatus(@NonNull String id, String projectId, boolean collected) {
        this.id = id;
        this.projectId = projectId;
        this.collected = collected;
    }
}
