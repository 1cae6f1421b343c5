/*
 * Binds each path in the given list to an item_img card, loading the file with Glide,
 * centre-cropped, into the card's image view. The adapter stores the caller's list itself, and
 * getItemCount reads its size on each call. A tap reaches the caller only through the listener set
 * with setOnItemClickListener, which may be set later or never.
 */
package com.belnofen.wallpaper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.view.RecycleItemClickListener;

import java.io.File;
import java.util.List;

/**
 * Grid of the downloaded picture files; a tap reports the card and its position.
 */
public class SimpleRecyclerCardAdapter extends RecyclerView.Adapter<SimpleCardViewHolder> {

    private Context mContext;
    private List<String> mPaths;
    /**
     * Stays null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private RecycleItemClickListener mItemClickListener;

    public SimpleRecyclerCardAdapter(Context context, List<String> paths) {
        mContext = context;
        mPaths = paths;
    }

    public void setOnItemClickListener(RecycleItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public SimpleCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img, parent, false));
    }

    @Override
    public void onBindViewHolder(final SimpleCardViewHolder holder, int position) {
        // Loading into the view replaces any earlier Glide request for that recycled view.
        Glide.with(mContext).load(new File(mPaths.get(position))).centerCrop().into(holder.itemIv);
        // A new click listener is set on every bind, replacing the one left by the previous
        // binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // Reads the holder's position at tap time, not the position captured when it
                    // was bound.
                    mItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPaths.size();
    }
}
