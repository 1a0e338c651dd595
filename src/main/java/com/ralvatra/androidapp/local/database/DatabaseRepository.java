package com.ralvatra.androidapp.local.database;

import android.content.Context;

import com.ralvatra.androidapp.local.database.entity.BadgeCollectStatus;
import com.ralvatra.androidapp.local.database.entity.RedeemedGift;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * Local badge and gift state per project. Every Observable emits exactly one item. Nothing runs
 * until subscribed, and no scheduler is applied here: callers choose the thread.
 */
public class DatabaseRepository {

    private AppDao mAppDao;

    public DatabaseRepository(Context context) {
        mAppDao = AppDatabase.getInstance(context).appDao();
    }

    public Completable updateBadgeCollectStatus(BadgeCollectStatus badgeCollectStatus) {
        return Completable.fromAction(() -> mAppDao.insertBadgeCollectStatus(badgeCollectStatus));
    }

    /**
     * Deletes the project's badge status and gift rows.
     */
    public Observable<Boolean> reset(String projectId) {
        return Observable.fromCallable(() -> {
            mAppDao.deleteBadgeCollectStatus(projectId);
            mAppDao.deleteRedeemedGift(projectId);
            return true;
        });
    }

    /**
     * The gifts carry their own project id.
     */
    public Observable<Boolean> insertRedeemedGiftList(String projectId, List<RedeemedGift> redeemedGiftList) {
        return Observable.fromCallable(() -> {
            mAppDao.insertRedeemedGiftList(redeemedGiftList);
            return true;
        });
    }

    public Observable<Boolean> insertBadgeCollectStatusMap(String projectId, Map<String, Boolean> statusMap) {
        return Observable.fromCallable(() -> {
            List<BadgeCollectStatus> badgeCollectStatusList = new ArrayList<>();
            for (Map.Entry<String, Boolean> entry : statusMap.entrySet()) {
                badgeCollectStatusList.add(new BadgeCollectStatus(entry.getKey(), projectId, entry.getValue()));
            }
            mAppDao.insertBadgeCollectStatusList(badgeCollectStatusList);
            return true;
        });
    }

    /**
     * Maps badge id to collected flag; empty when the project has no rows.
     */
    public Observable<Map<String, Boolean>> getBadgeCollectStatus(String projectId) {
        return Observable.fromCallable(() -> {
            Map<String, Boolean> statusMap = new HashMap<>();
            for (BadgeCollectStatus badgeCollectStatus : mAppDao.getBadgeCollectStatusList(projectId)) {
                statusMap.put(badgeCollectStatus.id, badgeCollectStatus.collected);
            }
            return statusMap;
        });
    }

    /**
     * A gift without a row reads as not redeemed.
     */
    public Observable<Boolean> isRedeemedGift(String projectId, String giftId) {
        return Observable.fromCallable(() -> {
            RedeemedGift redeemedGift = mAppDao.getRedeemedGift(projectId, giftId);
            return redeemedGift != null && redeemedGift.redeemed;
        });
    }

    public Completable redeemGift(String projectId, String giftId) {
        return Completable.fromAction(() -> mAppDao.insertRedeemedGift(new RedeemedGift(giftId, projectId, true, new Date())));
    }
}
