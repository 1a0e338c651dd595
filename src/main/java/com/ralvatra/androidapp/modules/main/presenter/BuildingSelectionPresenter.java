/*
 * Turns the fixed list of project app infos into the enabled projects shown for building
 * selection. For each project it requests an access token from the auth service, uses the token to
 * read the project's info from the core API, drops projects the server reports as disabled and
 * merges the two into a QAppInfo. All results are gathered into one list for the view. The core
 * client is made once in the constructor, while a new auth client is made for each project, and
 * any single failed request ends the whole load in onProjectInfoError.
 */
package com.ralvatra.androidapp.modules.main.presenter;

import android.util.Pair;

import com.ralvatra.androidapp.core.util.RxUtils;
import com.ralvatra.androidapp.local.constant.LaSalleProject;
import com.ralvatra.androidapp.local.network.AuthRetrofitClient;
import com.ralvatra.androidapp.local.network.RetrofitClient;
import com.ralvatra.androidapp.modules.main.contract.BuildingSelectionContract;
import com.ralvatra.sdk.qtracker.ui.core.base.QCommonPresenter;
import com.ralvatra.sdk.qtracker.ui.local.model.QAppInfo;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class BuildingSelectionPresenter extends QCommonPresenter<BuildingSelectionContract.View> implements BuildingSelectionContract.Presenter {


    private RetrofitClient mRetrofitClient;
    private CompositeDisposable mCompositeDisposable;

    public BuildingSelectionPresenter() {
        mRetrofitClient = RetrofitClient.newInstance();
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    public void detach() {
        super.detach();
        mCompositeDisposable.clear();
    }

    @Override
    public void requestData() {
        // Zipping with Observable.just keeps each project paired with its response, so the final
        // step takes the app id and secret from the project and the rest from the server's info.
        // The token is sent as "bearer " plus its value. flatMap lets the projects' requests
        // overlap, so the list order can differ from the fixed order.
        mCompositeDisposable.add(Observable.fromIterable(LaSalleProject.Q_APP_INFO)
                // Step-1: get project access token
                .flatMap(
                        project -> Observable.zip(
                                Observable.just(project),
                                AuthRetrofitClient.create().api().getProjectAccessToken(
                                        project.getAppId(),
                                        project.getDecryptedSecret(),
                                        "secret",
                                        "qtracker-sdk",
                                        "qtracker.mobile.sdk",
                                        "password"
                                ),
                                Pair::new
                        )
                )
                // Step-2: read basic info of the registered project, e.g. tenant id.
                .flatMap(
                        pair -> Observable.zip(
                                Observable.just(pair.first),
                                mRetrofitClient.api().getProjectInfoByAccessToken("bearer " + pair.second.accessToken),
                                Pair::new
                        )
                )
                // Step-3: collect basic info.
                .filter(pair -> pair.second.enabled)
                .map(pair -> new QAppInfo(
                        pair.first.getAppId(),
                        pair.first.getSecret(),
                        pair.second.id,
                        pair.second.name,
                        pair.second.enabled,
                        pair.second.imageId,
                        pair.second.tenantId
                ))
                .toList()
                .toObservable()
                .compose(RxUtils.applySchedulers())
                .subscribe(list -> {
                    // If the server reports every project as disabled, the view still gets a list,
                    // only an empty one.
                    if (hasView()) mView.onProjectInfoResponse(list);
                }, throwable -> {
                    // One failed request replaces the whole result, so the projects that did load
                    // are not shown either.
                    if (hasView()) mView.onProjectInfoError(throwable);
                }));
    }
}
