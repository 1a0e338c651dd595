/*
 * Lays out a route as alternating rows: even positions show the walk on one floor and odd
 * positions show the move between floors that joins two such walks. Both row kinds read the path
 * segment at index position / 2 from the route, and the QProjectCache singleton supplies floor
 * plans for legends and height levels. Floor rows also take the bitmap at that same index from
 * routeSegmentBitmaps, so that list must line up with route.getPathSegments(). getItemViewType
 * picks the row kind from parity alone, and getItemCount sets the total from the segment count, so
 * the three methods must stay in step.
 */
package com.ralvatra.androidapp.modules.main.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatra.androidapp.R;
import com.ralvatra.sdk.qtracker.ui.local.QProjectCache;
import com.ralvatra.sdk.qtracker.ui.local.model.QFloorPlanInfo;
import com.calvetra.sdk.qtracker.core.model.location.QFloorPlan;
import com.calvetra.sdk.qtracker.core.model.location.path.QPath;
import com.calvetra.sdk.qtracker.core.model.location.path.QPathSegment;
import com.calvetra.sdk.qtracker.core.model.location.path.QPathType;
import com.calvetra.sdk.qtracker.core.model.location.path.QRoute;
import com.calvetra.sdk.qtracker.core.model.location.path.QRouteResult;

import java.util.List;

public class DirectionRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = DirectionRecyclerViewAdapter.class.getSimpleName();

    /**
     * View type codes returned by getItemViewType: 0 for even positions and 1 for odd positions.
     */
    private static final int VIEW_TYPE_FLOOR_SEGMENT = 0;
    private static final int VIEW_TYPE_CHANGE_FLOOR = 1;

    private Context context;
    private LayoutInflater inflater;
    private QProjectCache projectCache;

    private QRoute route;
    /**
     * Indexed by path segment in parallel with route.getPathSegments(); entry i is the image drawn
     * for segment i.
     */
    private List<Bitmap> routeSegmentBitmaps;

    public DirectionRecyclerViewAdapter(Context context, QRoute route, List<Bitmap> routeSegmentBitmaps) {
        this.context = context;
        this.route = route;
        this.routeSegmentBitmaps = routeSegmentBitmaps;
        this.inflater = LayoutInflater.from(context);
        this.projectCache = QProjectCache.getInstance();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType comes from getItemViewType, so only these two codes reach this method.
        if (viewType == VIEW_TYPE_FLOOR_SEGMENT) {
            View view = inflater.inflate(R.layout.item_direction_floor_segment_step, viewGroup, false);

            return new FloorSegmentStepViewHolder(view);
        } else if (viewType == VIEW_TYPE_CHANGE_FLOOR) {
            View view = inflater.inflate(R.layout.item_direction_change_floor_step, viewGroup, false);
            return new ChangeFloorStepViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_FLOOR_SEGMENT) {
            List<QPathSegment> pathSegments = route.getPathSegments();

            // Each floor row sits two positions after the previous one, so position 0 maps to
            // segment 0, position 2 to segment 1 and position 4 to segment 2.
            QPathSegment pathSegment = pathSegments.get(position / 2);

            QFloorPlan floorPlan = projectCache.getFloorPlan(pathSegment.getFloorPlanId());
            QFloorPlanInfo qFloorPlanInfo = new QFloorPlanInfo(floorPlan);

            FloorSegmentStepViewHolder floorSegmentStepViewHolder = (FloorSegmentStepViewHolder) viewHolder;
            floorSegmentStepViewHolder.tvFloor.setText(qFloorPlanInfo.getFloorLegend());
            // The distance is formatted to one decimal place with a metre suffix; for example,
            // 12.345 becomes "12.3m".
            floorSegmentStepViewHolder.tvDistance.setText(String.format("%.1f", pathSegment.getDistance()) + "m");
            floorSegmentStepViewHolder.ivStep.setImageBitmap(routeSegmentBitmaps.get(position / 2));
        } else if (getItemViewType(position) == VIEW_TYPE_CHANGE_FLOOR) {
            ChangeFloorStepViewHolder changeFloorStepViewHolder = (ChangeFloorStepViewHolder) viewHolder;

            // For odd positions, position / 2 rounds down to the segment just before the floor
            // change: position 1 maps to segment 0 and position 3 to segment 1.
            QPathSegment pathSegment = route.getPathSegments().get(position / 2);
            // The source floor of the first path and the destination floor of the last path bound
            // the change, so the segment must hold at least one path.
            QPath firstPath = pathSegment.getPaths().get(0);
            QPath lastPath = pathSegment.getPaths().get(pathSegment.getPaths().size()-1);

            Log.d(TAG, "onBindViewHolder, position: " + position);
            // Debug output of every path in the segment, with the floor plan id and coordinates of
            // both ends.
            for (QPath path : pathSegment.getPaths()) {
                Log.d(TAG, "---> path type: " + path.getType() + ", sourceFloorPlanId: " + path.getSourceNode().getFloorPlanId() + "(" + path.getSourceNode().getX() + ", " + path.getSourceNode().getY() + ")" + ", destFloorPlanId: " + path.getDestinationNode().getFloorPlanId() + "(" + path.getDestinationNode().getX() + ", " + path.getDestinationNode().getY() + ")");
            }
            QFloorPlan sourceFloorPlan = projectCache.getFloorPlan(firstPath.getSourceNode().getFloorPlanId());
            QFloorPlan destinationFloorPlan = projectCache.getFloorPlan(lastPath.getDestinationNode().getFloorPlanId());
            // Relative height levels order floors vertically; a larger destination value means the
            // route goes up.
            double sourceFloorIndex = sourceFloorPlan.getRelativeHeightLevel();
            double destinationFloorIndex = destinationFloorPlan.getRelativeHeightLevel();

            Log.d(TAG, "sourceFloorIndex: " + sourceFloorIndex + ", destFloorIndex: " + destinationFloorIndex);
            // The type of the segment's last path chooses the icon and message. Escalators get an
            // up or down image, lifts get no image and one shared message, and every other type is
            // treated as stairs. Equal levels fall into the else branches and so show as down.
            if (lastPath.getType() == QPathType.ESCALATOR) {
                if (sourceFloorIndex < destinationFloorIndex) {
                    changeFloorStepViewHolder.ivCategory.setImageResource(R.drawable.up_escalator);
                } else {
                    changeFloorStepViewHolder.ivCategory.setImageResource(R.drawable.down_escalator);
                }
                changeFloorStepViewHolder.tvAction.setText(context.getResources().getString(R.string.routeDetails_routeMessage_changeFloor_escalator));
            } else if (lastPath.getType() == QPathType.LIFT) {
                // Clears any image left from an earlier bind of this recycled holder, because lift
                // rows show no direction icon.
                changeFloorStepViewHolder.ivCategory.setImageBitmap(null);
                changeFloorStepViewHolder.tvAction.setText(context.getResources().getString(R.string.routeDetails_routeMessage_changeFloor_lift));
            } else {
                if (sourceFloorIndex < destinationFloorIndex) {
                    changeFloorStepViewHolder.ivCategory.setImageResource(R.drawable.up_stairs);
                    changeFloorStepViewHolder.tvAction.setText(context.getResources().getString(R.string.routeDetails_routeMessage_changeFloor_upstairs));
                } else {
                    changeFloorStepViewHolder.ivCategory.setImageResource(R.drawable.down_stairs);
                    changeFloorStepViewHolder.tvAction.setText(context.getResources().getString(R.string.routeDetails_routeMessage_changeFloor_downstairs));
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Parity alone decides the row kind: positions 0, 2 and 4 are floor segments, and
        // positions 1 and 3 are floor changes.
        return position % 2 == 0 ? VIEW_TYPE_FLOOR_SEGMENT : VIEW_TYPE_CHANGE_FLOOR;
    }

    @Override
    public int getItemCount() {
        // Only a route whose result is EXIST produces rows; any other result leaves the list
        // empty.
        if (route.getResult() == QRouteResult.EXIST) {
            // n segments give n floor rows plus n - 1 change rows between them; for example, 3
            // segments give 5 rows at positions 0 to 4, with changes at 1 and 3.
            return route.getPathSegments().size() + (route.getPathSegments().size() - 1);
        }

        return 0;
    }


    /**
     * Holds the floor legend, distance text and step image for one even-position row.
     */
    public class FloorSegmentStepViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        private TextView tvFloor;
        private TextView tvDistance;
        private ImageView ivStep;

        public FloorSegmentStepViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;

            this.tvFloor = rootView.findViewById(R.id.tv_floor);
            this.tvDistance = rootView.findViewById(R.id.tv_distance);
            this.ivStep = rootView.findViewById(R.id.iv_step);
        }
    }

    /**
     * Holds the icon, action text and tinted background for one odd-position row; it is an inner
     * class so it can read the adapter's context.
     */
    public class ChangeFloorStepViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        private ImageView ivBg;
        private ImageView ivCategory;
        private TextView tvAction;

        public ChangeFloorStepViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;

            ivBg = rootView.findViewById(R.id.iv_bg);
            ivCategory = rootView.findViewById(R.id.iv_category);
            tvAction = rootView.findViewById(R.id.tv_action);

            // The background tint is the same for every change-floor row, so it is applied once
            // when the holder is created instead of on each bind.
            ivBg.setColorFilter(context.getResources().getColor(R.color.blue));
        }
    }
}
