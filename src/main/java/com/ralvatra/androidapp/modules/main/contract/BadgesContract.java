/*
 * Lets a badges screen ask its presenter for gift data and receive back the gift list plus a flag
 * saying whether redeeming is allowed overall.
 */
package com.ralvatra.androidapp.modules.main.contract;

import com.ralvatra.androidapp.local.network.model.MiscellaneousResponse;
import com.ralvatra.sdk.qtracker.ui.core.base.QBasePresenter;
import com.ralvatra.sdk.qtracker.ui.core.base.QBaseView;

import java.util.List;

public interface BadgesContract {

    interface Presenter extends QBasePresenter<BadgesContract.View> {
        void getGiftData();
    }

    interface View extends QBaseView {
        void onGiftDataReturned(List<MiscellaneousResponse.Gift> giftList, boolean globalRedeemable);
    }

}
