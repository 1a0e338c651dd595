/*
 * Describes where a map image comes from, either a ready Bitmap or a URL, and hands the image to a
 * listener through getMapImage. Each public constructor fills one source in the private
 * MapImageSource holder. A URL is fetched as a bitmap with Glide, so the listener may be called
 * after getMapImage has returned instead of during it.
 */
package com.ralvatra.sdk.qtracker.ui.modules.base.mapView;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class MapConfigs {
    private MapImageSource mapImageSource;

    private MapConfigs() {
        mapImageSource = new MapImageSource();
    }

    public MapConfigs(String mapImageUrl) {
        this();
        mapImageSource.setMapImageUrl(mapImageUrl);
    }

    public MapConfigs(Bitmap bitmap) {
        this();
        mapImageSource.setMapBitmap(bitmap);
    }

    /**
     * A stored bitmap wins over a URL, and with neither set the listener receives null, so callers
     * must accept a null image.
     */
    public void getMapImage(Context context, @NonNull OnMapImageReadyListener resourceReadyListener) {
        if (mapImageSource.getMapBitmap() != null) {
            resourceReadyListener.onMapImageReady(mapImageSource.getMapBitmap());
        } else if (mapImageSource.getMapImageUrl() != null) {
            // Glide ties the request to the given context, and the listener fires from
            // onResourceReady once the bitmap has loaded.
            Glide.with(context)
                    .asBitmap()
                    .load(mapImageSource.mapImageUrl)
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            resourceReadyListener.onMapImageReady(resource);
                        }
                    });
        } else resourceReadyListener.onMapImageReady(null);
    }

    public interface OnMapImageReadyListener {
        void onMapImageReady(Bitmap bitmap);
    }

    private class MapImageSource {
        private String mapImageUrl;
        private Bitmap mapBitmap;

        public String getMapImageUrl() {
            return mapImageUrl;
        }

        public void setMapImageUrl(String mapImageUrl) {
            this.mapImageUrl = mapImageUrl;
        }

        public Bitmap getMapBitmap() {
            return mapBitmap;
        }

        public void setMapBitmap(Bitmap mapBitmap) {
            this.mapBitmap = mapBitmap;
        }
    }
}
