/*
 * Lists the buildings (QAppInfo) delivered by the presenter. Choosing one clears AppCache, stores
 * the choice in QTrackerCache.qAppInfo and starts FirstLoadActivity. The swipe-refresh layout
 * serves only as a loading spinner: it spins from onCreate and is disabled once the list is shown.
 * When exactly one building comes back, it is chosen automatically and this screen finishes. Back
 * asks for confirmation before closing the app's activities.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.contract.BuildingSelectionContract;
import com.ralvatra.androidapp.modules.main.presenter.BuildingSelectionPresenter;
import com.ralvatra.androidapp.modules.main.ui.adapter.BuildingSelectionListAdapter;
import com.ralvatra.sdk.qtracker.ui.local.QTrackerCache;
import com.ralvatra.sdk.qtracker.ui.local.model.QAppInfo;

import java.util.List;

public class BuildingSelectionActivity extends AppCompatActivity implements
        BuildingSelectionListAdapter.OnBuildingClickListener,
        BuildingSelectionContract.View {

    /**
     * The presenter is attached in onCreate and detached in onDestroy, so its responses only reach
     * a live view.
     */
    private BuildingSelectionPresenter mPresenter = new BuildingSelectionPresenter();
    private RecyclerView mRvBuilding;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_building_selection);

        mRvBuilding = findViewById(R.id.rv_building);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setRefreshing(true);

        // attach must come before requestData so the response has a view to deliver to.
        mPresenter.attach(this);
        mPresenter.requestData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detach();
    }

    @Override
    public void onBuildingClick(QAppInfo qAppInfo) {
        // The cache is cleared before the new app info is set, so data loaded for a previously
        // chosen building does not carry over.
        AppCache.getInstance().clearCache();
        QTrackerCache.qAppInfo = qAppInfo;
        // This activity stays open behind FirstLoadActivity, so Back from there returns to the
        // list. The single-building path is the exception and finishes it.
        startActivity(new Intent(this, FirstLoadActivity.class));

    }

    @Override
    public void onProjectInfoResponse(List<QAppInfo> qAppInfoList) {
        // Only a list of size 1 is auto-selected. An empty list takes the else branch and shows an
        // empty list.
        if (qAppInfoList.size() == 1) {
            onBuildingClick(qAppInfoList.get(0));
            finish();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            // Disabling the layout stops the user from pulling to refresh once the list is shown.
            mSwipeRefreshLayout.setEnabled(false);
            BuildingSelectionListAdapter buildingAdapter = new BuildingSelectionListAdapter(qAppInfoList);
            buildingAdapter.setOnBuildingClickListener(this);
            mRvBuilding.setLayoutManager(new LinearLayoutManager(this));
            mRvBuilding.setAdapter(buildingAdapter);
        }

    }

    @Override
    public void onProjectInfoError(Throwable throwable) {
        // The spinner stops, and Retry requests the list again.
        mSwipeRefreshLayout.setRefreshing(false);
        new AlertDialog.Builder(this)
                .setTitle(R.string.firstLoad_retry_title)
                .setMessage(R.string.buildingSelection_retry_content)
                .setPositiveButton(R.string.retry, (dialogInterface, i) -> {
                    mSwipeRefreshLayout.setRefreshing(true);
                    mPresenter.requestData();
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure to quit this app?");
        builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
            // finishAffinity closes this activity and the activities below it in the task that
            // share its affinity.
            finishAffinity();
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The buttons are fetched only after show(), and both are null-checked before recolouring.
        Button alertButtonOk = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button alertButtonCancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        if (alertButtonOk != null) {
            alertButtonOk.setTextColor(getResources().getColor(R.color.purple));
        }
        if (alertButtonCancel != null) {
            alertButtonCancel.setTextColor(getResources().getColor(R.color.darkGray));
        }
    }
}
