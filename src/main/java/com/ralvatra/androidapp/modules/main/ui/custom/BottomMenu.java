/*
 * Builds a bottom sheet menu of three tabs over a view pager, and keeps the tab colours, a top
 * placeholder and a drag handle in step with the sheet's state. Construction inflates the layout,
 * wires the pager adapter to the tab layout, draws dividers in the tab strip, registers the sheet
 * callback and then a tab listener; picking or re-picking a tab opens the sheet. The sheet
 * callback is where the shared state lives: it records the last state in bottomSheetState and
 * isBottomSheetExpanded, fades the placeholder, and repaints the tabs. onBackPressed reads
 * isBottomSheetExpanded to decide whether to consume back by collapsing.
 */
package com.ralvatra.androidapp.modules.main.ui.custom;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import biz.laenger.android.vpbs.BottomSheetUtils;
import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.modules.main.ui.adapter.BottomMenuFragmentPagerAdapter;
import com.ralvatra.sdk.qtracker.ui.core.util.DimenUtil;
import com.ralvatra.sdk.qtracker.ui.core.util.QAnimationUtils;

public class BottomMenu extends LinearLayout implements BlockingBackCustomView {
  
  private static final String TAG = "BottomMenu";
  
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private FragmentStatePagerAdapter fragmentPagerAdapter;
  private CardView bottomMenuSheet;
  
  private ImageView menuHandle;
  /**
   * Full handle height in pixels (10 dp); onSlide shrinks the handle from this value toward zero
   * as the sheet opens.
   */
  private int menuHandleHeight;
  /**
   * Sits at the top of the sheet; it stays invisible while collapsed and fades in once the sheet
   * settles expanded.
   */
  private View topMarginPlaceholder;
  /**
   * Indicator height used while a tab is highlighted; construct() converts it from 0 dp.
   */
  private float tabIndicatorHeightPx;
  /**
   * Last state reported to the sheet callback, seeded from the behavior at setup; compared with
   * the incoming state to detect a drag that starts from expanded.
   */
  private int bottomSheetState;
  /**
   * Set true only when the sheet settles expanded and false only when it settles collapsed;
   * dragging and settling states leave it unchanged, and onBackPressed relies on it.
   */
  private boolean isBottomSheetExpanded;
  private float bottomSheetSlideOffset;
  
  /**
   * Custom tab views, inflated by the first setTabViews call and only recoloured after that.
   */
  private RelativeLayout tab1;
  private RelativeLayout tab2;
  private RelativeLayout tab3;
  
  public BottomMenu(Context context) {
    super(context);
    construct();
  }

  public BottomMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    construct();
  }

  public BottomMenu(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    
    construct();
  }
  
  private void construct() {
    // Must run first, because every findViewById below looks up views in this inflated layout.
    inflate(getContext(), R.layout.custom_bottom_menu, this);
    
    menuHandleHeight = (int) DimenUtil.convertDpToPixel(10f, getContext());
    tabIndicatorHeightPx = DimenUtil.convertDpToPixel(0f, getContext());
    
    bottomMenuSheet = findViewById(R.id.bottom_menu_sheet);
  
    topMarginPlaceholder = findViewById(R.id.bottom_menu_placeholder_top);
    topMarginPlaceholder.setAlpha(0f);
    topMarginPlaceholder.setVisibility(View.INVISIBLE);
  
    viewPager = findViewById(R.id.bottom_menu_pager);
    tabLayout = findViewById(R.id.bottom_menu_tab_layout);
    menuHandle = findViewById(R.id.iv_menu_handle);
  
    // The cast requires the view to be created with a FragmentActivity context; any other context
    // throws ClassCastException here.
    FragmentActivity fragmentActivity = (FragmentActivity) getContext();
    fragmentPagerAdapter = new BottomMenuFragmentPagerAdapter(getContext(), fragmentActivity.getSupportFragmentManager());
    viewPager.setAdapter(fragmentPagerAdapter);
    // Creates one tab per adapter page, so the tabs exist before setTabViews calls getTabAt(0),
    // (1) and (2).
    tabLayout.setupWithViewPager(viewPager);
  
    // The tab layout's first child is its tab strip; if it is not a LinearLayout, the strip gets
    // no dividers.
    View tabStrip = tabLayout.getChildAt(0);
    if (tabStrip instanceof LinearLayout) {
      LinearLayout linearLayout = (LinearLayout) tabStrip;
      
      linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
  
      GradientDrawable dividerDrawable = new GradientDrawable();
      dividerDrawable.setColor(getResources().getColor(R.color.lightGray));
      // Divider is 2 px wide; the strip draws it at the height of the tabs, inset by the 10 px
      // divider padding set below.
      dividerDrawable.setSize(2, 1);
      
      linearLayout.setDividerPadding(10);
      linearLayout.setDividerDrawable(dividerDrawable);
    }
  
    // Runs after setAdapter, so the helper sees a pager that already has pages.
    BottomSheetUtils.setupViewPager(viewPager);
    
    // The sheet callback is installed before any tab selection, so every later expand or collapse
    // repaints the tabs through setTabViews.
    initSheetBehavior();
    initPageChangeListener();
    
    // 初始時均預設為未選取狀態
    setTabViews(-1);
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        Log.d(TAG, "onTabSelected");
        // Opens the sheet and highlights the tab at once; the expanded callback later repaints
        // with the same position.
        expand();
        setTabViews(tabLayout.getSelectedTabPosition());
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
    
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        // Re-tapping the selected tab, for example after the sheet collapsed, does not fire
        // onTabSelected, so it reopens the sheet here.
        expand();
        setTabViews(tabLayout.getSelectedTabPosition());
      }
    });
  }
  
  /**
   * Looks up the sheet's behavior in its CoordinatorLayout params and attaches the state and slide
   * callback. The cast throws if the sheet's parent is not a CoordinatorLayout, and a behavior of
   * any other type gets no callback.
   */
  public void initSheetBehavior() {
    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomMenuSheet.getLayoutParams();
    CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

    if (behavior != null && behavior instanceof ViewPagerBottomSheetBehavior) {
      ViewPagerBottomSheetBehavior viewPagerBottomSheetBehavior = (ViewPagerBottomSheetBehavior) behavior;
    
      // Seeds the previous state so the first drag is compared against the real starting state.
      bottomSheetState =  viewPagerBottomSheetBehavior.getState();
      
      viewPagerBottomSheetBehavior.setBottomSheetCallback(new ViewPagerBottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View view, int newState) {

          if (newState == BottomSheetBehavior.STATE_EXPANDED) {
          
            isBottomSheetExpanded = true;
    
            // Alpha is reset to 0 before the view is shown, so the fade starts from transparent
            // rather than flashing fully opaque.
            topMarginPlaceholder.setAlpha(0f);
            topMarginPlaceholder.setVisibility(View.VISIBLE);
    
            Animator alphaAnimator = QAnimationUtils.getFadeAnimator(topMarginPlaceholder, 0f, 1f);
            alphaAnimator.start();
    
            // Repaints using whatever position the tab layout reports as selected.
            setTabViews(tabLayout.getSelectedTabPosition());
          
          } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
          
            isBottomSheetExpanded = false;

            // Settled without a drag from expanded (back, collapse()), the placeholder is hidden here.
            topMarginPlaceholder.setAlpha(0f);
            topMarginPlaceholder.setVisibility(View.INVISIBLE);

            // -1 matches no tab position, so all three tabs take the plain colours and the
            // indicator height is set to 0.
            setTabViews(-1);
    
          } else if (bottomSheetState == BottomSheetBehavior.STATE_EXPANDED && newState == BottomSheetBehavior.STATE_DRAGGING) {
            // 從展開狀態開始拖曳，取消placeholderView
            Animator alphaAnimator = QAnimationUtils.getFadeAnimator(topMarginPlaceholder, 1f, 0f);
            // Only a drag that starts from a settled expanded state fades the placeholder out; the
            // listener pins alpha at 0 and hides the view once the fade ends.
            alphaAnimator.addListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animation) { }

              @Override
              public void onAnimationEnd(Animator animation) {
                topMarginPlaceholder.setAlpha(0f);
                topMarginPlaceholder.setVisibility(View.INVISIBLE);
              }

              @Override
              public void onAnimationCancel(Animator animation) { }

              @Override
              public void onAnimationRepeat(Animator animation) { }
            });
            alphaAnimator.start();
        
          }
    
          // Stored after the branches so that the drag check above compares against the previous
          // state, not the new one.
          bottomSheetState = newState;
        }
        
        @Override
        public void onSlide(@NonNull View view, float slideOffset) {

          
          bottomSheetSlideOffset = slideOffset;

          ViewGroup.LayoutParams layoutParams = menuHandle.getLayoutParams();
          // At a density of 3 the 10 dp handle is 30 px: an offset of 0 gives 30 px, 0.5 gives 15
          // px and 1 (expanded) gives 0.
          layoutParams.height = (int) (menuHandleHeight * (1 - slideOffset));
          menuHandle.setLayoutParams(layoutParams);
    
        }
      });
    }
  }

  /**
   * Paints the three custom tabs: the tab at selectedPosition gets a purple background with
   * bg_major text, and the rest get a bg_major background with text-coloured labels. Any other
   * value, such as -1, leaves all three plain. Each tab's icon is the same in both states.
   */
  private void setTabViews(int selectedPosition) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    
    if (tab1 == null) {
      // Inflated with a null parent, so the XML root's layout params are dropped and set by hand
      // below.
      tab1 = (RelativeLayout) inflater.inflate(R.layout.custom_bottom_menu_tab, null);
      tab1.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
      tab1.setPadding(0, 0, 0, 0);
    
      TextView textView = tab1.findViewById(R.id.tv_tab);
      textView.setText(R.string.bottomMenu_about);
      // Needs the tab layout to already hold a tab at this index, as created by
      // setupWithViewPager.
      tabLayout.getTabAt(0).setCustomView(tab1);
    }
    // Tab塞值
    // tab圖示
    if (selectedPosition == 0) {
      tab1.setBackgroundColor(getResources().getColor(R.color.purple));
      ((ImageView) tab1.findViewById(R.id.iv_tab)).setImageResource(R.drawable.ic_menu_school_logo_color);
      ((TextView) tab1.findViewById(R.id.tv_tab)).setTextColor(getResources().getColor(R.color.bg_major));
    } else {
      tab1.setBackgroundColor(getResources().getColor(R.color.bg_major));
      ((ImageView) tab1.findViewById(R.id.iv_tab)).setImageResource(R.drawable.ic_menu_school_logo_color);
      ((TextView) tab1.findViewById(R.id.tv_tab)).setTextColor(getResources().getColor(R.color.text));
    }
  
    if (tab2 == null) {
      tab2 = (RelativeLayout) inflater.inflate(R.layout.custom_bottom_menu_tab, null);
      tab2.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
      tab2.setPadding(0, 0, 0, 0);
    
      TextView textView = tab2.findViewById(R.id.tv_tab);
      textView.setText(R.string.bottomMenu_badges);
      tabLayout.getTabAt(1).setCustomView(tab2);
    }
    // Tab塞值
    // tab圖示
    if (selectedPosition == 1) {
      tab2.setBackgroundColor(getResources().getColor(R.color.purple));
      ((ImageView) tab2.findViewById(R.id.iv_tab)).setImageResource(R.drawable.ic_menu_event_color);
      ((TextView) tab2.findViewById(R.id.tv_tab)).setTextColor(getResources().getColor(R.color.bg_major));
    } else {
      tab2.setBackgroundColor(getResources().getColor(R.color.bg_major));
      ((ImageView) tab2.findViewById(R.id.iv_tab)).setImageResource(R.drawable.ic_menu_event_color);
      ((TextView) tab2.findViewById(R.id.tv_tab)).setTextColor(getResources().getColor(R.color.text));
    }
    
    if (tab3 == null) {
      tab3 = (RelativeLayout) inflater.inflate(R.layout.custom_bottom_menu_tab, null);
      tab3.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
      tab3.setPadding(0, 0, 0, 0);
    
      TextView textView = tab3.findViewById(R.id.tv_tab);
      textView.setText(R.string.bottomMenu_floor);
      tabLayout.getTabAt(2).setCustomView(tab3);
    }
    // Tab塞值
    // tab圖示
    if (selectedPosition == 2) {
      tab3.setBackgroundColor(getResources().getColor(R.color.purple));
      ((ImageView) tab3.findViewById(R.id.iv_tab)).setImageResource(R.drawable.ic_menu_floor);
      ((TextView) tab3.findViewById(R.id.tv_tab)).setTextColor(getResources().getColor(R.color.bg_major));
    } else {
      tab3.setBackgroundColor(getResources().getColor(R.color.bg_major));
      ((ImageView) tab3.findViewById(R.id.iv_tab)).setImageResource(R.drawable.ic_menu_floor);
      ((TextView) tab3.findViewById(R.id.tv_tab)).setTextColor(getResources().getColor(R.color.text));
    }
  
    // The indicator gets a height only while some tab is highlighted, and 0 when selectedPosition
    // is negative.
    if (selectedPosition >= 0) {
      tabLayout.setSelectedTabIndicatorHeight((int) tabIndicatorHeightPx);
    } else {
      tabLayout.setSelectedTabIndicatorHeight(0);
    }
    
  }
  
  /**
   * Asks the behavior to open the sheet; flags, placeholder and tabs are updated later by the
   * callback when the state is reached. Does nothing if the behavior is not a
   * ViewPagerBottomSheetBehavior.
   */
  public void expand() {
    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomMenuSheet.getLayoutParams();
    CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
    
    if (behavior != null && behavior instanceof ViewPagerBottomSheetBehavior) {
      ViewPagerBottomSheetBehavior viewPagerBottomSheetBehavior = (ViewPagerBottomSheetBehavior) behavior;

      viewPagerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
  }
  
  /**
   * Asks the behavior to close the sheet; the collapsed callback then hides the placeholder and
   * clears the tab highlight.
   */
  public void collapse() {
    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomMenuSheet.getLayoutParams();
    CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

    if (behavior != null && behavior instanceof ViewPagerBottomSheetBehavior) {
      ViewPagerBottomSheetBehavior viewPagerBottomSheetBehavior = (ViewPagerBottomSheetBehavior) behavior;
    
      viewPagerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }
  }
  
  /**
   * Returns true, consuming back, only when the sheet last settled expanded and its behavior
   * accepted the collapse; otherwise returns false so the caller handles back.
   */
  @Override
  public boolean onBackPressed() {
    if (isBottomSheetExpanded) {
      CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomMenuSheet.getLayoutParams();
      CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
      
      if (behavior != null && behavior instanceof ViewPagerBottomSheetBehavior) {
        ViewPagerBottomSheetBehavior viewPagerBottomSheetBehavior = (ViewPagerBottomSheetBehavior) behavior;
  
        viewPagerBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        return true;
      }
    }
    return false;
  }
  
  private void initPageChangeListener() {
    
  }
}
