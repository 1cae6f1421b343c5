/*
 * Holds one card row's image view, looked up by id once when the holder is built so binding code
 * can set the image without searching the layout again.
 */
package com.belnofen.wallpaper.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.belnofen.wallpaper.R;

class AutoPalyCardViewHolder extends RecyclerView.ViewHolder {
    public ImageView itemIv;


    public AutoPalyCardViewHolder(View layout) {
        super(layout);
        itemIv = layout.findViewById(R.id.item_img);
    }
}
