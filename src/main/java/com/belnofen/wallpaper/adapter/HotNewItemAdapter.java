/*
 * Lists hot or newest wallpapers as image cells. Each picture URL is loaded into an ItemViewHolder
 * with a crossfade, a placeholder and Glide's full disk caching, and every image tap calls the
 * single ClickAction supplied by the owner.
 */
package com.belnofen.wallpaper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.bean.MonumentInfo_CategoryInfo;
import com.belnofen.wallpaper.viewholder.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门最新列表
 */
public class HotNewItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<MonumentInfo_CategoryInfo> mList = new ArrayList<>();
    private Context mContext;
    private ClickAction mClickAction;

    /**
     * The given list replaces the empty default and is used directly, so the caller must notify
     * the adapter after changing it.
     */
    public HotNewItemAdapter(List<MonumentInfo_CategoryInfo> list, Context context, ClickAction clickAction) {
        mList = list;
        mContext = context;
        mClickAction = clickAction;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_new, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        Glide.with(mContext).load(mList.get(position).getPicUrl()).crossFade().placeholder(R.drawable.hnbg).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.mImageView);

        // The callback receives no position, so the owner cannot tell from it which image was
        // tapped and reacts the same way to every cell.
        viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickAction.click();
            }
        });
    }
    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface ClickAction {
        void click();
    }
}
