/*
 * Holds a card cell's root view and caches its item_img ImageView, so an adapter can set the
 * picture without searching the layout again.
 */
package com.belnofen.wallpaper.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.belnofen.wallpaper.R;

class SimpleCardViewHolder extends RecyclerView.ViewHolder {

    public ImageView itemIv;

    public SimpleCardViewHolder(View layout) {
        super(layout);
        itemIv = (ImageView) layout.findViewById(R.id.item_img);
    }
}
