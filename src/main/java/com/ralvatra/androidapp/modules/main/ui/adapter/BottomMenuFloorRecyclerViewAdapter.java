/*
 * Lists one row per zone from the cached miscellaneous response, filling each row with icons for
 * the categories found in the detail school area at the same index. Both lists are read from
 * AppCache on each bind, so the two must stay index-aligned and at least as long as the zone list.
 * Each icon is built by getCategoryView with a fixed dp size, a colour from its category group and
 * the category bitmap. A tap reports the school area id and the category to an optional listener.
 */
package com.ralvatra.androidapp.modules.main.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.local.model.DetailSchoolArea;
import com.ralvatra.androidapp.local.network.model.MiscellaneousResponse;
import com.ralvatra.androidapp.modules.main.AppCache;
import com.ralvatra.sdk.qtracker.ui.core.util.DimenUtil;
import com.calvetra.sdk.qtracker.core.model.category.QCategory;

import java.util.HashMap;
import java.util.Map;

public class BottomMenuFloorRecyclerViewAdapter extends RecyclerView.Adapter<BottomMenuFloorRecyclerViewAdapter.ItemViewHolder> {

    private static final String TAG = BottomMenuFloorRecyclerViewAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private BottomMenuFloorListener bottomMenuFloorListener;

    private AppCache appCache;

    /**
     * Pixel sizes are computed once from 35 dp and 3 dp, so every category icon gets the same
     * square size and margin.
     */
    private int categoryViewSize;
    private int categoryViewMargin;

    public BottomMenuFloorRecyclerViewAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.appCache = AppCache.getInstance();

        this.categoryViewSize = (int) DimenUtil.convertDpToPixel(35f, context);
        this.categoryViewMargin = (int) DimenUtil.convertDpToPixel(3f, context);
    }

    public void setBottomMenuFloorListener(BottomMenuFloorListener bottomMenuFloorListener) {
        this.bottomMenuFloorListener = bottomMenuFloorListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_bottom_menu_floor, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Uses the same position as the zone list, so the detail school area list needs an entry
        // for every zone index.
        DetailSchoolArea detailSchoolArea = appCache.getDetailSchoolArea().get(position);

        Log.d(TAG,"onBindViewHolder: "+detailSchoolArea);

        Map<String, View> categoryViews = new HashMap<>();

        MiscellaneousResponse.Zone zone = AppCache.getInstance().getMiscellaneous().zones.get(position);

        System.out.println("BottomMenuFloorRecyclerViewAdapter onBindViewHolder zone: "+zone);
        // The zone legend becomes the row title and the zone name becomes the secondary text.
        holder.tvFloorName.setText(zone.getZoneLegend());
        holder.tvFloorDesc.setText(zone.getZoneName());

        // Recycled holders still hold the icons from their previous row, so they are cleared
        // before re-adding.
        holder.flCategory.removeAllViews();

        // Only the keys of the category node map are used. Their order depends on that map's
        // implementation.
        for(String categoryId : detailSchoolArea.getCategoryNodes().keySet()) {
            Log.d(TAG,"----> categoryId: "+categoryId);

            if(categoryViews.keySet().contains(categoryId)) {
                continue;
            }
            QCategory category = appCache.getProjectCache()
                                         .getCategories()
                                         .get(categoryId);

            // Category ids missing from the project cache get no icon and are skipped without
            // error.
            if (category!=null){
                Log.d(TAG,"category: "+category+" appCache.getProjectCache(): "+appCache.getProjectCache()+"appCache.getProjectCache().getCategories(): "+appCache.getProjectCache().getCategories());
                View childView = getCategoryView(detailSchoolArea, category, holder.flCategory);
                holder.flCategory.addView(childView);

                categoryViews.put(categoryId, childView);
            }

        }
    }

    @Override
    public int getItemCount() {
        // The item count follows the zone list alone.
        return appCache.getMiscellaneous().zones.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView tvFloorName;
        private TextView tvFloorDesc;
        private FlexboxLayout flCategory;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            this.tvFloorName = itemView.findViewById(R.id.tv_floorName);
            this.tvFloorDesc = itemView.findViewById(R.id.tv_floorDesc);
            this.flCategory = itemView.findViewById(R.id.fl_category);
        }
    }

    public interface BottomMenuFloorListener {
        void onClickCategory(String detailSchoolAreaId, QCategory category);
    }

    /**
     * Explicit FlexboxLayout params replace whatever the inflated layout declared, giving a 35 dp
     * square with 3 dp on each side.
     */
    private View getCategoryView(final DetailSchoolArea detailSchoolArea, final QCategory category, ViewGroup parent) {
        View categoryView = inflater.inflate(R.layout.item_bottom_menu_floor_category, parent, false);
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(categoryViewSize, categoryViewSize);
        layoutParams.setMargins(categoryViewMargin, categoryViewMargin, categoryViewMargin, categoryViewMargin);
        categoryView.setLayoutParams(layoutParams);

        ImageView ivBg = categoryView.findViewById(R.id.iv_bg);
        String color = category.getGroup().getColor();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // group colour must be in a format it accepts.
        ivBg.setColorFilter(Color.parseColor(color));

        ImageView ivCategoryIcon = categoryView.findViewById(R.id.iv_category);
        ivCategoryIcon.setImageBitmap(category.getBitmap());

        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomMenuFloorListener != null) {
                    // Sends the id of the school area behind the detail area, not the zone, along
                    // with the tapped category.
                    bottomMenuFloorListener.onClickCategory(detailSchoolArea.getSchoolArea().getId(), category);
                }
            }
        });


        return categoryView;
    }
}
