/*
 * Shows one badge passed in EXTRA_BADGE: its name, its zone description and its zone image. The
 * screen finishes with a result in one of three ways. The direction button gives RESULT_OK with
 * the badge under EXTRA_BADGE. A badge reported by AppCache gives RESULT_OK with it under
 * EXTRA_RESULT_OBTAINED_BADGE. Back gives RESULT_CANCELED. While resumed, beacon scanning feeds
 * BadgeCollector, and the activity listens to AppCache for obtained badges; both are registered in
 * onResume and undone in onPause.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.base.BaseActivity;
import com.ralvatra.androidapp.core.util.BadgeCollector;
import com.ralvatra.androidapp.local.bluetooth.beacon.AppBeacon;
import com.ralvatra.androidapp.local.bluetooth.beacon.BeaconRangingListener;
import com.ralvatra.androidapp.local.bluetooth.beacon.BeaconScanner;
import com.ralvatra.androidapp.local.model.Badge;
import com.ralvatra.androidapp.local.network.GlideUtils;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.AppUncaughtExceptionHandler;

import java.util.List;

public class BadgeDetailActivity extends BaseActivity implements BeaconRangingListener
        , AppCache.OnObtainedBadgeListener {

    public static final String TAG = BadgeDetailActivity.class.getSimpleName();
    public static final String EXTRA_BADGE = "badge";
    public static final String EXTRA_RESULT_OBTAINED_BADGE = "obtainedBadge";
    private ImageView btBack;
    private TextView tvTitle, tvContent;
    private ImageView ivZone;
    private Badge badge;
    /**
     * The scanner is created during field initialisation and gets its listener in the constructor,
     * before onCreate runs.
     */
    private BeaconScanner beaconScanner = new BeaconScanner(this);
    private RelativeLayout btDirection;

    public BadgeDetailActivity() {
        beaconScanner.setBeaconRangingListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badge_detail);
        // Replaces the process-wide default uncaught exception handler, not just one for this
        // screen.
        Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(this));

        /* getIntent */
        Bundle bundle = getIntent().getExtras();

        // Without extras or a badge, the activity finishes before any view is looked up, so the
        // later UI code can assume a non-null badge.
        if (bundle == null) {
            finish();
            return;
        }

        badge = bundle.getParcelable(EXTRA_BADGE);
        if (badge == null) {
            finish();
            return;
        }

        /* init UI */
        btBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_badge_name);
        tvContent = findViewById(R.id.tv_badge_detail);
        ivZone = findViewById(R.id.iv_badge_detail);
        btDirection = findViewById(R.id.bt_direction);
        tvTitle.setText(badge.getName());
        tvContent.setText(badge.getRelatedBeaconZone().getDescription());
        Glide.with(this).load(GlideUtils.createGlideUrl(badge.getRelatedBeaconZone().getImage())).into(ivZone);
        btBack.setOnClickListener(view -> {
            onBackPressed();
        });

        btDirection.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_BADGE, badge);
            setResult(RESULT_OK, intent);
            finish();
        });

        // Directions are offered only when the badge has a non-empty location; a null or empty
        // location hides the button.
        if (badge.getLocation() == null || badge.getLocation().isEmpty()) {
            btDirection.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppCache.getInstance().addOnObtainedBadgeListener(this);
        // init runs before start on every resume, because onPause stops the scanner.
        beaconScanner.init();
        beaconScanner.start();
    }

    @Override
    protected void onPause() {
        // Scanning stops and the listener is removed before super.onPause, mirroring the order
        // used in onResume.
        beaconScanner.stop();
        AppCache.getInstance().removeOnObtainedBadgeListener(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onBeaconDetected(List<AppBeacon> scanBeacons) {
        // Detection is only handed to BadgeCollector. Any badge it awards comes back through
        // onObtainedBadge.
        BadgeCollector.getInstance().collectByDetectedBeacon(scanBeacons);

    }

    @Override
    public void onNoBeaconDetected() {
    }

    @Override
    public void onObtainedBadge(Badge badge) {
        // The result and finish() are posted to the UI thread, whatever thread AppCache calls
        // from. The badge parameter shadows the field, so the newly obtained badge is the one
        // returned.
        runOnUiThread(() -> {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT_OBTAINED_BADGE, badge);
            setResult(RESULT_OK, intent);
            finish();
        });
    }
}
