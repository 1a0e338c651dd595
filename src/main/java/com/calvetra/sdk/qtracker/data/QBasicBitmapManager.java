package com.calvetra.sdk.qtracker.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calvetra.sdk.qtracker.data.iface.QBitmapManager;
import com.calvetra.sdk.qtracker.data.listener.QDataCallback;
import com.calvetra.sdk.qtracker.utils.QLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link QBitmapManager} implementation which uses Glide to download images.
 */
public class QBasicBitmapManager implements QBitmapManager {
    private Context mContext;
    private String mCoreServer;
    private String mTenantId;
    private int mIconSize;
    private int mMapIconSize;

    /**
     * Both maps are keyed by image id. Failed downloads are absent, so a map can hold fewer
     * entries than ids were requested.
     */
    public interface DownloadIconsCallback {
        void onFinish(Map<String, Bitmap> iconMap, Map<String, Bitmap> mapIconMap);
    }

    /**
     * One batch download. Each id is loaded twice, once into each map at that map's size. The
     * callback fires once both completion counters reach the list size.
     */
    private class DownloadIconTask {
        private Context mContext;
        private String mCoreServer;
        private String mTenantId;
        private int mIconSize;
        private int mMapIconSize;
        private List<String> imageIdsToDownload;
        private DownloadIconsCallback callback;

        private Map<String, Bitmap> mIconMap = new HashMap<>();
        private Map<String, Bitmap> mMapIconMap = new HashMap<>();

        /**
         * These count completions, whether success or failure. Reaching the list size means every
         * request has reported back.
         */
        private int iconFinishCount = 0;
        private int mapIconFinishCount = 0;

        DownloadIconTask(Context context, String coreServer, String tenantId, int iconSize, int mapIconSize,
                         List<String> imageIdsToDownload, DownloadIconsCallback callback) {
            this.mContext = context;
            this.mCoreServer = coreServer;
            this.mTenantId = tenantId;
            this.mIconSize = iconSize;
            this.mMapIconSize = mapIconSize;
            this.imageIdsToDownload = imageIdsToDownload;
            this.callback = callback;
        }

        public void execute() {
            mIconMap.clear();
            mMapIconMap.clear();
            iconFinishCount = 0;
            mapIconFinishCount = 0;

            // With no ids, no Glide callback would ever call checkFinish. The callback is
            // therefore called right away with fresh empty maps.
            if (imageIdsToDownload.size() == 0) {
                callback.onFinish(new HashMap<String, Bitmap>(), new HashMap<String, Bitmap>());
            } else {
                for (final String imageId : imageIdsToDownload) {

                    final String imageUrl = mCoreServer +
                            EndPoint.IMAGE(mTenantId, imageId);

                    QLogger.d(this, String.format("Going to download image with url %s", imageUrl));

                    // The application context ties these loads to the application lifecycle rather
                    // than to any Activity.
                    Glide.with(mContext.getApplicationContext())
                            .asBitmap()
                            .load(imageUrl)
                            .apply(new RequestOptions().override(mIconSize))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                    // Glide delivers target callbacks on the main thread, which is
                                    // why the maps and counters are updated without locking.
                                    mIconMap.put(imageId, bitmap);
                                    iconFinishCount++;
                                    checkFinish();
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    QLogger.d(this, "onLoadFailed, url = " + imageUrl);
                                    super.onLoadFailed(errorDrawable);
                                    // A failure still counts toward completion; otherwise onFinish
                                    // would never be called. No bitmap is stored for this id.
                                    iconFinishCount++;
                                    checkFinish();
                                }
                            });

                    Glide.with(mContext.getApplicationContext())
                            .asBitmap()
                            .load(imageUrl)
                            .apply(new RequestOptions().override(mMapIconSize))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                    mMapIconMap.put(imageId, bitmap);
                                    mapIconFinishCount++;
                                    checkFinish();
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    QLogger.d(this, "onLoadFailed, url = " + imageUrl);
                                    super.onLoadFailed(errorDrawable);
                                    mapIconFinishCount++;
                                    checkFinish();
                                }
                            });
                }
            }
        }

        /**
         * Duplicate ids count separately but share one map key. So with 3 ids where one icon
         * fails, iconFinishCount is 3 and mIconMap holds 2.
         */
        private void checkFinish() {
            int taskNumber = imageIdsToDownload.size();
            boolean iconsFinished = iconFinishCount >= taskNumber;
            boolean mapIconsFinished = mapIconFinishCount >= taskNumber;

            if (iconsFinished && mapIconsFinished) {
                QLogger.d(this, "Download finished.");
                callback.onFinish(mIconMap, mMapIconMap);
            } else {
                // Each line shows stored bitmaps against completed requests.
                QLogger.d(this, "NOR Icon Status=[%d/%d]", mIconMap.size(), iconFinishCount);
                QLogger.d(this, "MAP Icon Status=[%d/%d]", mMapIconMap.size(), mapIconFinishCount);
                QLogger.d(this, "================= DIVIDER ================");
            }
        }
    }

    public QBasicBitmapManager(Context context, String coreServer, String tenantId, int iconSize, int mapIconSize) {
        this.mContext = context;
        this.mCoreServer = coreServer;
        this.mIconSize = iconSize;
        this.mMapIconSize = mapIconSize;
        this.mTenantId = tenantId;
    }

    /**
     * downloadIcons is a method included in the interface QBitmapManager
     * After all downloads have finished, the callback will be called with void onFinish(
     * Map<String, Bitmap> iconMap, Map<String, Bitmap> mapIconMap) to access results.
     *
     * @param imageIdsToDownload  A list of String, each representing the imageId of all icons to download
     * @param callback  A callback function after downloading all images
     */
    @Override
    public void downloadIcons(List<String> imageIdsToDownload,
                              DownloadIconsCallback callback) {
        // A new task per call keeps concurrent batches from sharing maps or counters.
        new DownloadIconTask(mContext, mCoreServer, mTenantId, mIconSize, mMapIconSize, imageIdsToDownload, callback).execute();
    }

    /**
     * downloadAsBitmap is a method included in the interface QBitmapManager
     *
     * @param imageId The imageId for one image to download
     * @param callback A callback receiving the downloaded bitmap, or an error if the download fails
     */
    @Override
    public void downloadAsBitmap(final String imageId, final QDataCallback<Bitmap> callback) {
        QLogger.d(this, "download imageId=[%s]", imageId);
        final String imageUrl = mCoreServer +
                EndPoint.IMAGE(mTenantId, imageId);
        Glide.with(mContext.getApplicationContext())
                .asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        QLogger.d(this, "download image success");
                        callback.onSuccess(bitmap);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        QLogger.d(this, "onLoadFailed, url = " + imageUrl);
                        // The error code is always 0, so callers cannot tell one failure cause
                        // from another.
                        callback.onError(0);
                        super.onLoadFailed(errorDrawable);
                    }
                });
    }

    /**
     * downloadInto is a method included in the interface QBitmapManager
     * After calling downloadInto, the image will be downloaded and then set to the imageView.
     *
     * @param imageView The imageView we exactly draw the downloaded image to
     * @param imageId The imageId for one image which is going to be downloaded
     * @param placeHolderResId A placeholder drawable resource Id
     */
    @Override
    public void downloadInto(ImageView imageView, String imageId, int placeHolderResId) {
        QLogger.d(this, "download image " + imageId + " into imageView");
        final String imageUrl = mCoreServer +
                EndPoint.IMAGE(mTenantId, imageId);
        // The placeholder resource is shown in the ImageView until the load completes.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(placeHolderResId);
        Glide.with(mContext.getApplicationContext())
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView);
    }
}
