/*
 * Holds the views of one entity row in a RecyclerView list and turns a tap on the row into a
 * callback. The constructor looks up the icon container, both icon images and the three text
 * fields once. The getters hand these views to whichever code fills in the row. bind only attaches
 * the click handler, so the row's text and icons must be set separately through the getters.
 */
package com.ralvatra.androidapp.modules.main.ui.adapter.sharedViewHolder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatra.androidapp.R;
import com.calvetra.sdk.qtracker.core.model.location.node.QEntityNode;

public class CategoriesItemViewHolder extends RecyclerView.ViewHolder {

    private View itemView;
    private ConstraintLayout layoutIcon;
    private ImageView ivIconBg, ivIcon;
    private TextView tvEntityName, tvCategoryName, tvFloorName;

    public CategoriesItemViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;

        this.layoutIcon = this.itemView.findViewById(R.id.layout_icon);
        this.ivIconBg = this.itemView.findViewById(R.id.iv_bg);
        this.ivIcon = this.itemView.findViewById(R.id.iv_category);
        this.tvEntityName = this.itemView.findViewById(R.id.tv_entity_name);
        this.tvCategoryName = this.itemView.findViewById(R.id.tv_category_name);
        this.tvFloorName = this.itemView.findViewById(R.id.tv_floor);
    }

    public View getItemView() {
        return itemView;
    }

    public ConstraintLayout getLayoutIcon() {
        return layoutIcon;
    }

    public ImageView getIvIconBg() {
        return ivIconBg;
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    public TextView getTvEntityName() {
        return tvEntityName;
    }

    public TextView getTvCategoryName() {
        return tvCategoryName;
    }

    public TextView getTvFloorName() {
        return tvFloorName;
    }

    /**
     * Replaces any earlier click listener on the row, so calling this again when the holder is
     * recycled points the tap at the new entity node; a null listener makes taps do nothing.
     */
    public void bind(final CategoriesItemListener listener, final QEntityNode entityNode) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onClickEntityItem(entityNode);
                }
            }
        });
    }

    /**
     * Callback that receives the entity node from the latest bind call when its row is tapped.
     */
    public interface CategoriesItemListener {
        public void onClickEntityItem(QEntityNode entityNode);
    }
}
