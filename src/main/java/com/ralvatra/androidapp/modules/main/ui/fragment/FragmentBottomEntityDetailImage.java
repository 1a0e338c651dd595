/*
 * Shows one entity image in a clickable fragment and reports that image's id to a listener on tap.
 * It reads the id from its arguments and has the tracker cache's bitmap manager download the image
 * into its ImageView.
 */
package com.ralvatra.androidapp.modules.main.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvatra.androidapp.R;
import com.ralvatra.sdk.qtracker.ui.local.QTrackerCache;

public class FragmentBottomEntityDetailImage extends Fragment {

    private static final String TAG = "FragmentBottomEntityDetailImage";

    private ConstraintLayout rootView;
    private ImageView ivEntity;

    private String imageId;
    private OnEntityDetailImageClickListener clickListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ConstraintLayout) inflater.inflate(R.layout.fragment_bottom_entity_detail_image, container, false);

        ivEntity = rootView.findViewById(R.id.iv_entity);
        // The fragment must be created with an arguments bundle holding "imageId"; without a
        // bundle, getArguments returns null and this line fails.
        imageId = getArguments().getString("imageId");

        Log.d(TAG, "imageId: " + imageId);
        QTrackerCache.selectedInstance.obtainDataManager(getActivity()).getBitmapManager().downloadInto(ivEntity, imageId, 0);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be set at any time before a tap. Taps with no listener do
                // nothing.
                if(clickListener != null){
                    clickListener.onEntityDetailImageClick(imageId);
                }
            }
        });

        return rootView;
    }

    public void setOnEntityDetailImageClickListener(OnEntityDetailImageClickListener listener){
        this.clickListener = listener;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public ImageView getImageView(){
        return ivEntity;
    }

    public interface OnEntityDetailImageClickListener{
        void onEntityDetailImageClick(String imageId);
    }
}
