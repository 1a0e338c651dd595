/*
 * Shows a newly obtained badge with its icon, name and code, and vibrates for 400 ms when it
 * opens. The badge is read from the EXTRA_BADGE intent extra; without one, the activity finishes
 * at once and builds no views. Confirming returns RESULT_OK with the same badge under EXTRA_BADGE,
 * so the caller can move the map to that badge's zone.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.base.BaseActivity;
import com.ralvatra.androidapp.local.model.Badge;
import com.ralvatra.androidapp.local.network.GlideUtils;
import com.ralvatra.androidapp.modules.main.AppUncaughtExceptionHandler;
import com.ralvatra.androidapp.modules.main.ui.custom.BadgeView;

import timber.log.Timber;

public class ObtainBadgeAlertActivity extends BaseActivity {

    public static final String EXTRA_BADGE = "badge";
    Badge badge;
    private ImageView ivIcon;
    private BadgeView badgeView;
    private TextView tvTitle;
    private ImageView ivConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obtain_badge_alert);
        Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(this));

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            badge = bundle.getParcelable(EXTRA_BADGE);
        }

        // Stops before any view binding, so the code below can treat the badge as non-null.
        if (badge == null) {
            finish();
            return;
        }

        ivIcon = findViewById(R.id.iv_badge_icon);
        badgeView = findViewById(R.id.badge);
        tvTitle = findViewById(R.id.tv_badge);
        ivConfirm = findViewById(R.id.iv_confirm);

        // The image address goes through GlideUtils.createGlideUrl rather than being loaded as a
        // plain string.
        Glide.with(this)
                .load(GlideUtils.createGlideUrl(badge.getImage()))
                .into(ivIcon);
        tvTitle.setText(badge.getName());

        Timber.d("<DEBUG> badge = %d", badge.getOrder());
        // Concatenating with the empty string turns the code into text for the badge view.
        badgeView.setText("" + badge.getCode());

        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_BADGE, badge);
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates once for 400 milliseconds when the alert is created.
        vibrator.vibrate(400);
    }
}
