/*
 * Header row holding a nested list and its enclosing layout. Both are looked up by id once at
 * construction, so an adapter can populate the inner list and toggle the whole block.
 */
package com.belnofen.wallpaper.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.belnofen.wallpaper.R;

public class NewHearderViewHolder extends RecyclerView.ViewHolder {
    public RecyclerView mRecyclerView;
    public LinearLayout mNewLinearLayout;

    public NewHearderViewHolder(View itemView) {
        super(itemView);
        mRecyclerView = itemView.findViewById(R.id.new_list);
        mNewLinearLayout = itemView.findViewById(R.id.new_ll);
    }
}
