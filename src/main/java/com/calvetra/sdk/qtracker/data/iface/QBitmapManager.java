/*
 * Declares three ways to fetch project images by id: a batch of icons reported through one
 * callback, a single Bitmap through a QDataCallback, or loading straight into an ImageView behind
 * a placeholder.
 */
package com.calvetra.sdk.qtracker.data.iface;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.calvetra.sdk.qtracker.data.QBasicBitmapManager;
import com.calvetra.sdk.qtracker.data.listener.QDataCallback;

import java.util.List;

/**
 * Downloads images of the project by image id.
 */
public interface QBitmapManager {
    void downloadIcons(List<String> imageIdsToDownload, QBasicBitmapManager.DownloadIconsCallback callback);

    void downloadAsBitmap(String imageId, QDataCallback<Bitmap> callback);

    void downloadInto(ImageView imageView, String imageId, int placeHolderResId);
}
