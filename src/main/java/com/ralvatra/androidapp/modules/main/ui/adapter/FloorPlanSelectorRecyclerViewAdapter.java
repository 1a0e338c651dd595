/*
 * Lists floor plans as tappable rows and shows the selected one in bold red. A tap first notifies
 * the map layer through onSelectedFloorPlan, then records the plan's id with
 * setSelectedFloorPlanId, which rebinds every row so the old highlight clears and the new one
 * appears. The selection is stored as an id rather than a position, and
 * getSelectedFloorPlanPosition maps it back to an index with a linear search.
 */
package com.ralvatra.androidapp.modules.main.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvatra.androidapp.R;
import com.ralvatra.sdk.qtracker.ui.local.model.QFloorPlanInfo;
import com.ralvatra.sdk.qtracker.ui.modules.main.ui.mapLayer.QFloorPlanSelectorMapLayer;
import com.calvetra.sdk.qtracker.core.model.location.QFloorPlan;

import java.util.List;

public class FloorPlanSelectorRecyclerViewAdapter extends RecyclerView.Adapter<FloorPlanSelectorRecyclerViewAdapter.ItemViewHolder> {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Id of the highlighted floor plan; null means no row is highlighted.
     */
    private String selectedFloorPlanId;

    private List<QFloorPlan> floorPlans;

    private QFloorPlanSelectorMapLayer floorPlanSelectorMapLayer;

    public FloorPlanSelectorRecyclerViewAdapter(Context context, QFloorPlanSelectorMapLayer floorPlanSelectorMapLayer, List<QFloorPlan> floorPlans) {
        this.context = context;
        this.floorPlanSelectorMapLayer = floorPlanSelectorMapLayer;
        this.inflater = LayoutInflater.from(context);
        this.floorPlans = floorPlans;
    }

    public void setSelectedFloorPlanId(String floorPlanId) {
        this.selectedFloorPlanId = floorPlanId;
        // A full rebind is needed because both the previously selected row and the newly selected
        // row change style.
        this.notifyDataSetChanged();
    }

    /**
     * Returns the index of the first floor plan whose id equals the selected id, or -1 when
     * nothing is selected or the id is not in the list.
     */
    public int getSelectedFloorPlanPosition() {
        if (selectedFloorPlanId == null) {
            return -1;
        }

        for (int i = 0; i < floorPlans.size(); i ++) {
            if (floorPlans.get(i).getId().equals(selectedFloorPlanId)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater.inflate(R.layout.item_floor_plan_selector, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        QFloorPlanInfo qFloorPlanInfo = new QFloorPlanInfo(floorPlans.get(position));
        // equals is called on the plan's own id, so a null selectedFloorPlanId simply matches no
        // row.
        if (floorPlans.get(position).getId().equals(selectedFloorPlanId)) {
            viewHolder.tvFloorName.setTextColor(context.getResources().getColor(R.color.red));
            viewHolder.tvFloorName.setTypeface(null, Typeface.BOLD);
        } else {
            // Both branches set the colour and the typeface, so a recycled row never keeps a
            // highlight from a previous position.
            viewHolder.tvFloorName.setTextColor(context.getResources().getColor(R.color.text));
            viewHolder.tvFloorName.setTypeface(null, Typeface.NORMAL);
        }
        viewHolder.tvFloorName.setText(qFloorPlanInfo.getFloorLegend());

        // The listener is reattached on every bind so that a tap on a recycled row refers to the
        // floor plan now at this position.
        viewHolder.setOnClickListener(floorPlans.get(position));
    }

    @Override
    public int getItemCount() {
        return floorPlans.size();
    }

    /**
     * It is an inner class so its click handler can reach the adapter's map layer and
     * setSelectedFloorPlanId.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private View item;
        private TextView tvFloorName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.item = itemView;

            tvFloorName = item.findViewById(R.id.tv_floorName);
        }

        public void setOnClickListener(final QFloorPlan floorPlan) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    floorPlanSelectorMapLayer.onSelectedFloorPlan(floorPlan);
                    setSelectedFloorPlanId(floorPlan.getId());
                }
            });
        }
    }
}
