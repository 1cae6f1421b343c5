/*
 * Caches the title, count, container and thumbnail views of one game row. They are looked up by id
 * once at construction, so an adapter can rebind the same views each time the row is recycled for
 * another item.
 */
package com.belnofen.wallpaper.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnofen.wallpaper.R;

public class GameViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView num;
    public LinearLayout mLinearLayout;
    public ImageView thumb_image;

    public GameViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.game_title);
        num = itemView.findViewById(R.id.game_num);
        mLinearLayout = itemView.findViewById(R.id.game_item_id);
        thumb_image = itemView.findViewById(R.id.game_image);
    }
}
