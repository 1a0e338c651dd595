/*
 * Shows search results as entity rows, each with its category icon, category colour, category
 * name, entity name and floor legend. Each bind looks up the node's category by id in the AppCache
 * project cache's category map and its floor plan by floor plan id. It then passes the node and
 * the listener held at that moment to the holder through bind, so the listener should be set
 * before rows are bound.
 */
package com.ralvatra.androidapp.modules.main.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.androidapp.modules.main.ui.adapter.sharedViewHolder.CategoriesItemViewHolder;
import com.ralvatra.sdk.qtracker.ui.local.model.QFloorPlanInfo;
import com.ralvatra.sdk.qtracker.ui.local.model.QPoiInfo;
import com.calvetra.sdk.qtracker.core.model.category.QCategory;
import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;

import java.util.List;

public class SearchResultRecyclerViewAdapter extends RecyclerView.Adapter<CategoriesItemViewHolder> {
    private Context context;
    private CategoriesItemViewHolder.CategoriesItemListener categoriesItemListener;
    private LayoutInflater inflater;
    private List<QEntityNode> entityNodes;

    public SearchResultRecyclerViewAdapter(Context context, List<QEntityNode> entityNodes) {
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

        // The id of the POI's category is the key into the cached categories map.
        QCategory category = AppCache.getInstance().getProjectCache().getCategories().get(entityNode.getPoi().getCategory().getId());

        // Color.parseColor reads the group's colour string, for example "#RRGGBB", and throws
        // IllegalArgumentException if it cannot parse it; the icon background is tinted with the
        // result.
        holder.getIvIconBg().setColorFilter(Color.parseColor(category.getGroup().getColor()));

        // The icon and category name are filled on every bind, so a recycled row always shows this
        // node's category.
        holder.getIvIcon().setImageBitmap(category.getBitmap());
        holder.getTvCategoryName().setText(category.getName());

        holder.getTvEntityName().setText(qPoiInfo.getName());

        // The floor plan is fetched by the node's floor plan id and wrapped to turn it into a
        // display legend.
        QFloorPlanInfo qFloorPlanInfo = new QFloorPlanInfo(AppCache.getInstance().getProjectCache().getFloorPlan(entityNode.getFloorPlanId()));
        holder.getTvFloorName().setText(qFloorPlanInfo.getFloorLegend());

        holder.bind(categoriesItemListener, entityNode);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return entityNodes == null ? 0 : entityNodes.size();
    }
}
