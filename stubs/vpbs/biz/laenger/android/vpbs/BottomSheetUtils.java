/*
 * Stand-in replacement for the unavailable library biz.laenger.android:vpbs (no registry serves
 * it): only the members this app calls.
 */
package biz.laenger.android.vpbs;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public final class BottomSheetUtils {

    private BottomSheetUtils() {
    }

    /**
     * On every page change, the bottom sheet holding the pager re-finds its scrolling child on the
     * new page, once that page has been laid out.
     */
    public static void setupViewPager(final ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        for (View view = viewPager; view.getParent() instanceof View; view = (View) view.getParent()) {
                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            if (params instanceof CoordinatorLayout.LayoutParams
                                    && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof ViewPagerBottomSheetBehavior) {
                                ((ViewPagerBottomSheetBehavior) ((CoordinatorLayout.LayoutParams) params).getBehavior()).invalidateScrollingChild();
                                return;
                            }
                        }
                    }
                });
            }
        });
    }
}
