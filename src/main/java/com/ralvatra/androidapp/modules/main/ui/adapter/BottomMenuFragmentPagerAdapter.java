/*
 * Supplies three bottom-menu pages to a ViewPager: an HTML page at position 0, the badges page at
 * position 1, and the floor page at any other position. Each fragment is created on first request
 * and kept in a field, so later getItem calls for that position return the same instance. The HTML
 * page is created with a building id read from app metadata in the constructor.
 */
package com.ralvatra.androidapp.modules.main.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ralvatra.androidapp.core.util.ContextUtils;
import com.ralvatra.androidapp.modules.main.ui.fragment.BadgesFragment;
import com.ralvatra.androidapp.modules.main.ui.fragment.FragmentBottomMenuAbout;
import com.ralvatra.androidapp.modules.main.ui.fragment.FragmentBottomMenuFloor;
import com.ralvatra.androidapp.modules.main.ui.fragment.FragmentBottomMenuHTML;

public class BottomMenuFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentBottomMenuHTML htmlFragment;
    private BadgesFragment mBadgesFragment;
    private FragmentBottomMenuFloor floorFragment;
    private FragmentBottomMenuAbout aboutFragment;
    private String mBuildingId;

    private Context context;

    public BottomMenuFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;

        // Read once from metadata under the key BUILDING_ID and passed to the HTML fragment when
        // it is created.
        mBuildingId = ContextUtils.getMetaData(context,"BUILDING_ID");

    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 all return the floor fragment. With getCount fixed at 3,
        // that means only position 2.
        if (position == 0) {
            if (htmlFragment == null) {
                htmlFragment = FragmentBottomMenuHTML.newInstance(mBuildingId);
            }

            return htmlFragment;
        } else if (position == 1) {
            if (mBadgesFragment == null) {
                mBadgesFragment = BadgesFragment.newInstance();
            }

            return mBadgesFragment;

        } else {
            if (floorFragment == null) {
                floorFragment = new FragmentBottomMenuFloor();
            }

            return floorFragment;
        }
    }

    @Override
    public int getCount() {
        // The page count is fixed at 3 and must match the branches in getItem.
        return 3;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // No page titles are provided, so a linked tab strip shows no text.
        return null;
    }
}
