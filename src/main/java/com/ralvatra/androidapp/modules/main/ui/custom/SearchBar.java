/*
 * A collapsible search bar: touching it while collapsed shows an edit field and the keyboard, and
 * reveals a result panel with an animation that starts at the touch point. Each text change
 * filters the cached entity nodes by name or category. Expand and collapse share the isExpanded
 * flag and the two animator fields, and each refuses to start while the opposite animation runs.
 * The back icon and back presses both lead to collapse, which clears the query once its animation
 * ends. Tapping a result hides the keyboard and passes the entity to the SearchBarListener, which
 * also hears of expansion and logo taps.
 */
package com.ralvatra.androidapp.modules.main.ui.custom;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.ui.adapter.SearchResultRecyclerViewAdapter;
import com.ralvatra.androidapp.modules.main.ui.adapter.sharedViewHolder.CategoriesItemViewHolder;
import com.ralvatra.sdk.qtracker.ui.core.util.QAnimationUtils;
import com.ralvatra.sdk.qtracker.ui.local.model.QPoiInfo;
import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;
import com.calvetra.sdk.qtracker.core.model.location.node.QNode;

import java.util.ArrayList;
import java.util.List;

public class SearchBar extends ConstraintLayout implements BlockingBackCustomView, CategoriesItemViewHolder.CategoriesItemListener {

	private final String TAG = SearchBar.class.getSimpleName();

	/**
	 * Shown on ivBack while collapsed; expand swaps in BACK_ICON_RES_ID and collapse swaps it
	 * back.
	 */
	private final int SEARCH_ICON_RES_ID = android.R.drawable.ic_search_category_default;
	private final int BACK_ICON_RES_ID = R.drawable.ic_back_grey;
	private SearchBarListener searchBarListener;
	private ConstraintLayout layoutSearchBar;
	private ConstraintLayout layoutSearchResult;
	private EditText etSearch;
	private TextView tvSearchHint;
	private RecyclerView rvSearchResult;
	private ImageView ivBack;
	private ImageView ivLogo;
	/**
	 * Both animators are kept as fields so that each direction can check whether the other is
	 * still running before it starts.
	 */
	private Animator expandAnimator;
	private Animator collapseAnimator;
	/**
	 * Flips as soon as expand or collapse begins, not when its animation ends.
	 */
	private boolean isExpanded;

	public SearchBar(Context context) {
		super(context);
		construct();
	}

	public SearchBar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		construct();
	}

	public SearchBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		construct();
	}

	/**
	 * All three constructors end here; the layout is inflated into this view itself, so the
	 * findViewById calls below resolve against its new children.
	 */
	private void construct() {
		inflate(getContext(), R.layout.custom_search_bar, this);

		layoutSearchBar = findViewById(R.id.layout_search_bar);
		layoutSearchResult = findViewById(R.id.layout_search_result);
		tvSearchHint = findViewById(R.id.tv_search);
		etSearch = findViewById(R.id.et_search);
		ivBack = findViewById(R.id.iv_back);
		ivLogo = findViewById(R.id.iv_logo);
		rvSearchResult = findViewById(R.id.rv_search_result);

		rvSearchResult.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Only a positive dy, where the content moves up, hides the keyboard so it does
				// not cover the results; scrolling back down leaves the keyboard as it is.
				if (dy > 0) {
					hideSoftKeyboard();
				}
			}
		});

		ivLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (searchBarListener != null) {
					searchBarListener.onClickLogo();
				}
			}
		});

		initSearchResultLayoutToggle();
		initSearchBar();
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	}

	/**
	 * May stay null; every callback site checks for null before calling it.
	 */
	public void setSearchBarListener(SearchBarListener searchBarListener) {
		this.searchBarListener = searchBarListener;
	}

	private void initSearchBar() {
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Also fires for the programmatic setText("") at the end of collapse, which
				// empties the results.
				search();
			}
		});
	}

	/**
	 * Rebuilds the whole result list on each call, matching case-insensitive substrings against
	 * the trimmed keyword. For example " Caf " becomes "caf" and matches a POI named "Cafeteria",
	 * or any entity whose category name contains "caf". An empty or whitespace-only query detaches
	 * the adapter so nothing is listed.
	 */
	private void search() {
		String keyword = etSearch.getText().toString().trim().toLowerCase();
		if (keyword.length() == 0) {
			rvSearchResult.setAdapter(null);

			return;
		}

		List<QEntityNode> list = new ArrayList<>();

		// Only QEntityNode values of the cached node map are searched, and results follow the
		// map's iteration order.
		for (QNode node : AppCache.getInstance().getProjectCache().getNodes().values()) {
			if (!(node instanceof QEntityNode)) {
				continue;
			}
			QEntityNode entityNode = (QEntityNode) node;
			QPoiInfo poiInfo = new QPoiInfo(entityNode);

			//search POI name
			if (poiInfo.getName().toLowerCase().contains(keyword)) {
				list.add(entityNode);
				// The continue keeps a node that matches on both name and category from being
				// added twice.
				continue;
			}

			//search category name
			if (entityNode.getPoi().getCategory().getName().toLowerCase().contains(keyword)) {
				list.add(entityNode);
			}
		}

		// A fresh adapter and a one-column vertical grid, which acts as a plain list, are built
		// per query; registering this view routes item taps to onClickEntityItem.
		SearchResultRecyclerViewAdapter rvAdapter = new SearchResultRecyclerViewAdapter(getContext(), list);
		rvAdapter.setCategoriesItemListener(this);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);

		rvSearchResult.setLayoutManager(gridLayoutManager);
		rvSearchResult.setAdapter(rvAdapter);
	}

	/**
	 * Starts collapsed. The panel is first INVISIBLE, which still takes part in layout, and is
	 * only set GONE in a posted runnable after that pass. The touch listener is attached in the
	 * same runnable, so expansion cannot begin before then.
	 */
	private void initSearchResultLayoutToggle() {
		isExpanded = false;
		etSearch.setVisibility(GONE);
		tvSearchHint.setVisibility(VISIBLE);
		layoutSearchResult.setVisibility(INVISIBLE);
		ivBack.setImageResource(SEARCH_ICON_RES_ID);

		layoutSearchResult.post(new Runnable() {
			@Override
			public void run() {
				layoutSearchResult.setVisibility(GONE);

				layoutSearchBar.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						if (isExpanded) {
							return false;
						}

						// The touch coordinates become the reveal origin; returning true consumes
						// the gesture. While expanded, false lets touches go to normal handling.
						if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
							expandSearchResultLayout(motionEvent.getX(), motionEvent.getY());
							return true;
						}

						return false;
					}
				});
			}
		});

		layoutSearchBar.post(new Runnable() {
			@Override
			public void run() {
				// Collapse ignores calls while collapsed, so the search icon does nothing until
				// the bar is expanded.
				ivBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						collapseSearchResultLayout();
					}
				});
			}
		});
	}

	/**
	 * Public, so callers can expand from any origin; the call is ignored when already expanded or
	 * while the collapse animation runs.
	 */
	public void expandSearchResultLayout(float startX, float startY) {
		if (isExpanded) {
			return;
		}

		if (collapseAnimator != null && collapseAnimator.isRunning()) {
			return;
		}

		isExpanded = true;
		etSearch.setVisibility(VISIBLE);
		tvSearchHint.setVisibility(GONE);
		ivBack.setImageResource(BACK_ICON_RES_ID);

		etSearch.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
		}

		expandAnimator = QAnimationUtils.getRevealAnimator(layoutSearchResult, startX, startY, true);
		expandAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				// The panel becomes visible only once the reveal actually begins.
				layoutSearchResult.setVisibility(VISIBLE);

				if (collapseAnimator != null && collapseAnimator.isRunning()) {
					collapseAnimator.end();
				}
			}

			@Override
			public void onAnimationEnd(Animator animator) {

			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		expandAnimator.start();

		// Notified right after the animation starts, not when it finishes.
		if (searchBarListener != null) {
			searchBarListener.onExpandSearchBar();
		}
	}

	public void collapseSearchResultLayout() {
		if (!isExpanded) {
			return;
		}

		if (expandAnimator != null && expandAnimator.isRunning()) {
			return;
		}

		isExpanded = false;
		etSearch.setVisibility(GONE);
		tvSearchHint.setVisibility(VISIBLE);
		ivBack.setImageResource(SEARCH_ICON_RES_ID);

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		}

		LayoutParams layoutParams = (LayoutParams) layoutSearchResult.getLayoutParams();
		// The origin is the horizontal centre of the bar plus its margins and half its height. The
		// int sum is divided before it becomes a float: margins 16 and 16 with a width of 1001
		// give 1033 / 2 = 516, and a height of 120 gives 60.
		float startX = (layoutParams.getMarginStart() + layoutSearchBar.getWidth() + layoutParams.getMarginEnd()) / 2;
		float startY = layoutSearchBar.getHeight() / 2;
		collapseAnimator = QAnimationUtils.getRevealAnimator(layoutSearchResult, startX, startY, false);
		collapseAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				if (expandAnimator != null && expandAnimator.isRunning()) {
					expandAnimator.end();
				}
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				// The panel is hidden and the query cleared only after the animation, so results
				// stay visible while it plays.
				layoutSearchResult.setVisibility(GONE);
				etSearch.setText("");
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		collapseAnimator.start();
	}

	@Override
	public boolean onBackPressed() {
		if (isExpanded) {
			collapseSearchResultLayout();
			return true;
		}

		return false;
	}

	//region SearchBar Listener
	@Override
	public void onClickEntityItem(QEntityNode entityNode) {
		hideSoftKeyboard();

		if (searchBarListener != null) {
			searchBarListener.onSearchResult(entityNode);
		}
	}

	/**
	 * Receives result taps, expansion of the bar and logo taps; any of them may arrive with no
	 * listener set, in which case they are dropped.
	 */
	public interface SearchBarListener {
		void onSearchResult(QEntityNode entityNode);

		void onExpandSearchBar();

		void onClickLogo();
	}
	//endregion
}
