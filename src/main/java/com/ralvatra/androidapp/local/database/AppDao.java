/*
 * Room data access for two per-project tables, badge collection flags and redeemed gifts:
 * replacing inserts of one row or a list, a read by project for badges or by project and gift id
 * for gifts, and a delete of all of a project's rows in either table.
 */
package com.ralvatra.androidapp.local.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.ralvatra.androidapp.local.database.entity.BadgeCollectStatus;
import com.ralvatra.androidapp.local.database.entity.RedeemedGift;

import java.util.List;

/**
 * Inserts replace a row with the same (id, projectId).
 */
@Dao
public interface AppDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBadgeCollectStatus(BadgeCollectStatus badgeCollectStatus);

    /**
     * If the list holds two rows with the same key, the later one is the row that remains.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBadgeCollectStatusList(List<BadgeCollectStatus> badgeCollectStatusList);

    @Query("SELECT * FROM BadgeCollectStatus WHERE projectId = :projectId")
    List<BadgeCollectStatus> getBadgeCollectStatusList(String projectId);

    @Query("DELETE FROM BadgeCollectStatus WHERE projectId = :projectId")
    void deleteBadgeCollectStatus(String projectId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRedeemedGift(RedeemedGift redeemedGift);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRedeemedGiftList(List<RedeemedGift> redeemedGiftList);

    /**
     * Returns null when no row matches the project and gift id.
     */
    @Query("SELECT * FROM RedeemedGift WHERE projectId = :projectId AND id = :giftId")
    RedeemedGift getRedeemedGift(String projectId, String giftId);

    /**
     * Clears only the gift table; badge rows need deleteBadgeCollectStatus.
     */
    @Query("DELETE FROM RedeemedGift WHERE projectId = :projectId")
    void deleteRedeemedGift(String projectId);
}
