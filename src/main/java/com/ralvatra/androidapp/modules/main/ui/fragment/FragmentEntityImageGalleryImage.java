/*
 * Shows one gallery image in a zoomable view, fetching its bitmap asynchronously by the id given
 * in the arguments. When the download succeeds or fails, the fragment may set a shared-element
 * transition name on the view and then notifies a registered listener. Both
 * setAsSharedElementTransitionTarget and setOnEntityGalleryImageLoadedListener must be called
 * before the download finishes to take effect.
 */
package com.ralvatra.androidapp.modules.main.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvatra.androidapp.modules.main.ui.custom.CustomImageViewTouch;
import com.ralvatra.sdk.qtracker.ui.local.QTrackerCache;
import com.calvetra.sdk.qtracker.data.listener.QDataCallback;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class FragmentEntityImageGalleryImage extends Fragment {
    private static final String TAG = FragmentEntityImageGalleryImage.class.getSimpleName();

    private ImageViewTouch imageView;
    private String imageId;

    private boolean isSharedElementTransitionTarget = false;

    private OnEntityGalleryImageLoadedListener listener;

    public interface OnEntityGalleryImageLoadedListener {
        void onEntityGalleryImageLoaded(String imageId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        imageView = new CustomImageViewTouch(getContext(), null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // The arguments are required and must hold an int "position" and a String "imageId".
        // Position 2 gives the tag "image#2", and a missing position gives "image#0".
        imageView.setTag("image#" + getArguments().getInt("position"));

        imageId = getArguments().getString("imageId");

        Log.d(TAG, "received imageId: " + imageId);

        QTrackerCache.selectedInstance.obtainDataManager(getActivity()).getBitmapManager().downloadAsBitmap(imageId, new QDataCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {

                final Matrix imageViewMatrix = imageView.getDisplayMatrix();
                // Keeps the view's current display matrix and sets zoom limits of 1 and 2, so the
                // image zooms up to twice its fitted size.
                imageView.setImageBitmap(bitmap, imageViewMatrix, 1f, 2f);

                setTransitionName();

                if (listener != null) {

                    listener.onEntityGalleryImageLoaded(imageId);
                }
            }

            @Override
            public void onError(int code) {

                // On error the view is still named and the listener still notified, with the view
                // left empty. The listener therefore fires once per download either way.
                setTransitionName();

                if (listener != null) {

                    listener.onEntityGalleryImageLoaded(imageId);

                }
            }
        });

        return imageView;
    }

    public void setAsSharedElementTransitionTarget() {
        // Read only inside the download callbacks, so it must be set before the result arrives.
        isSharedElementTransitionTarget = true;
    }

    private void setTransitionName() {

        if (isSharedElementTransitionTarget) {

            // setTransitionName exists only from API 21, so older devices get no shared-element
            // name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.d(TAG, "SET transitionName!!!!!!!");
                imageView.setTransitionName("fullsizeableImage");
            }
        }
    }

    public void setOnEntityGalleryImageLoadedListener(OnEntityGalleryImageLoadedListener listener) {
        Log.d(TAG, "SET setOnEntityGalleryImageLoadedListener!!!!!!!");
        this.listener = listener;
    }
}
