/*
 * Lists help entries under one title row: position 0 is bound to the title string and each later
 * position p to entry p - 1, with its icon loaded by Glide from the icon id. The count is the
 * entry list size plus one, so an empty list still shows the title.
 */
package com.ralvatra.androidapp.modules.main.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvatra.androidapp.R;
import com.ralvatra.androidapp.local.network.GlideUtils;
import com.ralvatra.androidapp.local.network.model.MiscellaneousResponse.Help.HelpData;

import java.util.List;

/**
 * Help of the badge board: the title at position 0, then one row per entry with its icon and its
 * text, which is HTML.
 */
public class BadgesHelpListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private String mTitle;
    private List<HelpData> mHelpDataList;

    public BadgesHelpListAdapter(String title, List<HelpData> helpDataList) {
        mTitle = title;
        mHelpDataList = helpDataList;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_TITLE : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // For example, three entries give four rows: the title at 0 and entries 0 to 2 at
        // positions 1 to 3.
        return mHelpDataList.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_TITLE) {
            // The title needs no fields, so an anonymous ViewHolder subclass is enough;
            // onBindViewHolder casts its root view to TextView, so the title layout's root must be
            // one.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_badges_help_title, parent, false)) { };
        }
        return new ViewHolder(inflater.inflate(R.layout.item_badges_help, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Checks position exactly as getItemViewType does, so the cast always matches the holder
        // created for that type.
        if (position == 0) {
            ((TextView) holder.itemView).setText(mTitle);
        } else {
            ((ViewHolder) holder).bind(mHelpDataList.get(position - 1));
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIvIcon;
        private TextView mTvText;

        ViewHolder(View itemView) {
            super(itemView);

            mIvIcon = itemView.findViewById(R.id.iv_icon);
            mTvText = itemView.findViewById(R.id.tv_text);
        }

        void bind(HelpData helpData) {
            Glide.with(itemView.getContext()).load(GlideUtils.createGlideUrl(helpData.iconId)).into(mIvIcon);
            mTvText.setText(Html.fromHtml(helpData.text));
        }
    }
}
