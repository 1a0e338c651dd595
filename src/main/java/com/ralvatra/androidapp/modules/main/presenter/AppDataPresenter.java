/*
 * Loads the data the main screens need once a project is chosen and puts it into the app cache.
 * downloadData joins the project's stored last event id with the badge information and the
 * miscellaneous response from the server. If the server's event id differs, it wipes and reseeds
 * the project's local data; otherwise it reads badge status from the database. The badge list and
 * response then go into the cache, and the view is told which of three outcomes happened.
 * initApiClient must run before downloadData, which uses the remote repository it builds, and the
 * cache's project cache must already be set.
 */
package com.ralvatra.androidapp.modules.main.presenter;

import com.ralvatra.androidapp.core.util.RxUtils;
import com.ralvatra.androidapp.core.util.SharedPreferenceManager;
import com.ralvatra.androidapp.local.database.DatabaseRepository;
import com.ralvatra.androidapp.local.database.entity.RedeemedGift;
import com.ralvatra.androidapp.local.model.Badge;
import com.ralvatra.androidapp.local.network.RemoteRepository;
import com.ralvatra.androidapp.local.network.RetrofitClient;
import com.ralvatra.androidapp.local.network.model.BadgeInformation;
import com.ralvatra.androidapp.local.network.model.MiscellaneousResponse;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.contract.AppDataContract;
import com.ralvatra.sdk.qtracker.ui.core.base.QCommonPresenter;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class AppDataPresenter extends QCommonPresenter<AppDataContract.View> implements AppDataContract.Presenter {

    private RetrofitClient mRetrofitClient;
    private RemoteRepository mRemoteRepository;
    private SharedPreferenceManager mSharedPreferencesManager;
    private DatabaseRepository mDatabaseRepository;
    /**
     * Holds each download subscription so detach can cancel it; clear, unlike dispose, leaves the
     * container usable, so downloadData still works after a reattach.
     */
    private CompositeDisposable mCompositeDisposable;

    public AppDataPresenter(SharedPreferenceManager sharedPreferenceManager, DatabaseRepository databaseRepository) {
        mSharedPreferencesManager = sharedPreferenceManager;
        mCompositeDisposable = new CompositeDisposable();
        mDatabaseRepository = databaseRepository;
    }

    @Override
    public void detach() {
        super.detach();
        mCompositeDisposable.clear();
    }

    @Override
    public void initApiClient() {
        mRetrofitClient = RetrofitClient.newInstance();
        mRemoteRepository = new RemoteRepository(mRetrofitClient.api());
    }

    @Override
    public void downloadData() {
        // Read once up front; this id forms the preference key and is passed to every database
        // call below.
        String projectId = AppCache.getInstance().getProjectCache().getProjectInfo().getId();
        // zip waits for one item from each of the three sources, so a failure in either server
        // request goes to the error handler and ends in onDataNotDownloaded.
        mCompositeDisposable.add(Observable.zip(
                Observable.just(mSharedPreferencesManager.getString(projectId + "_last_event_id", "")),
                mRemoteRepository.getBadgeInformation(),
                mRemoteRepository.getMiscellaneousResponse(),
                (lastEventId, badgeInformationList, miscellaneousResponse) -> {
                    // Thrown inside the zip function, before any local data is reset; the error
                    // handler recognizes it by type and calls onAppNeedUpdate instead of
                    // onDataNotDownloaded.
                    if (needUpdate(miscellaneousResponse.androidVersion)) throw new ForceUpdateException();
                    // A changed event id wipes this project's local data, seeds gifts as not
                    // redeemed and badge status from the server, then stores the new id.
                    if (!miscellaneousResponse.event.id.equals(lastEventId)) {
                        Timber.d("<DEBUG> it is a new event %s (old: %s)", miscellaneousResponse.event.id, lastEventId);
                        // The zip function must return a plain Data, so the reset chain runs to
                        // completion with blockingSingle on the zip's thread; if it emits none or
                        // more than one Data, the call throws and the download ends in the error
                        // handler.
                        return mDatabaseRepository.reset(projectId).flatMap(resetDone -> {
                            Timber.d("<DEBUG> database reset.");
                            return Observable.zip(
                                    Observable.fromIterable(miscellaneousResponse.giftList).map(gift -> new RedeemedGift(gift.id, projectId, false, null)).toList().toObservable().flatMap(redeemedGifts -> {
                                        Timber.d("<DEBUG> save gift to database.");
                                        return mDatabaseRepository.insertRedeemedGiftList(projectId, redeemedGifts);
                                    }),
                                    Observable.fromIterable(badgeInformationList).collectInto(new HashMap<String, Boolean>(), (map, badge) -> map.put(badge.id, !badge.info.enable)).toObservable().flatMap(statusMap -> {
                                        // The cache gets the map before the database insert, so it
                                        // holds the server status even if the insert fails.
                                        AppCache.getInstance().setBadgeStatus(statusMap);
                                        return mDatabaseRepository.insertBadgeCollectStatusMap(projectId, statusMap)
                                                .flatMap(statusSaved -> createBadgeObservable(badgeInformationList));
                                    }),
                                    Observable.just(miscellaneousResponse),
                                    (giftsSaved, badgeList, response) -> {
                                        // Stored once gifts and badges are written, so a failure in
                                        // those writes resets and seeds again on the next download.
                                        mSharedPreferencesManager.setString(projectId + "_last_event_id", miscellaneousResponse.event.id);
                                        Timber.d("<DEBUG> new event is updated.");
                                        return new Data(badgeList, response);
                                    }
                            );
                        }).blockingSingle();
                    } else {
                        // Same event: the badge list is rebuilt from server info, but status comes
                        // from the database, so badges collected locally are kept.
                        return Observable.zip(
                                createBadgeObservable(badgeInformationList),
                                mDatabaseRepository.getBadgeCollectStatus(projectId),
                                Observable.just(miscellaneousResponse),
                                (badgeList, statusMap, response) -> {
                                    AppCache.getInstance().setBadgeStatus(statusMap);
                                    return new Data(badgeList, response);
                                }).blockingSingle();
                    }
                })
                .compose(RxUtils.applySchedulers())
                .subscribe(data -> {
                    Timber.d("<DEBUG> ready to go.");
                    // Both cache writes happen before onDataDownloaded, so the view finds the
                    // badges and the rebuilt area list already in place.
                    AppCache.getInstance().setBadges(data.badgeList);
                    AppCache.getInstance().setMiscellaneous(data.miscellaneousResponse);
                    if (hasView()) mView.onDataDownloaded();
                }, throwable -> {
                    // If the view has detached, an error is only logged.
                    Timber.e(throwable);
                    if (throwable instanceof ForceUpdateException && hasView()) {
                        mView.onAppNeedUpdate();
                    } else if (hasView()) {
                        mView.onDataNotDownloaded();
                    }
                }));
    }

    /**
     * Converts each server entry to a Badge and sorts the badges ascending by order, emitting one
     * list, which is empty for empty input.
     */
    private Observable<List<Badge>> createBadgeObservable(List<BadgeInformation> badgeInformationList) {
        return Observable.fromIterable(badgeInformationList)
                .map(Badge::from)
                .toSortedList((badge1, badge2) -> badge1.getOrder() - badge2.getOrder())
                .toObservable();
    }

    // private methods

    private boolean needUpdate(String newVersion) {
        // Compared part by part, a missing part counting as 0, so "2.0" is newer than "1.0.0". An
        // unparsable version returns false, and the app carries on.
        try {
            String[] newParts = newVersion.split("\\.");
            String[] currentParts = currentVersion().split("\\.");
            // Example: server "1.0.1" against "1.0.0" matches 1 and 0, then finds 1 > 0 and
            // returns true; server "1.0" pads its third part to 0, every part matches, and it
            // returns false.
            for (int i = 0; i < Math.max(newParts.length, currentParts.length); i++) {
                int newPart = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
                int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
                if (newPart != currentPart) return newPart > currentPart;
            }
            return false;
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }

    /**
     * The running version is this fixed string; it is not read from the package.
     */
    private String currentVersion() {
        return "1.0.0";
    }

    // private classes

    class Data {
        /**
         * Carries the two results the zip function hands to the subscriber.
         */
        List<Badge> badgeList;
        MiscellaneousResponse miscellaneousResponse;
        Data(List<Badge> badgeList, MiscellaneousResponse miscellaneousResponse) {
            this.badgeList = badgeList;
            this.miscellaneousResponse = miscellaneousResponse;
        }
    }

    /**
     * Carries no message; only its type is checked in the error handler.
     */
    class ForceUpdateException extends Exception {}

}
