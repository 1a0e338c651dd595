/*
 * Lets the user pick a start node and an end node, asks the presenter for a walking route between
 * them, and shows the result in a bottom panel as a distance and time line plus a list of
 * direction steps. Tapping either end opens a map picker for a result. onActivityResult turns the
 * picked floor plan and coordinate into a node and calls setFromNode or setToNode, and each of
 * these asks for a route again. The presenter answers through updateRoute, which fills the panel
 * and hides the loading overlay. The Go button hands a route that exists to the navigation screen.
 */
package com.ralvatra.androidapp.modules.main.ui.activity;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.core.base.BaseActivity;
import com.ralvatra.androidapp.modules.main.AppUncaughtExceptionHandler;
import com.ralvatra.androidapp.modules.main.contract.DirectionContract;
import com.ralvatra.androidapp.modules.main.presenter.DirectionPresenter;
import com.ralvatra.androidapp.modules.main.ui.adapter.DirectionRecyclerViewAdapter;
import com.ralvatra.sdk.qtracker.ui.core.util.QAnimationUtils;
import com.calvetra.sdk.qtracker.core.model.location.node.QWalkableNode;
import com.calvetra.sdk.qtracker.core.model.location.path.QRoute;
import com.calvetra.sdk.qtracker.core.model.location.path.QRouteResult;

import java.util.List;

public class DirectionActivity extends BaseActivity implements DirectionContract.View {
    private static final String TAG = "DirectionActivity";

    public static final String EXTRA_TO_NODE = "toNode";
    public static final String EXTRA_SELECTED_COORDINATE = "selectedCoor";
    public static final String EXTRA_SELECTED_FLOORPLAN_ID = "selectedFloorplanId";
    public static final String EXTRA_SELECT_NODE = "select";

    /**
     * These are the values of EXTRA_SELECT_NODE. The picker is expected to send the same value
     * back, so onActivityResult knows which end the picked point belongs to.
     */
    public static final String EXTRA_VALUE_SELECT_FROM_NODE = "selectFrom";
    public static final String EXTRA_VALUE_SELECT_TO_NODE = "selectTo";
    /**
     * One request code serves both ends; the EXTRA_SELECT_NODE value, not the code, tells them
     * apart.
     */
    private static final int SELECT_COORDINATE_REQUEST_CODE = 1000;

    private DirectionContract.Presenter presenter;

    private RelativeLayout layoutLoading;
    private RelativeLayout layoutBottom;
    private TextView tvFrom;
    private TextView tvTo;
    private TextView tvDistanceTime;
    private RecyclerView rvDirections;
    private ImageView ivBack;
    private ImageView ivGo;
    private ImageView ivSwap;

    private DirectionRecyclerViewAdapter rvAdapter;

    private QWalkableNode fromNode;
    private QWalkableNode toNode;

    private QRoute currentRoute;
    /**
     * Tracks whether the bottom panel is on screen, so slide-in and slide-out each run only when
     * that state actually changes.
     */
    private boolean isLayoutBottomSlidedIn;
    /**
     * Height in pixels, used as the vertical offset of the bottom panel's slide animations.
     */
    private int layoutBottomHeight;
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("DirectionActivity onCreate");

        setContentView(R.layout.activity_direction);

        Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(this));

        this.presenter = new DirectionPresenter(this);
        // The presenter is attached here and detached in onDestroy, before super.onDestroy.
        this.presenter.attach(this);

        layoutLoading = findViewById(R.id.layout_loading);

        layoutBottom = findViewById(R.id.layout_bottom);
        tvFrom = findViewById(R.id.tv_from);
        tvTo = findViewById(R.id.tv_to);
        tvDistanceTime = findViewById(R.id.tv_distance_time);
        rvDirections = findViewById(R.id.rv_directions);
        ivBack = findViewById(R.id.iv_back);
        ivGo = findViewById(R.id.iv_go);
        ivSwap = findViewById(R.id.iv_swap);

        Intent startIntent = getIntent();
        Bundle startIntentBundle = startIntent.getExtras();
        // The destination is optional. When it is present, setToNode already requests a route
        // while fromNode is still null, so the presenter receives a null start.
        QWalkableNode toNode = startIntentBundle.getParcelable(EXTRA_TO_NODE);
        if (toNode != null) {
            this.setToNode(toNode);
        }

        layoutLoading.setVisibility(View.GONE);
        // Both panels start hidden, and isLayoutBottomSlidedIn starts false to match, so the first
        // successful route slides the panel in.
        layoutBottom.setVisibility(View.GONE);

        tvFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DirectionActivity.this, MapCoordinateSelectionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_SELECT_NODE, EXTRA_VALUE_SELECT_FROM_NODE);
                intent.putExtras(bundle);
                // The picker's result arrives in onActivityResult carrying the EXTRA_SELECT_NODE
                // value set here.
                DirectionActivity.this.startActivityForResult(intent, SELECT_COORDINATE_REQUEST_CODE);
            }
        });

        tvTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DirectionActivity.this, MapCoordinateSelectionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_SELECT_NODE, EXTRA_VALUE_SELECT_TO_NODE);
                intent.putExtras(bundle);
                DirectionActivity.this.startActivityForResult(intent, SELECT_COORDINATE_REQUEST_CODE);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DirectionActivity.this.onBackPressed();
            }
        });

        ivGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "currentRoute == null ? " + (DirectionActivity.this.currentRoute == null));
                // currentRoute is set by updateRoute on the UI thread. Before the first answer it
                // is null and the tap does nothing.
                if (currentRoute != null && currentRoute.getResult() == QRouteResult.EXIST) {
                    Intent intent = new Intent(DirectionActivity.this, DirectionMapNavigationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(DirectionMapNavigationActivity.EXTRA_ROUTE, currentRoute);
                    intent.putExtras(bundle);
                    DirectionActivity.this.startActivity(intent);
                }
            }
        });

        ivSwap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The animator always runs from 0 to 180 degrees, so each tap plays the same half
                // turn. The nodes are swapped at once, not when the animation ends.
                Animator animator = QAnimationUtils.getRotateAnimator(ivSwap, 0, 180);
                animator.setDuration(500);
                animator.start();
                swapNodes();
            }
        });

        // Read once, so the slide animations move the panel exactly its own height.
        layoutBottomHeight = getResources().getDimensionPixelSize(R.dimen.direction_bottomLayout_height);
        isLoading = false;
        isLayoutBottomSlidedIn = false;
    }

    /**
     * Shows the node's title, stores the node, then asks for a route. The boolean that getRoute
     * returns decides whether the loading overlay appears, and updateRoute later hides it.
     */
    private void setFromNode(QWalkableNode node) {
        tvFrom.setText(presenter.getNodeTitle(node));
        this.fromNode = node;
        setLoading(presenter.getRoute(fromNode, toNode));
    }

    private void setToNode(QWalkableNode node) {
        tvTo.setText(presenter.getNodeTitle(node));
        this.toNode = node;
        setLoading(presenter.getRoute(fromNode, toNode));
    }

    /**
     * Exchanges the two ends and their labels, then requests a route for the reversed pair in the
     * same way as setFromNode.
     */
    private void swapNodes() {
        QWalkableNode temp = fromNode;
        fromNode = toNode;
        toNode = temp;
        tvFrom.setText(presenter.getNodeTitle(fromNode));
        tvTo.setText(presenter.getNodeTitle(toNode));
        setLoading(presenter.getRoute(fromNode, toNode));
    }

    @Override
    public void updateRoute(final boolean isSuccess, final QRoute route, final List<Bitmap> pathSegmentBitmaps) {
        Log.d(TAG, "updateRoute, isSuccess: " + isSuccess + ", route: " + route + ", bitmaps: " + pathSegmentBitmaps);
        // The callback may arrive off the UI thread, so every view change is posted with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // currentRoute is replaced even when isSuccess is false, so the Go button acts on
                // whatever route came with a failure. It only starts navigation when that route
                // exists: a route with no paths (NOT_FOUND) has nothing to navigate.
                DirectionActivity.this.currentRoute = route;
                if (isSuccess) {
                    // The distance is rounded up to whole meters: a total of 123.2 shows as
                    // "124m", followed by the presenter's minute estimate in parentheses.
                    tvDistanceTime.setText((int) Math.ceil(route.getTotalDistance()) + "m (" + presenter.getEstimatedMinuteFromDistance(route.getTotalDistance()) + "min)");
                    // A new adapter is built for every successful answer, holding the route and
                    // its per-segment bitmaps.
                    rvAdapter = new DirectionRecyclerViewAdapter(DirectionActivity.this, route, pathSegmentBitmaps);

                    // One span in the vertical direction gives a single column of direction steps.
                    GridLayoutManager manager = new GridLayoutManager(DirectionActivity.this, 1, GridLayoutManager.VERTICAL, false);
                    rvDirections.setLayoutManager(manager);
                    rvDirections.setAdapter(rvAdapter);

                    slideInBottomLayout();
                } else {
                    // On failure the panel slides away. The list keeps its previous adapter, but
                    // it is off screen.
                    slideOutBottomLayout();
                }
                // Hides the overlay in both branches, ending the wait that
                // setLoading(getRoute(...)) started.
                setLoading(false);
            }
        });
    }

    private void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        // Starting a load also slides out a panel already on screen, so the previous pair's
        // results are not shown while the new route is pending.
        if (isLoading) {
            layoutLoading.setVisibility(View.VISIBLE);
            if (isLayoutBottomSlidedIn) {
                slideOutBottomLayout();
            }
        } else {
            // Ending a load only hides the overlay. The panel comes back only through
            // slideInBottomLayout, on a successful updateRoute.
            layoutLoading.setVisibility(View.GONE);
        }
    }

    private void slideInBottomLayout() {
        // The flag is flipped before the animation starts, so a second call during the slide
        // returns early.
        if (isLayoutBottomSlidedIn) {
            return;
        } else {
            isLayoutBottomSlidedIn = true;
        }

        // Visibility must be set here because onCreate hid the panel with GONE, and
        // slideOutBottomLayout never sets it back.
        layoutBottom.setVisibility(View.VISIBLE);

        // Starts one panel height below its resting place and moves up to it; fillAfter keeps the
        // final position.
        TranslateAnimation animation = new TranslateAnimation(0, 0, layoutBottomHeight, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        layoutBottom.startAnimation(animation);
    }

    private void slideOutBottomLayout() {
        if (!isLayoutBottomSlidedIn) {
            return;
        } else {
            isLayoutBottomSlidedIn = false;
        }

        // Moves the panel down by its own height and, with fillAfter, leaves it there. The view
        // stays VISIBLE but is shifted off its place.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, layoutBottomHeight);
        animation.setDuration(300);
        animation.setFillAfter(true);
        layoutBottom.startAnimation(animation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and other request codes are ignored.
        if (requestCode == SELECT_COORDINATE_REQUEST_CODE && resultCode == RESULT_OK) {
            PointF selectedCoor = data.getParcelableExtra(EXTRA_SELECTED_COORDINATE);
            String select = data.getStringExtra(EXTRA_SELECT_NODE);
            String selectedFloorplanId = data.getStringExtra(EXTRA_SELECTED_FLOORPLAN_ID);

            // All three extras are required. If any is missing, the result is dropped and both
            // ends stay as they were.
            if (selectedCoor == null || select == null || selectedFloorplanId == null) {
                /* Do nothing */
            } else {
                // A select value other than the two known ones is ignored as well.
                if (select.equals(EXTRA_VALUE_SELECT_FROM_NODE)) {
                    setFromNode(presenter.getNodeFromCoordinate(selectedFloorplanId, selectedCoor));
                } else if (select.equals(EXTRA_VALUE_SELECT_TO_NODE)) {
                    setToNode(presenter.getNodeFromCoordinate(selectedFloorplanId, selectedCoor));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        this.presenter.detach();
        super.onDestroy();
    }
}
