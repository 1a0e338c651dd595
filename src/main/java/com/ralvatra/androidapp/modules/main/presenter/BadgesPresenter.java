/*
 * Builds the gift list for the badges screen. Each gift in the cached miscellaneous response is
 * checked against the database for the current project, its redeemed flag is set, and the whole
 * list goes to the view along with a per-project flag from shared preferences. It needs
 * setMiscellaneous and the project cache to be set in AppCache first. detach cancels a load that
 * is still pending.
 */
package com.ralvatra.androidapp.modules.main.presenter;

import com.ralvatra.androidapp.core.util.RxUtils;
import com.ralvatra.androidapp.core.util.SharedPreferenceManager;
import com.ralvatra.androidapp.local.database.DatabaseRepository;
import com.ralvatra.androidapp.local.network.model.MiscellaneousResponse;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.contract.BadgesContract;
import com.ralvatra.sdk.qtracker.ui.core.base.QCommonPresenter;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import timber.log.Timber;

public class BadgesPresenter extends QCommonPresenter<BadgesContract.View> implements BadgesContract.Presenter {

    private SharedPreferenceManager mSharedPreferenceManager;
    private DatabaseRepository mDatabaseRepository;
    private CompositeDisposable mCompositeDisposable;

    public BadgesPresenter(DatabaseRepository repository, SharedPreferenceManager manager) {
        mCompositeDisposable = new CompositeDisposable();
        mDatabaseRepository = repository;
        mSharedPreferenceManager = manager;
    }

    @Override
    public void detach() {
        super.detach();
        mCompositeDisposable.clear();
    }

    @Override
    public void getGiftData() {
        // getMiscellaneous is null until setMiscellaneous has run, and this line would then throw
        // before any subscription exists.
        mCompositeDisposable.add(Observable.fromIterable(AppCache.getInstance().getMiscellaneous().giftList)
                .flatMap(gift -> {
                    String projectId = AppCache.getInstance().getProjectCache().getProjectInfo().getId();
                    return mDatabaseRepository.isRedeemedGift(projectId, gift.id)
                            .onErrorReturnItem(false)
                            .map(redeemed -> {
                                Timber.d("[DEBUG] gift=[%s] redeemed=[%s]", gift.id, redeemed);
                                // Writes the flag onto the cached gift object itself, so later
                                // readers of the cached response see it too.
                                gift.redeemed = redeemed;
                                return gift;
                            });
                })
                .toList()
                .toObservable()
                .compose(RxUtils.applySchedulers())
                .subscribe(gifts -> {
                    if (hasView()) {
                        String projectId = AppCache.getInstance().getProjectCache().getProjectInfo().getId();
                        // For project p1 the key is p1_globalRedeemable, which defaults to true
                        // when it was never stored.
                        mView.onGiftDataReturned(gifts, mSharedPreferenceManager.getBoolean(projectId + "_globalRedeemable", true));
                    }
                }, throwable -> {
                    Timber.e(throwable);
                    // On error the view still gets the cached gifts with whatever redeemed flags
                    // they already carry, and redeeming is reported as not allowed.
                    if (hasView()) mView.onGiftDataReturned(AppCache.getInstance().getMiscellaneous().giftList,
                            false);
                })
        );
    }
}
