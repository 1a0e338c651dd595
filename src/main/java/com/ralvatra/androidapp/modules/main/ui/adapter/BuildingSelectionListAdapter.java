/*
 * Shows a list of buildings, one row per QAppInfo, with its name and an image loaded through
 * ImageService by tenant id and image id. The adapter keeps the list it is given and reads its
 * size and items directly on each call. A row tap passes that row's QAppInfo to an optional
 * OnBuildingClickListener.
 */
package com.ralvatra.androidapp.modules.main.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.local.network.ImageService;
import com.ralvatra.sdk.qtracker.ui.local.model.QAppInfo;

import java.util.List;

public class BuildingSelectionListAdapter extends RecyclerView.Adapter<BuildingSelectionListAdapter.ViewHolder> {

    private List<QAppInfo> mQAppInfoList;
    private OnBuildingClickListener mOnBuildingClickListener;

    public BuildingSelectionListAdapter(List<QAppInfo> qAppInfoList) {
        // The list reference is stored as given. Changes made to it later by the caller show up on
        // the next layout pass that reads it.
        mQAppInfoList = qAppInfoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.vh_building_selection, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mQAppInfoList.get(position));
    }

    @Override
    public int getItemCount() {
        return mQAppInfoList.size();
    }

    public void setOnBuildingClickListener(OnBuildingClickListener listener) {
        mOnBuildingClickListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImage;
        private TextView mBuildingName;

        ViewHolder(View itemView) {
            super(itemView);

            mImage = itemView.findViewById(R.id.image);
            mBuildingName = itemView.findViewById(R.id.name);
        }

        void bind(QAppInfo qAppInfo) {
            // Name and image are set on every bind, so a recycled row never shows the previous
            // building.
            mBuildingName.setText(qAppInfo.getName());
            ImageService.shared.load(qAppInfo.getTenantId(), qAppInfo.getImageId(), mImage);

            // The listener field is read at tap time, not bind time. A listener set after binding
            // still receives clicks from rows already on screen.
            itemView.setOnClickListener(view -> {
                if (mOnBuildingClickListener != null) {
                    mOnBuildingClickListener.onBuildingClick(qAppInfo);
                }
            });
        }
    }

    public interface OnBuildingClickListener {
        void onBuildingClick(QAppInfo qAppInfo);
    }
}
