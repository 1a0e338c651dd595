package com.ralvatra.androidapp.modules.main.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ralvatra.androidapp.modules.main.ui.fragment.FragmentBottomEntityDetailImage;

import java.util.List;

/**
 * Pages through one entity image fragment per image id. A state adapter, so a new adapter on the
 * same fragment manager builds fresh pages instead of reusing the previous entity's by tag.
 */
public class BottomEntityImageGalleryPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> imageIdList;
    private FragmentBottomEntityDetailImage.OnEntityDetailImageClickListener listener;

    public BottomEntityImageGalleryPagerAdapter(FragmentManager fm, List<String> imageIdList, FragmentBottomEntityDetailImage.OnEntityDetailImageClickListener listener) {
        super(fm);
        this.imageIdList = imageIdList;
        this.listener = listener;
    }

    @Override
    public FragmentBottomEntityDetailImage getItem(int position) {
        // The fragment reads its image id from the arguments under this key.
        Bundle bundle = new Bundle();
        bundle.putString("imageId", imageIdList.get(position));
        FragmentBottomEntityDetailImage fragment = new FragmentBottomEntityDetailImage();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The listener is set here rather than in getItem, so pages the fragment manager restored
     * (which skip getItem) report clicks too.
     */
    @Override
    public FragmentBottomEntityDetailImage instantiateItem(ViewGroup container, int position) {
        FragmentBottomEntityDetailImage fragment = (FragmentBottomEntityDetailImage) super.instantiateItem(container, position);
        fragment.setOnEntityDetailImageClickListener(listener);
        return fragment;
    }

    @Override
    public int getCount() {
        return imageIdList.size();
    }
}
