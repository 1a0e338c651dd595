/*
 * A map layer that lists floor plans in a card, which sits at a fixed collapsed height and grows,
 * with an animated height change, to fit the floors within the available space. Setup runs in two
 * one-shot layout passes. One measures the card, sets both heights and wires the tap targets. The
 * other scrolls the reversed list to the current floor. isExpanded gates both toggling and list
 * scrolling, and floor changes from the map update the adapter's selection and scroll back to it.
 */
package com.ralvatra.androidapp.modules.main.ui.custom.mapLayer;

import android.animation.Animator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.modules.main.ui.adapter.FloorPlanSelectorRecyclerViewAdapter;
import com.ralvatra.sdk.qtracker.ui.core.util.DimenUtil;
import com.ralvatra.sdk.qtracker.ui.core.util.QAnimationUtils;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.QFloorPlanSelectorMapLayer;
import com.calvetra.sdk.qtracker.core.model.location.QFloorPlan;

import java.util.List;

public class AppFloorPlanSelectorMapLayer extends QFloorPlanSelectorMapLayer {

	private static final String TAG = AppFloorPlanSelectorMapLayer.class.getSimpleName();

	private List<QFloorPlan> floorPlans;
	private ConstraintLayout root;
	private CardView card;
	private ImageView toggleHandle;
	private View clickArea;
	private RecyclerView rvFloorName;

	private FloorPlanSelectorRecyclerViewAdapter rvAdapter;
	private GridLayoutManager rvLayoutManager;
	/**
	 * Both heights are in pixels, set in the first layout pass from dp values.
	 */
	private int collapsedHeight;
	private int expandedHeight;
	private boolean isExpanded;

	public AppFloorPlanSelectorMapLayer(Context context) {
		super(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, List<QFloorPlan> floorPlans) {
		this.floorPlans = floorPlans;

		root = (ConstraintLayout) inflater.inflate(R.layout.custom_floor_plan_selector_map_layer, container, false);
		rvFloorName = root.findViewById(R.id.rv_floor_name);
		card = root.findViewById(R.id.card_floor_plan_selector);
		toggleHandle = root.findViewById(R.id.iv_toggleHandle);
		clickArea = root.findViewById(R.id.view_clickArea);

		initCardToggle();
		initFloorNameList();

		return root;
	}

	private void initFloorNameList() {
		rvAdapter = new FloorPlanSelectorRecyclerViewAdapter(getContext(), this, floorPlans);
		// The selection comes from the map view's current floor, not from the list order.
		rvAdapter.setSelectedFloorPlanId(getQMapView().getCurrentFloorPlan().getId());
		// The layout is reversed, so position 0 sits at the bottom. Blocking vertical scrolling
		// while collapsed keeps the small window fixed on the selected floor.
		rvLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, true) {
			@Override
			public boolean canScrollVertically() {
				return isExpanded && super.canScrollVertically();
			}
		};

		rvFloorName.setLayoutManager(rvLayoutManager);
		rvFloorName.setAdapter(rvAdapter);

		rvFloorName.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs once after the first layout, placing the selected floor at the list's start
				// edge, which is the bottom because the layout is reversed.
				rvLayoutManager.scrollToPositionWithOffset(rvAdapter.getSelectedFloorPlanPosition(), 0);
				rvFloorName.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	private void initCardToggle() {
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				isExpanded = false;
				collapsedHeight = (int) DimenUtil.convertDpToPixel(86, getContext());

				// Measures the card at its current width and at most the root's height to learn
				// how tall it could grow.
				card.measure(
						View.MeasureSpec.makeMeasureSpec(card.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(root.getMeasuredHeight(), View.MeasureSpec.AT_MOST));

				// Takes the smaller of the card's room minus 16dp and 56dp per floor plus 30dp.
				// Five floors give 5×56+30 = 310dp; against a 400dp card (384dp) the 310dp wins.
				// Ten floors give 590dp, so the 384dp cap wins and the list scrolls.
				expandedHeight = Math.min(
						card.getMeasuredHeight() - (int) DimenUtil.convertDpToPixel(16, getContext()),
						(int) (DimenUtil.convertDpToPixel(56, getContext()) * floorPlans.size() + DimenUtil.convertDpToPixel(30, getContext())));

				ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) card.getLayoutParams();
				// The card is forced to the collapsed height before any toggle.
				layoutParams.height = collapsedHeight;
				card.setLayoutParams(layoutParams);

				card.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						toggle();
					}
				});

				// This extra tap target is shown only while collapsed; expand hides it.
				clickArea.setVisibility(View.VISIBLE);
				clickArea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						toggle();
					}
				});

				// Removing the listener makes this a one-off; otherwise every layout pass would
				// reset the card to collapsed.
				root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	public void expand() {
		// The flag is set before the animation, so a second tap mid-animation already collapses.
		// The handle rotates from 90 to 270 degrees.
		if (!isExpanded) {
			isExpanded = true;

			clickArea.setVisibility(View.GONE);
			QAnimationUtils.getHeightAnimator(card, collapsedHeight, expandedHeight).start();
			QAnimationUtils.getRotateAnimator(toggleHandle, 90, 270).start();
		}
	}

	public void collapse() {
		if (isExpanded) {
			// Clearing the flag at once also stops list scrolling straight away.
			isExpanded = false;

			clickArea.setVisibility(View.VISIBLE);
			Animator animator = QAnimationUtils.getHeightAnimator(card, expandedHeight, collapsedHeight);
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// Re-aligns the selected floor once the card is small again, since the user
					// may have scrolled while it was expanded.
					rvLayoutManager.scrollToPositionWithOffset(rvAdapter.getSelectedFloorPlanPosition(), 0);
				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			animator.start();

			QAnimationUtils.getRotateAnimator(toggleHandle, 270, 90).start();
		}
	}

	public void toggle() {
		if (isExpanded) {
			collapse();
		} else {
			expand();
		}
	}

	//- region Listeners
	@Override
	public void onChangedFloorPlan(QFloorPlan floorPlan) {
		super.onChangedFloorPlan(floorPlan);

		// Reads the id from the map view's current floor rather than from the floorPlan argument.
		rvAdapter.setSelectedFloorPlanId(getQMapView().getCurrentFloorPlan().getId());
		rvLayoutManager.scrollToPositionWithOffset(rvAdapter.getSelectedFloorPlanPosition(), 0);
	}

	@Override
	public void onChangeFloorPlanFail() {
		super.onChangeFloorPlanFail();
	}
	//- endregion
}
