/*
 * Wraps a row whose only content is a nested list, found by id once when the holder is created.
 */
package com.belnofen.wallpaper.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belnofen.wallpaper.R;

public class SortViewHolder extends RecyclerView.ViewHolder {
    public RecyclerView sort_list;

    public SortViewHolder(View itemView) {
        super(itemView);
        sort_list = itemView.findViewById(R.id.sort_list);
    }
}
