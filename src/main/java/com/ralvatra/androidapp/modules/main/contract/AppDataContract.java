/*
 * Pairs a view told whether the download succeeded, failed or was refused for an outdated app,
 * with a presenter that builds its API client and then downloads.
 */
package com.ralvatra.androidapp.modules.main.contract;

import com.ralvatra.sdk.qtracker.ui.core.base.QBasePresenter;
import com.ralvatra.sdk.qtracker.ui.core.base.QBaseView;

public interface AppDataContract {

    interface View extends QBaseView {
        void onAppNeedUpdate();
        void onDataDownloaded();
        void onDataNotDownloaded();
    }

    interface Presenter extends QBasePresenter<AppDataContract.View> {
        void initApiClient();
        void downloadData();
    }
}
