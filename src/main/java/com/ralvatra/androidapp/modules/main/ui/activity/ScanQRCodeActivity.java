package com.ralvatra.androidapp.modules.main.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.base.BaseActivity;

/**
 * Scans a QR code with the camera preview. The first decoded text is returned under
 * EXTRA_RESULT_CODE with RESULT_OK; Back leaves RESULT_CANCELED. Without a camera or its
 * permission the screen only shows a message.
 */
public class ScanQRCodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String EXTRA_RESULT_CODE = "resultCode";

    private static final int PERMISSION_REQUEST_CAMERA = 1;

    private SurfaceView svPreview;
    private TextView tvMessage;
    private Camera camera;
    private Camera.Size previewSize;
    private boolean hasSurface;
    private QRCodeReader qrCodeReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr_code);

        svPreview = findViewById(R.id.sv_preview);
        tvMessage = findViewById(R.id.tv_message);
        findViewById(R.id.iv_back).setOnClickListener(view -> onBackPressed());

        // The camera starts once both the surface and the permission are there, whichever is last.
        svPreview.getHolder().addCallback(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The surface may have outlived the pause, so surfaceCreated would not come again.
        startCamera();
    }

    @Override
    protected void onPause() {
        stopCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            tvMessage.setText(R.string.scanQrCode_no_permission);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        stopCamera();
    }

    private void startCamera() {
        if (camera != null || !hasSurface
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // null without a back camera; throws when the camera is missing or in use.
            camera = Camera.open();
            if (camera == null) {
                tvMessage.setText(R.string.scanQrCode_no_camera);
                return;
            }
            previewSize = camera.getParameters().getPreviewSize();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(svPreview.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            stopCamera();
            tvMessage.setText(R.string.scanQrCode_no_camera);
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Frames are NV21: the first width x height bytes are the luminance that ZXing reads.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            String text = qrCodeReader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
                    previewSize.width, previewSize.height, 0, 0, previewSize.width, previewSize.height, false))))
                    .getText();
            stopCamera();
            Intent intent = new Intent();
            intent.putExtra(EXTRA_RESULT_CODE, text);
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // No QR code in this frame: wait for the next one.
        }
    }
}
