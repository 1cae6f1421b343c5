/*
 * Header row that carries its own nested list plus the layout around it. Both are found by id when
 * the holder is built, so an adapter can fill the nested list and show or hide the section.
 */
package com.belnofen.wallpaper.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.belnofen.wallpaper.R;

public class HotHearderViewHolder extends RecyclerView.ViewHolder {
    public RecyclerView mRecyclerView;
    public LinearLayout mHotLinearLayout;

    public HotHearderViewHolder(View itemView) {
        super(itemView);
        mRecyclerView = itemView.findViewById(R.id.hot_list);
        mHotLinearLayout = itemView.findViewById(R.id.hot_ll);
    }
}
