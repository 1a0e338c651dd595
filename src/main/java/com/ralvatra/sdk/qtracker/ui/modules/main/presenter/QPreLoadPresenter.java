/*
 * Authenticates a tracker instance and then preloads the project's buildings, their details and
 * its categories into a fresh QProjectCache, reporting each outcome to the attached view. The
 * private login builds a tracker from the cached app info and stores it in
 * QTrackerCache.selectedInstance, which startPreLoad then reads through. Buildings and categories
 * are requested at the same time, and each building's detail is requested once the building list
 * arrives. Every completed part passes through checkPreloadFinished, and isPreloading is the only
 * state that guards against overlapping runs.
 */
package com.ralvatra.sdk.qtracker.ui.modules.main.presenter;

import android.content.Context;

import com.ralvatra.sdk.qtracker.ui.core.base.QCommonPresenter;
import com.ralvatra.sdk.qtracker.ui.core.util.QTrackerUtils;
import com.ralvatra.sdk.qtracker.ui.local.QProjectCache;
import com.ralvatra.sdk.qtracker.ui.local.QTrackerCache;
import com.ralvatra.sdk.qtracker.ui.modules.main.contract.QPreLoadContract;
import com.calvetra.sdk.qtracker.core.QConfig;
import com.calvetra.sdk.qtracker.core.QTracker;
import com.calvetra.sdk.qtracker.core.listener.AuthenticationListener;
import com.calvetra.sdk.qtracker.core.model.category.QCategory;
import com.calvetra.sdk.qtracker.core.model.location.QBuilding;
import com.calvetra.sdk.qtracker.core.model.location.QBuildingDetail;
import com.calvetra.sdk.qtracker.data.iface.QDataManager;
import com.calvetra.sdk.qtracker.data.listener.QDataCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class QPreLoadPresenter extends QCommonPresenter<QPreLoadContract.View> implements QPreLoadContract.Presenter {

    private static final String TAG = "QPreLoadPresenter";
    private Context context;
    private boolean isPreloading;
    /**
     * Replaced by a new cache on every startPreLoad run, so callbacks from one run fill the cache
     * created for that run.
     */
    private QProjectCache qProjectCache;

    public QPreLoadPresenter(Context context) {
        this.context = context;
        this.isPreloading = false;

    }

    /**
     * QTrackerCache.qAppInfo must be set before this is called. Each call replaces
     * selectedInstance with a newly created tracker, built with debug and loadCache both off.
     * init() starts authentication, and the result arrives only through the listener.
     */
    private void login(AuthenticationListener listener){
        QConfig qConfig = QTrackerUtils.getQConfig(context, QTrackerCache.qAppInfo.getAppId(), QTrackerCache.qAppInfo.getSecret());
        QTrackerCache.selectedInstance = QTracker.create(context, qConfig);
        QTrackerCache.selectedInstance.debug(false).loadCache(false).authenticationListener(listener).init();
    }

    @Override
    public void login() {
        this.login(new AuthenticationListener() {
            @Override
            public void onSuccess(String uid){

                mView.onAuthenticationSuccess(uid);
            }

            @Override
            public void onFail(){
                mView.onAuthenticationFail();
            }
        });
    }

    @Override
    public void loginAndPreLoad() {

        // Preloading starts only after authentication succeeds, and it uses the selectedInstance
        // that the login just stored.
        this.login(new AuthenticationListener() {
            @Override
            public void onSuccess(String uid) {
                mView.onAuthenticationSuccess(uid);
                QPreLoadPresenter.this.startPreLoad(QTrackerCache.selectedInstance);
            }

            @Override
            public void onFail() {
                // When login fails, preload failure is also reported, so a view waiting on the
                // preload is released.
                mView.onAuthenticationFail();
                mView.onPreLoadFail();
            }
        });
    }

    /**
     * 프리로드를 시작한다.
     * @param qTracker authentication이 성공한 상태의 qTracker
     */
    @Override
    public void startPreLoad(final QTracker qTracker) {

        // Only one preload runs at a time. The flag is cleared on success in
        // checkPreloadFinished and wherever a failure is reported.
        if(this.isPreloading)
            return;

        // Checked before the flag is set, so a rejected tracker leaves isPreloading false and a
        // later call may retry.
        if (!qTracker.isAuthenticated()) {
            mView.onPreLoadFail();
            return;
        }


        this.isPreloading = true;

        this.qProjectCache = QProjectCache.create(qTracker.getProjectInfo());

        // This data manager serves both the building requests and the category requests below,
        // which are issued without waiting on each other.
        final QDataManager dataManager = qTracker.obtainDataManager(context);

        dataManager.loadAllBuildings(new QDataCallback<List<QBuilding>>(){
            @Override
            public void onSuccess(List<QBuilding> buildings) {
                // Buildings are keyed by id. If two buildings share an id, the later one in the
                // list replaces the earlier one.
                Map<String, QBuilding> buildingMap = new HashMap<>();

                for (QBuilding building : buildings) {
                    buildingMap.put(building.getId(), building);
                }

                Timber.d("[DEBUG] buildings are loaded. size=%d", buildingMap.size());

                qProjectCache.setBuildings(buildingMap);

                // With no buildings, no detail requests are sent. The detail part of the cache is
                // filled with an empty set instead, and completion is checked as after a detail.
                if(buildings.size() > 0){
                    // One detail request is sent per building. For example, 3 buildings give 3
                    // detail callbacks, and with the categories callback the gate may be reached
                    // up to 4 times, in any order.
                    for(final QBuilding building : buildings) {
                        dataManager.loadBuildingDetail(building.getId(), new QDataCallback<QBuildingDetail>() {
                            @Override
                            public void onSuccess(QBuildingDetail data) {

                                Timber.d("[DEBUG] building details are loaded id=%s", data.getBuildingId());

                                // The detail is stored under the id from the building list, not
                                // under data.getBuildingId().
                                qProjectCache.putBuildingDetail(building.getId(), data);
                                checkPreloadFinished(qProjectCache);
                            }

                            @Override
                            public void onError(int code) {
                                // A single failed request ends the run: the flag is cleared and
                                // the view is told, while other requests already sent may still
                                // call back.
                                isPreloading = false;
                                mView.onPreLoadFail();
                            }
                        });
                    }
                }
                else{
                    qProjectCache.putEmptyBuildingDetails();
                    checkPreloadFinished(qProjectCache);
                }
            }

            @Override
            public void onError(int code) {
                isPreloading = false;
                mView.onPreLoadFail();
            }
        });


        // Sent right after the building request, without waiting for it, so the categories may be
        // stored before or after any building data.
        dataManager.loadAllCategories(new QDataCallback<List<QCategory>>(){
            @Override
            public void onSuccess(List<QCategory> data) {
                Map<String, QCategory> cateMap = new HashMap<>();

                for (QCategory c : data) {
                    cateMap.put(c.getId(), c);
                }

                Timber.d("[DEBUG] categories are loaded size=%d", cateMap.size());
                qProjectCache.setCategories(cateMap);
                checkPreloadFinished(qProjectCache);
            }

            @Override
            public void onError(int code) {
                isPreloading = false;
                mView.onPreLoadFail();
            }
        });
    }

    @Override
    public boolean isPreLoading() {
        return this.isPreloading;
    }

    /**
     * Completion gate, reached after each building detail and after the categories. It reports
     * success only once QProjectCache.isCached() is true, so whichever callback arrives last
     * triggers onPreLoadSuccess. isPreloading is reset here and in each onError.
     */
    private void checkPreloadFinished(QProjectCache projectCache){
        // isCached is called statically rather than on projectCache, so the answer comes from
        // QProjectCache's own state and not from the argument.
        if(QProjectCache.isCached()){

            this.isPreloading = false;
            mView.onPreLoadSuccess(projectCache);
        }
        else{
            Timber.d("[DEBUG] cache is not yet finish, wait for it.");
        }
    }

}
