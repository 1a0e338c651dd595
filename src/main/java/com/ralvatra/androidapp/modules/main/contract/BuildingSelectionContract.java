/*
 * The presenter fetches the project list on request, and the view receives either the list of app
 * infos or the error that stopped it.
 */
package com.ralvatra.androidapp.modules.main.contract;

import com.ralvatra.sdk.qtracker.ui.core.base.QBaseView;
import com.ralvatra.sdk.qtracker.ui.local.model.QAppInfo;

import java.util.List;

public interface BuildingSelectionContract {

    interface View extends QBaseView {
        void onProjectInfoResponse(List<QAppInfo> qAppInfoList);
        void onProjectInfoError(Throwable throwable);

    }

    interface Presenter {
        void requestData();

    }
}
