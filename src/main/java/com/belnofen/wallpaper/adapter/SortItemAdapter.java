/*
 * Shows a list of entries, each with a name, an upload-age text and a sized cover image, and opens
 * CategoryActivity on the entry's subdetail page when it is tapped. Each tap then records the
 * entry's sidentify in WallPAperMainActivity.mViewList_main, the list shared with GridAdapter.
 * Taps in both adapters therefore count toward the same three-entry cycle.
 */
package com.belnofen.wallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.activity.CategoryActivity;
import com.belnofen.wallpaper.activity.WallPAperMainActivity;
import com.belnofen.wallpaper.bean.MonumentInfo_HomeItemInfo;
import com.belnofen.wallpaper.utils.LogUtil;
import com.belnofen.wallpaper.viewholder.GameViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:列表adapter
 */
public class SortItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<MonumentInfo_HomeItemInfo> datas = new ArrayList<>();

    private Context mContext;

    /**
     * The given list replaces the empty default and is used as is for item counts and binding.
     */
    public SortItemAdapter(List<MonumentInfo_HomeItemInfo> list, Context context) {
        datas = list;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new GameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        GameViewHolder mListViewHolder = (GameViewHolder) holder;

        final MonumentInfo_HomeItemInfo mMonumentInfo_HomeItemInfo = datas.get(position);

        mListViewHolder.title.setText(mMonumentInfo_HomeItemInfo.sname);
        // uploadTimeDifference is used as a string resource id, so getString turns it into the
        // localized age text.
        mListViewHolder.num.setText(mContext.getString(mMonumentInfo_HomeItemInfo.mUpdateDateInfo.uploadTimeDifference));

        // override makes Glide decode the image at the entry's own width and height rather than at
        // the view's measured size.
        Glide.with(mContext)
                .load(mMonumentInfo_HomeItemInfo.picUrl)
                .placeholder(R.drawable.empty_photo).override(mMonumentInfo_HomeItemInfo.width, mMonumentInfo_HomeItemInfo.height)
                .dontAnimate()
                .into(mListViewHolder.thumb_image);

        mListViewHolder.mLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LogUtil.d("wp", "click item id = "+position);

                Intent intent = new Intent(mContext,CategoryActivity.class);
                // The URL always ends in page 1, and no title or showAD extras are added, unlike
                // the launch in GridAdapter.
                intent.putExtra("url", "http://www.picserver.example/wallpaper/subdetail/"+ mMonumentInfo_HomeItemInfo.sidentify+"/1");
                mContext.startActivity(intent);
                LogUtil.d("wp","pic url = " + "http://www.picserver.example/subdetail/"+ mMonumentInfo_HomeItemInfo.sidentify+"/1");

                LogUtil.d("wp-ad","identity = "+ mMonumentInfo_HomeItemInfo.sidentify);

                List<String> mViewList = WallPAperMainActivity.mViewList_main;

                // Same rule as GridAdapter: a new id is appended, a repeated id is ignored, and
                // reaching three ids clears the list. Here the clear is only logged and no ad flag
                // is passed on, because the activity was already started above.
                if (mViewList.size() > 0) {
                    // 插入的总是最后一个
                    if (!mViewList.contains(mMonumentInfo_HomeItemInfo.sidentify)) {
                        mViewList.add(mMonumentInfo_HomeItemInfo.sidentify);
                        LogUtil.d("wp-ad", "mViewList.size() = " +mViewList.size());
                        if (mViewList.size() == 3) {
                            LogUtil.d("wp-ad","WallPAperMainActivity 这里弹广告");
                            mViewList.clear();
                        }
                    }
                } else {
                    if (mViewList.size() == 0) {
                        // 第一次也是list.size 为1
                        mViewList.add(mMonumentInfo_HomeItemInfo.sidentify);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

}
