/*
 * Startup screen that obtains fine-location permission, loads project data, and then opens the
 * main screen. Control runs from the permission check in FirstLoadActivityPermissionsDispatcher to
 * the inherited preload(). On success, the project cache is stored in AppCache and the presenter
 * sets up its API client and downloads data, whose outcome returns through the
 * AppDataContract.View callbacks. Denying location still lets loading continue after a notice
 * dialog. Preload failures retry automatically up to MAX_LOAD_ATTEMPT, tracked in loadAttempt,
 * after which a dialog offers a manual retry; a failed data download goes straight to that dialog.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.base.BaseActivity;
import com.ralvatra.androidapp.core.util.BadgeCollector;
import com.ralvatra.androidapp.core.util.SharedPreferenceManager;
import com.ralvatra.androidapp.local.database.DatabaseRepository;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.contract.AppDataContract;
import com.ralvatra.androidapp.modules.main.presenter.AppDataPresenter;
import com.ralvatra.sdk.qtracker.ui.local.QProjectCache;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.QPreLoadActivity;
import com.calvetra.sdk.qtracker.core.model.location.QBuilding;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import timber.log.Timber;

/**
 * Pairs with FirstLoadActivityPermissionsDispatcher, which calls the annotated methods below by
 * name.
 */
@RuntimePermissions
public class FirstLoadActivity extends QPreLoadActivity implements AppDataContract.View {

    private static final String TAG = "FirstLoadActivity";

    private AppDataContract.Presenter mPresenter;

    private final int MAX_LOAD_ATTEMPT = 3;
    /**
     * Counts preload attempts; onCreate sets it to 1 and onPreLoadFail compares it against
     * MAX_LOAD_ATTEMPT.
     */
    private int loadAttempt;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.setupActivity(this);
        setContentView(R.layout.activity_first_load);

        DatabaseRepository repository = new DatabaseRepository(getApplication());
        mPresenter = new AppDataPresenter(SharedPreferenceManager.getInstance(getApplication()), repository);
        // The presenter is attached before the permission check because, when permission is
        // already held, the dispatcher call below runs preload() synchronously, and the success
        // path uses mPresenter.
        mPresenter.attach(this);
        loadAttempt = 1;

        FirstLoadActivityPermissionsDispatcher.grantedLocationWithPermissionCheck(FirstLoadActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher route the location request to grantedLocation
        // or onLocationDenied.
        FirstLoadActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public void grantedLocation() {
        preload();
    }

    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    public void showRationaleForLocation(final PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("This app needs location access");
        builder.setMessage("Please grant location access so the background badge collection feature can be used.");
        builder.setPositiveButton(R.string.ok, null);
        // Any dismissal, whether by OK, back or an outside tap, proceeds to the system permission
        // prompt, so the rationale never ends the flow on its own.
        builder.setOnDismissListener(dialog -> request.proceed());
        builder.show();
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    public void onLocationDenied() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Functionality limited");
        builder.setMessage("Background award collection feature is not available as location access has been denied. Please scan QR codes to collect awards instead.");
        builder.setPositiveButton(R.string.ok, null);
        // Loading continues once the notice is closed, so a denial only limits features and does
        // not block startup.
        builder.setOnDismissListener(dialog -> preload());
        AlertDialog dialog = builder.create();
        dialog.show();
        // The button is fetched after show() because the dialog creates its buttons only when
        // shown; the null check covers the case where it is still absent.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if(positiveButton!=null)positiveButton.setTextColor(getResources().getColor(R.color.purple));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with attach in onCreate.
        mPresenter.detach();
    }

    @Override
    public void onPreLoadSuccess(QProjectCache projectCache) {
        // Stored first because startMainActivity later reads the project cache back from AppCache;
        // the API client is initialised before the download that uses it.
        AppCache.getInstance().setProjectCache(projectCache);
        mPresenter.initApiClient();
        mPresenter.downloadData();
    }

    @Override
    public void onPreLoadFail() {
        Timber.e("onPreLoadFail %d/%d", loadAttempt, MAX_LOAD_ATTEMPT);
        // With loadAttempt starting at 1 and a maximum of 3, failures at 1 and 2 each retry, and
        // the third failure shows the dialog, for three preloads in total.
        if (loadAttempt < MAX_LOAD_ATTEMPT) {
            loadAttempt++;
            preload();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogThemeRedTitle);
            builder.setTitle(getResources().getString(R.string.redeem_prize_alert_title));
            builder.setTitle(getResources().getString(R.string.firstLoad_retry_title));
            builder.setMessage(getResources().getString(R.string.firstLoad_retry_content));
            builder.setPositiveButton(R.string.retry,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reset to 0, so after a manual retry, failures at 0, 1 and 2 retry
                            // automatically and the dialog returns only when a preload fails at 3.
                            loadAttempt = 0;
                            preload();
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if(positiveButton!=null)positiveButton.setTextColor(getResources().getColor(R.color.purple));
        }
    }


    /**
     * AppDataContract View members
     */
    @Override
    public void onAppNeedUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogThemeRedTitle);
        builder.setTitle(R.string.force_update_title);
        builder.setMessage(R.string.force_update_message);
        builder.setPositiveButton(R.string.force_update_play_store, (dialog, which) -> {
            String appPackageName = getPackageName();
            try {
                // The market URI opens the store app; if no activity handles it, the web listing
                // opens instead, and finish() runs in both cases.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            finish();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDataDownloaded() {
        startMainActivity();
    }

    @Override
    public void onDataNotDownloaded() {
        // Forcing the counter to the maximum skips automatic retries and shows the retry dialog at
        // once; its Retry button restarts from preload().
        loadAttempt = MAX_LOAD_ATTEMPT;
        onPreLoadFail();
    }

    /**
     * Private methods
     */

    private void startMainActivity() {
        List<QBuilding> buildings = new ArrayList<>(AppCache.getInstance().getProjectCache().getBuildings().values());
        // With no buildings, nothing is started and this screen stays open.
        if (buildings.size() == 0) {
            return;
        }

        // Takes the first building in the map's value iteration order and makes it current in
        // AppCache before the beacon filter is refreshed and MainActivity is opened with it.
        QBuilding building = buildings.get(0);
        AppCache.getInstance().setBuildingDetails(building.getId());
        BadgeCollector.getInstance().updateBeaconFilter();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_BUILDING, building);
        startActivity(intent);
    }
}
