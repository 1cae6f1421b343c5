/*
 * Callback a list hands a tapped row to, with the row's view and its adapter position.
 */
package com.belnofen.wallpaper.view;

import android.view.View;

public interface RecycleItemClickListener {
    void onItemClick(View itemView, int pos);
}
