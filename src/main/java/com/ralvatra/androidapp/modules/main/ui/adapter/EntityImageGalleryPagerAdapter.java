/*
 * Pages through a list of image ids, one FragmentEntityImageGalleryImage per id, each created on
 * first request and then kept. Each fragment receives its image id and page position as the
 * "imageId" and "position" arguments. The cache array is sized from the list at construction, so
 * the list must not grow afterwards.
 */
package com.ralvatra.androidapp.modules.main.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.ralvatra.androidapp.modules.main.ui.fragment.FragmentEntityImageGalleryImage;

import java.util.List;

public class EntityImageGalleryPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = EntityImageGalleryPagerAdapter.class.getSimpleName();
    private List<String> imageIdList;

    /**
     * Cache indexed by page position; asking for the same position again returns the same fragment
     * instance.
     */
    private FragmentEntityImageGalleryImage[] fragments;

    public EntityImageGalleryPagerAdapter(FragmentManager fm, List<String> imageIdList) {
        super(fm);
        this.imageIdList = imageIdList;
        this.fragments = new FragmentEntityImageGalleryImage[this.imageIdList.size()];
    }

    @Override
    public FragmentEntityImageGalleryImage getItem(int position) {
        // A fragment is built only on the first request for this position; later calls reuse it.
        if (fragments[position] == null) {
            Bundle bundle = new Bundle();
            bundle.putString("imageId", imageIdList.get(position));
            bundle.putInt("position", position);
            Log.d(TAG, "imageId: " + imageIdList.get(position));
            FragmentEntityImageGalleryImage fragment = new FragmentEntityImageGalleryImage();
            fragment.setArguments(bundle);

            fragments[position] = fragment;
        }

        return fragments[position];
    }

    @Override
    public int getCount() {
        return imageIdList.size();
    }

    public List<String> getImageIdList() {
        return imageIdList;
    }
}
