/*
 * Shows a swipeable gallery of images given as a list of ids, opening at a chosen page, with dot
 * tabs when there is more than one image. onCreate postpones the shared-element enter transition.
 * It starts only when the starting page's fragment reports, through the listener, that its image
 * has loaded, so the transition does not play before the target image is in place.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.base.BaseActivity;
import com.ralvatra.androidapp.modules.main.AppUncaughtExceptionHandler;
import com.ralvatra.androidapp.modules.main.ui.adapter.EntityImageGalleryPagerAdapter;
import com.ralvatra.androidapp.modules.main.ui.fragment.FragmentEntityImageGalleryImage;

import java.util.List;

public class EntityImageGalleryActivity extends BaseActivity implements FragmentEntityImageGalleryImage.OnEntityGalleryImageLoadedListener {
    private static final String TAG = "EntityImageGalleryActivity";

    public static final String EXTRA_STARTUP_PAGE = "startupPage";
    public static final String EXTRA_IMAGE_ID_LIST = "imageIdList";

    private int startupPage;
    private List<String> imageIdList;

    private ViewPager galleryPager;
    private EntityImageGalleryPagerAdapter adapter;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Postponed before the layout is set; onEntityGalleryImageLoaded releases it.
        supportPostponeEnterTransition();

        setContentView(R.layout.activity_entity_image_gallery);

        Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(this));

        Bundle intentExtras = getIntent().getExtras();
        // Bundle.getInt gives 0 when the extra is missing, so the gallery then opens at the first
        // image.
        this.startupPage = intentExtras.getInt(EXTRA_STARTUP_PAGE);
        this.imageIdList = intentExtras.getStringArrayList(EXTRA_IMAGE_ID_LIST);

        galleryPager = findViewById(R.id.entity_detail_image_gallery_pager);
        tabLayout = findViewById(R.id.tabDots);

        this.adapter = new EntityImageGalleryPagerAdapter(getSupportFragmentManager(), imageIdList);
        galleryPager.setAdapter(adapter);
        // The starting page's fragment is marked as the transition target and given this activity
        // as its load listener before the pager moves to that page.
        FragmentEntityImageGalleryImage currentFragment = adapter.getItem(startupPage);
        currentFragment.setAsSharedElementTransitionTarget();
        currentFragment.setOnEntityGalleryImageLoadedListener(this);
        galleryPager.setCurrentItem(startupPage);

        // With a single image, the dots are hidden instead of being linked to the pager.
        if (imageIdList.size() > 1) {
            tabLayout.setupWithViewPager(galleryPager);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEntityGalleryImageLoaded(String imageId) {
        Log.d(TAG, "startPostponedEnterTransition");
        supportStartPostponedEnterTransition();
    }
}
