/*
 * Shows a fixed programme image in a zoomable image view, and a single tap fades an overlay layout
 * in or out. Taps that arrive while a fade is still running are ignored. The overlay's visibility
 * is switched at the edges of each animation, so the fade itself can be seen.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.animation.Animator;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.base.BaseActivity;
import com.ralvatra.androidapp.modules.main.AppUncaughtExceptionHandler;
import com.ralvatra.androidapp.modules.main.ui.custom.CustomImageViewTouch;
import com.ralvatra.sdk.qtracker.ui.core.util.QAnimationUtils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ProgrammeEventActivity extends BaseActivity {

    private static final String TAG = ProgrammeEventActivity.class.getSimpleName();
    private CustomImageViewTouch ivPhoto;
    private ImageView ivBack;
    private RelativeLayout layoutOverlay;
    /**
     * Keeps the latest fade animation so toggleOverlay can tell whether one is still running; null
     * until the first tap.
     */
    private Animator overlayAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programme_event);
        Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(this));

        ivBack = findViewById(R.id.iv_back);
        ivPhoto = findViewById(R.id.iv_photo);
        layoutOverlay = findViewById(R.id.layout_overlay);

        Glide.with(this)
                .load(R.drawable.img_programme)
                .into(ivPhoto);

        // Single taps go to the overlay toggle, while the other gestures are still handled by the
        // zoomable image view.
        ivPhoto.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                toggleOverlay();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void toggleOverlay() {
        Log.d(TAG, "isRunning: "+(overlayAnimator != null && overlayAnimator.isRunning()));
        // A tap during a running fade does nothing, which stops two animators from changing the
        // same layout at once.
        if (overlayAnimator != null && overlayAnimator.isRunning()) {
            return;
        }

        // The current visibility decides the direction: a visible overlay fades out from 1 to 0,
        // otherwise it fades in from 0 to 1.
        if (layoutOverlay.getVisibility() == View.VISIBLE) {
            overlayAnimator = QAnimationUtils.getFadeAnimator(layoutOverlay, 1, 0);
            overlayAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Set to GONE only when the fade-out ends, so the overlay stays on screen
                    // while its alpha drops.
                    layoutOverlay.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            overlayAnimator.start();
        } else {
            overlayAnimator = QAnimationUtils.getFadeAnimator(layoutOverlay, 0, 1);
            overlayAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made VISIBLE as soon as the fade-in starts; a GONE view would not draw its
                    // rising alpha.
                    layoutOverlay.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            overlayAnimator.start();
        }
    }
}
