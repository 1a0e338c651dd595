/*
 * Stand-in replacement for the unavailable library biz.laenger.android:vpbs (no registry serves
 * it): only the members this app calls.
 */
package biz.laenger.android.vpbs;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * A BottomSheetBehavior whose scrolling child is taken from the current page of a ViewPager in the
 * sheet, instead of the first one found at layout (often an off-screen page).
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private WeakReference<V> sheetRef;

    public ViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        sheetRef = new WeakReference<>(child);
        invalidateScrollingChild();
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Resolved at every touch down, because a page that is no nested scrolling child (a
        // WebView) is the scrolling child only while it can still scroll up.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            invalidateScrollingChild();
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }

    /**
     * Points the base class's (package-private) scrolling child at the one on the current page.
     */
    void invalidateScrollingChild() {
        V sheet = sheetRef != null ? sheetRef.get() : null;
        if (sheet == null) {
            return;
        }
        try {
            Field field = BottomSheetBehavior.class.getDeclaredField("nestedScrollingChildRef");
            field.setAccessible(true);
            field.set(this, new WeakReference<>(findCurrentScrollingChild(sheet)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private View findCurrentScrollingChild(View view) {
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewPager) {
            View page = currentPage((ViewPager) view);
            if (page == null) {
                return null;
            }
            View scrollingChild = findCurrentScrollingChild(page);
            return scrollingChild == null && page.canScrollVertically(-1) ? page : scrollingChild;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View scrollingChild = findCurrentScrollingChild(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    /**
     * The page whose left edge is nearest to where the current item lies (pager without padding).
     */
    private static View currentPage(ViewPager pager) {
        int left = pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (page == null || Math.abs(child.getLeft() - left) < Math.abs(page.getLeft() - left)) {
                page = child;
            }
        }
        return page;
    }
}
