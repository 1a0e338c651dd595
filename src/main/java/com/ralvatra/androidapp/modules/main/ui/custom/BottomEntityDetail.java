/*
 * Shows one point of interest in a bottom sheet: name, category, description, an image pager with
 * dot tabs, a preview thumbnail, and video and direction buttons. show() fills the views from a
 * QEntityNode and collapses the sheet, and hide() hides it. The sheet behavior's callback records
 * states in lastSheetState and lastSheetStatus and animates the header between a collapsed and an
 * expanded palette. onSlideSheet resizes and fades the image area and buttons from the slide
 * offset. Back presses step the sheet down, image and direction clicks open activities with
 * shared-element transitions, and the shown node and states go through a saved-state Bundle.
 */
package com.ralvatra.androidapp.modules.main.ui.custom;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.util.YoutubeIntent;
import com.ralvatra.androidapp.modules.main.ui.activity.DirectionActivity;
import com.ralvatra.androidapp.modules.main.ui.activity.EntityImageGalleryActivity;
import com.ralvatra.androidapp.modules.main.ui.adapter.BottomEntityImageGalleryPagerAdapter;
import com.ralvatra.androidapp.modules.main.ui.fragment.FragmentBottomEntityDetailImage;
import com.ralvatra.sdk.qtracker.ui.core.util.DimenUtil;
import com.ralvatra.sdk.qtracker.ui.local.QTrackerCache;
import com.ralvatra.sdk.qtracker.ui.local.model.QPoiInfo;
import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The view's context must be an Activity, and a FragmentActivity for show(), because both are cast
 * from getContext() without checks.
 */
public class BottomEntityDetail extends LinearLayout implements FragmentBottomEntityDetailImage.OnEntityDetailImageClickListener, BlockingBackCustomView {
    private static final String TAG = "BottomEntityDetail";

    /**
     * These field initializers run after the super constructor and before construct(). The
     * collapsed palette is a bg_major header with text-coloured labels, and the expanded palette
     * reverses it as a purple header with bg_major labels.
     */
    private int headerCollapsedColor = getResources().getColor(R.color.bg_major);
    private int headerExpandedColor = getResources().getColor(R.color.purple);
    private int headerContentCollapsedColor = getResources().getColor(R.color.text);
    private int headerContentExpandedColor = getResources().getColor(R.color.bg_major);

    /**
     * Full pixel sizes are set in construct() from 60, 48 and 72 dp, and onSlideSheet scales them
     * by the slide offset.
     */
    private int btDirectionExpandedWidth;
    private int btDirectionCollapsedHeight;
    private int ivPreviewWidth;

    private ViewPager pagerParallex;
    private TabLayout pagerParallexTab;
    private BottomEntityImageGalleryPagerAdapter imagePagerAdapter;
    private ImageView ivPreview;
    private TextView tvEntityName;
    private TextView tvEntityDesc;
    private TextView tvEntityContent;
    private RelativeLayout layoutImage;
    private RelativeLayout btDirectionExpanded;
    private RelativeLayout btDirectionCollapsed;
    private RelativeLayout btVideo;

    private CoordinatorLayout bottomSheet;
    private CardView bottomCard;
    private RelativeLayout layoutHeader;
    private ViewPagerBottomSheetBehavior sheetBehavior;
    private ValueAnimator headerColorAnimator;
    private ValueAnimator headerContentColorAnimator;

    /**
     * lastSheetState holds every raw state the callback reports, including dragging and settling.
     * lastSheetStatus only keeps the stable hidden, collapsed and expanded states.
     */
    private int lastSheetState;
    private int lastSheetStatus;
    private float lastSheetSlideOffset;

    /**
     * Holds the entity being displayed, or null after hide(). The image gallery, the direction
     * intent and saved state all read it.
     */
    private QEntityNode showingNode;
    /**
     * Gets every raw state the sheet callback reports, passed after this view's own bookkeeping.
     */
    public interface BottomEntityDetailStateChangeListener {
        public void onBottomEntityDetailStateChange(int newState);
    }
    private BottomEntityDetailStateChangeListener listener;

    public void setBottomEntityDetailStateChangeListener(BottomEntityDetailStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Each constructor ends in construct(), so the view works the same whether built in code or
     * inflated from XML.
     */
    public BottomEntityDetail(Context context) {
        super(context);
        construct();
    }

    public BottomEntityDetail(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        construct();
    }

    public BottomEntityDetail(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        construct();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BottomEntityDetail(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        construct();
    }

    /**
     * Inflation must come before the lookups, and the sheet behavior is set up last because it
     * calls onSlideSheet, which needs the views and the pixel sizes.
     */
    private void construct() {
        btDirectionExpandedWidth = (int)DimenUtil.convertDpToPixel(60, getContext());
        btDirectionCollapsedHeight = (int)DimenUtil.convertDpToPixel(48, getContext());
        ivPreviewWidth = (int)DimenUtil.convertDpToPixel(72, getContext());
        inflate(getContext(), R.layout.custom_bottom_entity_detail, this);
        layoutImage = findViewById(R.id.layout_image);
        pagerParallex = findViewById(R.id.bottom_entity_detail_image_pager);
        pagerParallexTab = findViewById(R.id.tabDots);
        ivPreview = findViewById(R.id.iv_preview);
        bottomSheet = findViewById(R.id.bottom_entity_detail_sheet);
        bottomCard = findViewById(R.id.bottom_entity_detail_card);
        layoutHeader = findViewById(R.id.layout_header);
        btDirectionExpanded = findViewById(R.id.bt_direction_expanded);
        btDirectionCollapsed = findViewById(R.id.bt_direction_collapsed);
        btVideo = findViewById(R.id.bt_video);
        tvEntityName = findViewById(R.id.tv_entity_name);
        tvEntityDesc = findViewById(R.id.tv_entity_desc);
        tvEntityContent = findViewById(R.id.tv_content);

        // Gives the image area a 16:9 height from the screen width. The integer division truncates
        // first, so a 1080 px wide screen gives 1080/16 = 67, then 67*9 = 603 px.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutImage.getLayoutParams();
        params.height = DimenUtil.getScreenSize(getContext()).widthPixels / 16 * 9;
        layoutImage.setLayoutParams(params);

        // The sheet starts below the image area by using the same height as its top margin.
        FrameLayout.LayoutParams sheetParams = (FrameLayout.LayoutParams) bottomSheet.getLayoutParams();
        sheetParams.topMargin = params.height;
        bottomSheet.setLayoutParams(sheetParams);

        btDirectionCollapsed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickDirection();
            }
        });
        btDirectionExpanded.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickDirection();
            }
        });

        initSheetBehavior();
    }

    /**
     * The behavior is read from bottomCard's CoordinatorLayout params. If none is attached,
     * sheetBehavior stays null and show() and hide() change only content.
     */
    private void initSheetBehavior() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomCard.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof ViewPagerBottomSheetBehavior) {
            sheetBehavior = (ViewPagerBottomSheetBehavior) behavior;
            // Starts hidden. onSlideSheet(0) hides the image area and sets the buttons to their
            // collapsed sizes: direction-expanded width 0, full direction-collapsed height and
            // full preview width.
            sheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_HIDDEN);
            lastSheetState = ViewPagerBottomSheetBehavior.STATE_HIDDEN;
            lastSheetStatus = ViewPagerBottomSheetBehavior.STATE_HIDDEN;
            lastSheetSlideOffset = -1;
            onSlideSheet(0);
            layoutHeader.setBackgroundColor(headerCollapsedColor);
            sheetBehavior.setBottomSheetCallback(new ViewPagerBottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // The collapsed palette plays when the sheet hides, or when it reaches
                    // collapsed from a stable state other than hidden, such as coming down from
                    // expanded. Collapsing right after hidden, as show() does, skips it because
                    // the header already has the collapsed colours.
                    if ((newState == ViewPagerBottomSheetBehavior.STATE_COLLAPSED && lastSheetStatus != ViewPagerBottomSheetBehavior.STATE_HIDDEN) || newState == ViewPagerBottomSheetBehavior.STATE_HIDDEN) {
                        // Running animators are cancelled first so that two animations don't write
                        // the same views at once.
                        if (headerColorAnimator != null && headerColorAnimator.isRunning())
                            headerColorAnimator.cancel();
                        if (headerContentColorAnimator != null && headerContentColorAnimator.isRunning())
                            headerContentColorAnimator.cancel();
                        headerColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), headerExpandedColor, headerCollapsedColor);
                        headerColorAnimator.setDuration(250);
                        headerColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                layoutHeader.setBackgroundColor((int) animator.getAnimatedValue());
                            }
                        });
                        headerContentColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), headerContentExpandedColor, headerContentCollapsedColor);
                        headerContentColorAnimator.setDuration(250);
                        headerContentColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                tvEntityName.setTextColor((int) animator.getAnimatedValue());
                                tvEntityDesc.setTextColor((int) animator.getAnimatedValue());
                            }
                        });
                        headerColorAnimator.start();
                        headerContentColorAnimator.start();

                        // When hidden, the image area is forced gone and the buttons go back to
                        // their collapsed sizes.
                        if (newState == ViewPagerBottomSheetBehavior.STATE_HIDDEN)
                            onSlideSheet(0);
                    } else if (lastSheetState == ViewPagerBottomSheetBehavior.STATE_COLLAPSED) {
                        if (headerColorAnimator != null && headerColorAnimator.isRunning())
                            headerColorAnimator.cancel();
                        if (headerContentColorAnimator != null && headerContentColorAnimator.isRunning())
                            headerContentColorAnimator.cancel();
                        headerColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), headerCollapsedColor, headerExpandedColor);
                        headerColorAnimator.setDuration(250);
                        headerColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                layoutHeader.setBackgroundColor((int) animator.getAnimatedValue());
                            }
                        });
                        headerContentColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), headerContentCollapsedColor, headerContentExpandedColor);
                        headerContentColorAnimator.setDuration(250);
                        headerContentColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                tvEntityName.setTextColor((int) animator.getAnimatedValue());
                                tvEntityDesc.setTextColor((int) animator.getAnimatedValue());
                            }
                        });
                        headerColorAnimator.start();
                        headerContentColorAnimator.start();
                    }
                    // Updated only after the branches, because they compare against the previous
                    // state.
                    lastSheetState = newState;
                    if (newState == ViewPagerBottomSheetBehavior.STATE_HIDDEN || newState == ViewPagerBottomSheetBehavior.STATE_COLLAPSED || newState == ViewPagerBottomSheetBehavior.STATE_EXPANDED)
                        lastSheetStatus = newState;
                    if (listener != null)
                        listener.onBottomEntityDetailStateChange(newState);
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    lastSheetSlideOffset = slideOffset;
                    onSlideSheet(slideOffset);
                }
            });
        }

        layoutHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sheetBehavior != null) {
                    sheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
    }

    /**
     * The image area is gone only at exactly 0, and its alpha follows the offset. Its top margin
     * slides it up from the bottom: with a 1920 px screen, offset 0.25 gives (int)(1920*0.75) =
     * 1440 and offset 1 gives 0.
     */
    private void onSlideSheet(float offset) {
        Log.d(TAG, "onSlideSheet, " + offset);
        if (offset == 0) {
            layoutImage.setVisibility(GONE);
        } else {
            layoutImage.setVisibility(VISIBLE);
        }
        layoutImage.setAlpha(offset);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutImage.getLayoutParams();
        params.topMargin = (int)(DimenUtil.getScreenSize(getContext()).heightPixels * (1 - (double) offset));
        layoutImage.setLayoutParams(params);
        // Negative offsets skip resizing, since 1 - offset would exceed 1 and enlarge the
        // collapsed controls. At 3x density, offset 0.5 gives a 90 px expanded button, a 72 px
        // collapsed button and a 108 px preview.
        if (offset >= 0) {
            RelativeLayout.LayoutParams expandPC = (RelativeLayout.LayoutParams) btDirectionExpanded.getLayoutParams();
            expandPC.width = (int)(btDirectionExpandedWidth * offset);
            btDirectionExpanded.setLayoutParams(expandPC);
            RelativeLayout.LayoutParams collapsePC = (RelativeLayout.LayoutParams) btDirectionCollapsed.getLayoutParams();
            collapsePC.height = (int)(btDirectionCollapsedHeight * (1 - offset));
            btDirectionCollapsed.setLayoutParams(collapsePC);
            RelativeLayout.LayoutParams previewPC = (RelativeLayout.LayoutParams) ivPreview.getLayoutParams();
            previewPC.width = (int)(ivPreviewWidth * (1 - offset));
            ivPreview.setLayoutParams(previewPC);
        }
    }

    /**
     * Expects the entity to have a POI with a category and an image id list. The sheet is
     * collapsed at the end, so each call reopens it at the collapsed height.
     */
    public void show(QEntityNode entity) {
        showingNode = entity;
        FragmentActivity activity = (FragmentActivity) getContext();
        final QPoiInfo info = new QPoiInfo(entity);
        List<String> imageIdList = entity.getPoi().getImageIdList();
        Log.d(TAG, "imageIdList: " + imageIdList);
        Log.d(TAG, "desc: " + info.getDescription());
        // Make sure the description ends with a line break
        if (info.getDescription().length() == 0 || info.getDescription().charAt(info.getDescription().length() - 1) != '\n')
            info.setDescription(info.getDescription() + '\n');
        // The header shows the POI info's name and the category name, and the body shows the
        // newline-ended description.
        tvEntityName.setText(info.getName());
        tvEntityDesc.setText(entity.getPoi().getCategory().getName());
        tvEntityContent.setText(info.getDescription());

        pagerParallex.setAdapter(null); //Refresh
        // The adapter gets this view as its image-click listener, so taps come back to
        // onEntityDetailImageClick.
        imagePagerAdapter = new BottomEntityImageGalleryPagerAdapter(activity.getSupportFragmentManager(), imageIdList, this);
        pagerParallex.setAdapter(imagePagerAdapter);
        // Dot tabs only appear when there is more than one image to page through.
        if (imageIdList.size() > 1) {
            pagerParallexTab.setVisibility(VISIBLE);
            pagerParallexTab.setupWithViewPager(pagerParallex);
        } else {
            pagerParallexTab.setVisibility(GONE);
        }

        // The thumbnail is the first image, and an empty list clears any previous entity's bitmap.
        if (imageIdList.size() > 0)
            QTrackerCache.selectedInstance.obtainDataManager(getContext()).getBitmapManager().downloadInto(ivPreview, imageIdList.get(0), 0);
        else
            ivPreview.setImageBitmap(null);

        // The click listener is set on each show, so it always plays the current entity's video
        // through the final info it captures.
        if (info.getVideo() != null) {
            btVideo.setVisibility(View.VISIBLE);
            btVideo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    YoutubeIntent.watchYoutubeVideo(getContext(), info.getVideo());
                }
            });
        } else {
            btVideo.setVisibility(GONE);
        }

        // setState goes through the callback. onSlideSheet(0) also resets the layout at once,
        // whatever offset was last reported.
        if (sheetBehavior != null) {
            sheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_COLLAPSED);
            onSlideSheet(0);
        }
    }

    /**
     * The node is cleared before hiding, so later image or direction clicks and saved state see no
     * entity.
     */
    public void hide() {
        showingNode = null;
        if (sheetBehavior != null)
            sheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Finds the first index of the clicked id in the shown node's image list and opens the gallery
     * at that page. If the id isn't in the list, nothing opens.
     */
    @Override
    public void onEntityDetailImageClick(String imageId) {
        Log.d(TAG, "showingNode: " + showingNode);
        if (showingNode != null) {
            List<String> imageList = showingNode.getPoi().getImageIdList();
            for (int i = 0; i < imageList.size(); i++)
                if (imageList.get(i).equals(imageId)) {
                    // The shared element is the image view of the pager's current page fragment,
                    // taken from the adapter through instantiateItem.
                    FragmentBottomEntityDetailImage currentFragment = (FragmentBottomEntityDetailImage) pagerParallex.getAdapter().instantiateItem(pagerParallex, pagerParallex.getCurrentItem());
                    Activity source = (Activity) getContext();
                    Intent intent = new Intent(getContext(), EntityImageGalleryActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(source,
                            Pair.create(currentFragment.getImageView(), "fullsizeableImage"),
                            Pair.create(pagerParallexTab, "tab"));
                    Bundle args = new Bundle();
                    args.putInt("startupPage", i);
                    // A new ArrayList is passed, since putStringArrayList takes an ArrayList and
                    // the POI returns a List.
                    args.putStringArrayList("imageIdList", new ArrayList<String>(imageList));
                    intent.putExtras(args);
                    ActivityCompat.startActivity(source, intent, options.toBundle());
                    break;
                }
        }
    }

    /**
     * Both direction buttons lead here. The shown node goes to DirectionActivity as "toNode", and
     * the header is the shared element "entityHeader".
     */
    private void onClickDirection() {
        Activity source = (Activity) getContext();
        Intent intent = new Intent(getContext(), DirectionActivity.class);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(source,
                layoutHeader,
                "entityHeader");
        Bundle args = new Bundle();
        args.putParcelable("toNode", showingNode);
        intent.putExtras(args);
        ActivityCompat.startActivity(source, intent, options.toBundle());
    }

    /**
     * Steps down one level per press: expanded to collapsed, then collapsed to hidden. Any other
     * raw state, including dragging, settling or hidden, returns false so the back press isn't
     * consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (lastSheetState == ViewPagerBottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_COLLAPSED);
            return true;
        } else if (lastSheetState == ViewPagerBottomSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior.setState(ViewPagerBottomSheetBehavior.STATE_HIDDEN);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wraps the framework state in a Bundle with the shown node and both sheet states. The slide
     * offset is not stored.
     */
    @Nullable
    @Override
    protected Parcelable onSaveInstanceState() {
        Log.d(TAG, "onSaveInstanceState");

        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putParcelable("showingNode", showingNode);
        bundle.putInt("lastSheetState", lastSheetState);
        bundle.putInt("lastSheetStatus", lastSheetStatus);

        return bundle;
    }

    /**
     * The superState entry is unwrapped before reaching super, which expects the state it produced
     * itself.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Log.d(TAG, "onRestoreInstanceState");

        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            QEntityNode entityNode = bundle.getParcelable("showingNode");
            lastSheetState = bundle.getInt("lastSheetState");
            lastSheetStatus = bundle.getInt("lastSheetStatus");
            state = bundle.getParcelable("superState");

            // Saved content is replayed only when nothing is shown yet, so an entity already shown
            // by show() keeps its place. A saved node is shown again, which requests the collapsed
            // state, and no saved node hides the sheet.
            if (showingNode == null) {
                if (entityNode != null)
                    show(entityNode);
                else
                    hide();
            }
        }

        super.onRestoreInstanceState(state);
    }
}
