package com.belnofen.wallpaper.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.belnofen.wallpaper.R;

/**
 * One picture of the hot / new rows; mImageView stays null if the layout lacks item_img.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView mImageView;

    public ItemViewHolder(View itemView) {
        super(itemView);
        mImageView = itemView.findViewById(R.id.item_img);
    }
}
