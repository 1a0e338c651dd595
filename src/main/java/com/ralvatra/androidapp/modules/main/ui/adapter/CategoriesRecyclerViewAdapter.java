/*
 * Shows a list of entity nodes as rows built from the item_entity layout, one row per list
 * element. Each bind wraps the node in a QPoiInfo to get its name and looks up the node's floor
 * plan in the shared AppCache project cache to get its floor legend. It then hands the node and
 * the listener held at that moment to the holder through bind, so the listener should be set with
 * setCategoriesItemListener before rows are bound.
 */
package com.ralvatra.androidapp.modules.main.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.ui.adapter.sharedViewHolder.CategoriesItemViewHolder;
import com.ralvatra.sdk.qtracker.ui.local.model.QFloorPlanInfo;
import com.ralvatra.sdk.qtracker.ui.local.model.QPoiInfo;
import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;

import java.util.List;

public class CategoriesRecyclerViewAdapter extends RecyclerView.Adapter<CategoriesItemViewHolder> {
    private Context context;
    /**
     * Passed to every holder on bind; a listener set after rows are bound reaches them only when
     * they are rebound.
     */
    private CategoriesItemViewHolder.CategoriesItemListener categoriesItemListener;
    private LayoutInflater inflater;
    private List<QEntityNode> entityNodes;

    public CategoriesRecyclerViewAdapter(Context context, List<QEntityNode> entityNodes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.entityNodes = entityNodes;
    }

    public void setCategoriesItemListener(CategoriesItemViewHolder.CategoriesItemListener categoriesItemListener) {
        this.categoriesItemListener = categoriesItemListener;
    }

    @Override
    public CategoriesItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CategoriesItemViewHolder(inflater.inflate(R.layout.item_entity, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(CategoriesItemViewHolder holder, int position) {
        QEntityNode entityNode = entityNodes.get(position);

        QPoiInfo qPoiInfo = new QPoiInfo(entityNode);

        // Hidden on every bind, so each row shows only the entity name and floor legend, whichever
        // row the recycled holder showed before.
        holder.getLayoutIcon().setVisibility(View.GONE);
        holder.getTvCategoryName().setVisibility(View.GONE);

        holder.getTvEntityName().setText(qPoiInfo.getName());

        // The floor plan is fetched by the node's floor plan id and wrapped to turn it into a
        // display legend.
        QFloorPlanInfo qFloorPlanInfo = new QFloorPlanInfo(AppCache.getInstance().getProjectCache().getFloorPlan(entityNode.getFloorPlanId()));

        holder.getTvFloorName().setText(qFloorPlanInfo.getFloorLegend());

        holder.bind(categoriesItemListener, entityNode);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return entityNodes == null ? 0 : entityNodes.size();
    }
}
