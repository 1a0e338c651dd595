/*
 * Shows a certificate image with the user's name, a badge count and today's date laid over it, and
 * saves the composed result as a JPEG. onCreate starts a Glide load into ivCert and keeps the
 * overlay text invisible until the image arrives. initLayout waits for the first layout pass, fits
 * layoutCert to a 9:16 box, and places each overlay by scaling positions from the original
 * certificate's pixel size held in AppCache. Tapping the name swaps tvName for the editable
 * etName; isEditingName records which one is showing. The download button checks storage
 * permission (or resumes after the permission dialog) and then renders layoutCert into a bitmap
 * and writes it to a file.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.base.BaseActivity;
import com.ralvatra.androidapp.local.network.GlideUtils;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.AppUncaughtExceptionHandler;
import com.ralvatra.androidapp.modules.main.ui.custom.AutoResizeEditText;
import com.ralvatra.sdk.qtracker.ui.core.util.DimenUtil;
import com.ralvatra.sdk.qtracker.ui.core.util.QAnimationUtils;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.QLoadingLayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GenerateCertActivity extends BaseActivity {

    private static final String TAG = "GenerateCertActivity";

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on this
     * value.
     */
    private static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 1;

    //variables
    private static String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Intent extra key for the badge count; if the extra is missing, the default -1 makes onCreate
     * call finish().
     */
    public static final String EXTRA_BADGE_COUNT = "badgeCount";

    //get badge from intent
    private int badgeCount;
    /**
     * True while etName is shown in place of tvName; onBackPressed reads it to decide whether back
     * ends the edit or leaves the screen.
     */
    private boolean isEditingName;

    //layout
    private RelativeLayout layoutParent;
    /**
     * Container whose drawn contents become the saved image; initLayout resizes it to a 9:16 box.
     */
    private FrameLayout layoutCert;
    /**
     * Kept the same size as layoutCert by initLayout.
     */
    private RelativeLayout layoutUi;
    private ImageView ivBack;
    private ImageView ivCert;
    /**
     * etName and tvName get the same margins and height, so exactly one of them is visible at that
     * spot at a time.
     */
    private AutoResizeEditText etName;
    private TextView tvName;
    private TextView tvBadgeCount;
    private TextView tvDate;
    private RelativeLayout btDownload;

    //helpers
    private QLoadingLayer loadingLayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_generate_cert);

        // Catch uncaughtException
        Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(this));

        //Get extra from intent
        badgeCount = getIntent().getExtras().getInt(EXTRA_BADGE_COUNT, -1);
        // -1 is the fallback from getInt, so it means the extra was not supplied.
        if (badgeCount == -1) {
            finish();
        }

        //region init layout
        layoutParent = findViewById(R.id.layout_parent);
        layoutCert = findViewById(R.id.layout_cert);
        layoutUi = findViewById(R.id.layout_ui);
        ivBack = findViewById(R.id.iv_back);
        ivCert = findViewById(R.id.iv_cert);
        etName = findViewById(R.id.et_name);
        tvName = findViewById(R.id.tv_name);
        tvBadgeCount = findViewById(R.id.tv_badge_count);
        tvDate = findViewById(R.id.tv_date);
        btDownload = findViewById(R.id.bt_download);
        //endregion

        //init loadingLayer
        loadingLayer = new QLoadingLayer(this,
                findViewById(R.id.layout_loading));
        // The loading layer is hidden once the image is ready or has failed to load; the text
        // views are shown only with the image.
        loadingLayer.show();

        //hide cert views
        hideCertViews();

        //set img to ivCert
        Glide.with(this)
                .load(GlideUtils.createGlideUrl(
                        AppCache.getInstance().getMiscellaneous().certificate.certImageId))
                .listener(new RequestListener<Drawable>() {
                    // Returning false lets Glide carry on with its default handling; the only
                    // extra step is removing the loading overlay.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadingLayer.hide();
                        return false;
                    }

                    // Returning false still lets Glide put the drawable into ivCert. The overlay
                    // text fades in only on this path, so after a failed load it stays at alpha 0.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingLayer.hide();
                        showCertViews();
                        return false;
                    }
                })
                .into(ivCert);

        //init layout
        initLayout();

        //init UI name
        finishEditingName();

        //set ivBack click listener
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //set bt download click listener
        btDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When write permission is missing, a request is issued and false is returned;
                // saving then continues from onRequestPermissionsResult if the user grants it.
                if (verifyStoragePermissions()) {
                    saveCert();
                }
            }
        });

        //set name listener
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditingName();
            }
        });
    }

    /**
     * Alpha is used instead of visibility, so the views still take part in layout and initLayout
     * can position them before the image is ready.
     */
    private void hideCertViews() {
        tvName.setAlpha(0);
        tvBadgeCount.setAlpha(0);
        tvDate.setAlpha(0);
    }

    /**
     * Fades each overlay from fully transparent to opaque; the only caller is the Glide success
     * callback.
     */
    public void showCertViews() {
        QAnimationUtils.getFadeAnimator(tvName, 0, 1).start();
        QAnimationUtils.getFadeAnimator(tvBadgeCount, 0, 1).start();
        QAnimationUtils.getFadeAnimator(tvDate, 0, 1).start();
    }

    /**
     * The measuring work runs in a one-shot global layout listener, because getWidth and getHeight
     * return real sizes only after the first layout pass. The badge text and date are set straight
     * away.
     */
    private void initLayout() {
        //layout cert to fit with image
        layoutCert.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int layoutCertWidth = layoutCert.getWidth();
                int layoutCertHeight = layoutCert.getHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutCert.getLayoutParams();
                // Compares the measured aspect ratio with 9:16 (0.5625) and shrinks the longer
                // side to fit. For example, 1080x2160 gives 0.5 < 0.5625, so the height becomes
                // 1080/9*16 = 1920. 1200x1920 gives 0.625, so the width becomes 1920/16*9 = 1080.
                float ratio = (float) layoutCertWidth / layoutCertHeight;
                float preferRatio = (float) 9 / 16;
                if (ratio < preferRatio) {
                    //large height
                    layoutParams.width = layoutCertWidth;
                    layoutParams.height = (int) (layoutCertWidth / 9.0 * 16.0);
                    layoutCert.setLayoutParams(layoutParams);
                } else if (ratio > preferRatio) {
                    //large width
                    layoutParams.width = (int) (layoutCertHeight / 16.0 * 9.0);
                    layoutParams.height = layoutCertHeight;
                    layoutCert.setLayoutParams(layoutParams);
                } else {
                    //equal ratio
                    layoutParams.width = layoutCertWidth;
                    layoutParams.height = layoutCertHeight;
                    layoutCert.setLayoutParams(layoutParams);
                }
                Log.d(TAG, "===> layoutCert: width=" + layoutParams.width + ", height=" + layoutParams.height);

                // The certificate's original pixel size is the reference frame. Every overlay
                // coordinate below is multiplied by displayed size / original size on its own
                // axis.
                int originalCertHeight = AppCache.getInstance().getMiscellaneous().certificate.certHeight;
                int originalCertWidth = AppCache.getInstance().getMiscellaneous().certificate.certWidth;

                //region layout ui
                RelativeLayout.LayoutParams layoutUiParams = (RelativeLayout.LayoutParams) layoutUi.getLayoutParams();
                layoutUiParams.width = layoutParams.width;
                layoutUiParams.height = layoutParams.height;
                layoutUi.setLayoutParams(layoutUiParams);
                Log.d(TAG, "===> layoutUi: width=" + layoutUiParams.width + ", height=" + layoutUiParams.height);
                //endregion

                //region layout name
                int nameHeight = (int) ((double) layoutParams.height * 100 / originalCertHeight);
                // userNamePositionY is used as the bottom edge of the name box, so the scaled
                // height is subtracted to get the top margin. With equal display and original
                // heights, Y = 800 and nameHeight = 100 give a top of 700.
                int nameTop = (int) (layoutParams.height
                        * AppCache.getInstance().getMiscellaneous().certificate.userNamePositionY
                        / originalCertHeight - nameHeight);
                int nameLeft = (int) (layoutParams.width
                        * AppCache.getInstance().getMiscellaneous().certificate.userNamePositionX
                        / originalCertWidth);
                FrameLayout.LayoutParams layoutNameParams = (FrameLayout.LayoutParams) etName.getLayoutParams();
                layoutNameParams.leftMargin = nameLeft;
                layoutNameParams.topMargin = nameTop;
                layoutNameParams.height = nameHeight;
                etName.setLayoutParams(layoutNameParams);
                // Gives the auto-resizing edit field a 10dp floor so long names shrink no further
                // than that.
                etName.setMinTextSize(DimenUtil.convertDpToPixel(10, GenerateCertActivity.this));
                Log.d(TAG, "===> etName: left=" + nameLeft + ", top=" + nameTop + ", height=" + nameHeight);
                FrameLayout.LayoutParams layoutTvNameParams = (FrameLayout.LayoutParams) tvName.getLayoutParams();
                layoutTvNameParams.leftMargin = nameLeft;
                layoutTvNameParams.topMargin = nameTop;
                layoutTvNameParams.height = nameHeight;
                tvName.setLayoutParams(layoutTvNameParams);
                if (AppCache.getInstance().getMiscellaneous().certificate.userNameBold) {
                    // Both views take tvName's current typeface as the base, so etName and tvName
                    // render the name with the same style.
                    etName.setTypeface(tvName.getTypeface(), Typeface.BOLD);
                    tvName.setTypeface(tvName.getTypeface(), Typeface.BOLD);
                }
                // Color.parseColor throws IllegalArgumentException if the cached colour string
                // cannot be parsed.
                etName.setTextColor(Color.parseColor(AppCache.getInstance().getMiscellaneous().certificate.userNameColor));
                tvName.setTextColor(Color.parseColor(AppCache.getInstance().getMiscellaneous().certificate.userNameColor));
                etName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        AppCache.getInstance().getMiscellaneous().certificate.userNameSize);
                // The cached size is applied in sp, so the name's text size follows the user's
                // font scale and is not scaled to the certificate like the box positions are.
                tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        AppCache.getInstance().getMiscellaneous().certificate.userNameSize);
                Log.d(TAG, "===> tvName: left=" + nameLeft + ", top=" + nameTop + ", height=" + nameHeight);
                //endregion

                //region layout badge
                if (AppCache.getInstance().getMiscellaneous().event.enableCollection) {
                    // Fixed original-pixel box for the badge, scaled per axis. If the display
                    // matches the original size, the values pass through unchanged.
                    int badgeWidth = (int) ((double) layoutParams.width * 46 / originalCertWidth);
                    int badgeHeight = (int) ((double) layoutParams.height * 46 / originalCertHeight);
                    int badgeTop = (int) ((double) layoutParams.height * 1106 / originalCertHeight);
                    int badgeLeft = (int) ((double) layoutParams.width * 477 / originalCertWidth);
                    FrameLayout.LayoutParams layoutBadgeParams = (FrameLayout.LayoutParams) tvBadgeCount.getLayoutParams();
                    layoutBadgeParams.leftMargin = badgeLeft;
                    layoutBadgeParams.topMargin = badgeTop;
                    layoutBadgeParams.width = badgeWidth;
                    layoutBadgeParams.height = badgeHeight;
                    tvBadgeCount.setLayoutParams(layoutBadgeParams);
                    Log.d(TAG, "===> tvBadgeCount: left=" + badgeLeft + ", top=" + badgeTop
                            + ", width=" + badgeWidth + ", height=" + badgeHeight);
                } else {
                    tvBadgeCount.setVisibility(View.GONE);
                }
                //endregion

                //region layout date
                int dateWidth = (int) ((double) layoutParams.width * 211 / originalCertWidth);
                int dateHeight = (int) ((double) layoutParams.height * 35 / originalCertHeight);
                int dateTop = (int) ((double) layoutParams.height * 1513 / originalCertHeight);
                int dateLeft = (int) ((double) layoutParams.width * 62 / originalCertWidth);
                FrameLayout.LayoutParams layoutDateParams = (FrameLayout.LayoutParams) tvDate.getLayoutParams();
                layoutDateParams.leftMargin = dateLeft;
                layoutDateParams.topMargin = dateTop;
                layoutDateParams.width = dateWidth;
                layoutDateParams.height = dateHeight;
                tvDate.setLayoutParams(layoutDateParams);
                Log.d(TAG, "===> tvDate: left=" + dateLeft + ", top=" + dateTop
                        + ", width=" + dateWidth + ", height=" + dateHeight);
                //endregion

                layoutCert.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        //region init UI value
        tvBadgeCount.setText(badgeCount + "");

        // Locale.US keeps the abbreviated month name in English whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        String currentDate = sdf.format(new Date());
        tvDate.setText(currentDate);
        //endregion
    }

    private void saveCert() {
        // A name made only of whitespace counts as empty, which matches the trimming done in
        // finishEditingName.
        if (etName.getText().toString().trim().length() == 0) {
            Snackbar.make(layoutParent,
                    R.string.genCert_no_name,
                    Snackbar.LENGTH_LONG)
                    .show();

        } else {
            // The screen closes only after a successful write; after a failure it stays open so
            // the user can try again.
            if (saveCertToStorage()) {
                Toast.makeText(this,
                        getResources().getString(R.string.genCert_download_finish),
                        Toast.LENGTH_SHORT)
                        .show();
                finish();

            } else {
                Toast.makeText(this,
                        getResources().getString(R.string.genCert_download_error),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Writes to a subfolder of the public Downloads directory only when external storage is
     * mounted and write permission is granted; otherwise it falls back to app-internal storage.
     * Returns false if any step of creating or writing the file throws.
     */
    private boolean saveCertToStorage() {
        Bitmap cachedBitmap = getCertBitmap();
        OutputStream outputStream = null;
        boolean canPublic = false;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            canPublic = true;
        }
        String directoryPath = canPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + File.separator + "DJ OpenDay"
                : getFilesDir().toString();

        //make directory if it does not exist
        File dir = new File(directoryPath);
        // The mkdirs result is ignored; if the directory cannot be made, createNewFile or
        // FileOutputStream throws and the method returns false.
        dir.mkdirs();

        //set file name
        String fileName = "DJ OpenDay certificate_" + System.currentTimeMillis() + ".jpg";
        // The millisecond timestamp in the name keeps each save distinct, and any file that
        // already has the name is deleted first.
        File file = new File(dir, fileName);
        Log.i("LOAD", dir.getPath() + "/" + fileName);
        //save bitmap to file
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            // JPEG at quality 90; JPEG has no alpha, so any transparent pixels in the bitmap lose
            // their transparency.
            cachedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            //flush
            outputStream.flush();
            //close
            outputStream.close();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            // On failure the stream may be open or null, depending on where the exception
            // happened, so it is closed only if it was created.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }

    /**
     * Calls finishEditingName first so that tvName, not the edit box, shows the final name in the
     * capture. The bitmap matches layoutCert's current laid-out size. When the container has no
     * background, it is filled with black before the views are drawn over it.
     */
    private Bitmap getCertBitmap() {
        finishEditingName();
        //get bitmap from layoutCert
        Bitmap bmOverlay = Bitmap.createBitmap(layoutCert.getWidth(),
                layoutCert.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);

        Drawable backgroundDrawable = layoutCert.getBackground();
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.BLACK);
        }
        layoutCert.draw(canvas);

        return bmOverlay;
    }

    /**
     * Hides the static label, shows the editable field in the same place and opens the keyboard;
     * finishEditingName reverses each step.
     */
    private void startEditingName() {
        Log.d(TAG, "startEditingName");
        isEditingName = true;
        tvName.setVisibility(View.GONE);
        etName.setVisibility(View.VISIBLE);
        showSoftKeyboard();
    }

    /**
     * Copies the trimmed input into tvName in the configured colour; an empty input shows the
     * placeholder string in dark gray instead. onCreate also calls this to set up the initial
     * label.
     */
    private void finishEditingName() {
        //finish
        Log.d(TAG, "finishEditingName, length=" + etName.getText().toString().trim().length());
        isEditingName = false;
        if (etName.getText().toString().trim().length() > 0) {
            tvName.setText(etName.getText().toString().trim());
            tvName.setTextColor(Color.parseColor(AppCache.getInstance().getMiscellaneous().certificate.userNameColor));
        } else {
            tvName.setText(getResources().getString(R.string.genCert_placeholder));
            tvName.setTextColor(getResources().getColor(R.color.darkGray));
        }
        tvName.setVisibility(View.VISIBLE);
        etName.setVisibility(View.GONE);
        // Moving focus to tvName takes it off the now-hidden etName before the keyboard is
        // dismissed.
        tvName.requestFocus();
        hideSoftKeyboard();
    }

    //region helper functions
    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly in hideSoftKeyboard.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // Uses etName's window token; the flag value 0 hides the keyboard whatever way it was
        // shown.
        inputMethodManager.hideSoftInputFromWindow(etName.getWindowToken(), 0);
    }

    /**
     * Returns true when external storage is not mounted, so saving goes ahead and
     * saveCertToStorage writes to internal storage. Returns false only after it has started a
     * permission request.
     */
    public boolean verifyStoragePermissions() {
        // Storage Permissions
        // Check if we have write permission
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            int writePermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        this,
                        PERMISSIONS_STORAGE,
                        PERMISSION_REQUEST_EXTERNAL_STORAGE
                );
                return false;
            }
        }
        return true;
    }
    //endregion

    //region override
    @Override
    public void onBackPressed() {
        // While the name is being edited, back only ends the edit; a second press leaves the
        // activity.
        if (!isEditingName) {
            super.onBackPressed();
        } else {
            finishEditingName();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_EXTERNAL_STORAGE: {
                // grantResults follows the order of PERMISSIONS_STORAGE, so index 0 is the read
                // permission. saveCertToStorage checks write permission again on its own and uses
                // internal storage if it is missing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "storage permission granted");
                    // Resumes the save the download button started, including its empty-name
                    // check.
                    saveCert();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.genCert_no_external_storage_permission),
                            Toast.LENGTH_SHORT)
                            .show();
                }
                return;
            }
        }
    }
    //endregion
}
