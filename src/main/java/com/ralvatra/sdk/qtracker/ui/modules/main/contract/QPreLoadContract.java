/*
 * Pairs a preload view with its presenter: the presenter starts preloading with a QTracker, logs
 * in, or does both, and it reports back through the view's success and failure callbacks for
 * preload and authentication.
 */
package com.ralvatra.sdk.qtracker.ui.modules.main.contract;

import com.ralvatra.sdk.qtracker.ui.core.base.QBasePresenter;
import com.ralvatra.sdk.qtracker.ui.core.base.QBaseView;
import com.ralvatra.sdk.qtracker.ui.local.QProjectCache;
import com.calvetra.sdk.qtracker.core.QTracker;

public interface QPreLoadContract {
    interface View extends QBaseView {
        void onPreLoadSuccess(QProjectCache projectCache);

        void onPreLoadFail();

        void onAuthenticationSuccess(String token);

        void onAuthenticationFail();
    }

    interface Presenter extends QBasePresenter<QPreLoadContract.View> {
        void startPreLoad(QTracker qTracker);

        void loginAndPreLoad();

        void login();

        boolean isPreLoading();
    }
}
