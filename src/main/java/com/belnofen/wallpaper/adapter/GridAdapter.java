/*
 * Shows the home grid of games, each cell with a name, a count and a cover image, and opens
 * CategoryActivity for the tapped game. Each tap also updates
 * WallPAperMainActivity.mViewList_main, a list shared with SortItemAdapter that counts distinct
 * sidentify values. On every third new value the list is cleared, and this adapter then passes
 * showAD=true to the detail screen.
 */
package com.belnofen.wallpaper.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.activity.CategoryActivity;
import com.belnofen.wallpaper.activity.WallPAperMainActivity;
import com.belnofen.wallpaper.bean.MonumentInfo_HomeItemInfo;
import com.belnofen.wallpaper.utils.LogUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 新首页的游戏adapter
 */
public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {

    public Context mContext;
    /**
     * Field initializers run before this body, so the null given to datas below is replaced by the
     * caller's list, which is kept as the same object.
     */
    public GridAdapter(Context context,ArrayList<MonumentInfo_HomeItemInfo> mDatas){
        datas = mDatas;
        mContext = context;
    }
    public ArrayList<MonumentInfo_HomeItemInfo> datas =null;
    /**
     * The value carries over between taps. It turns true when the shared list reaches three
     * entries and false only when a tap finds the list empty, so tapping an id already in the list
     * reuses the last value.
     */
    public boolean showAD = false;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_game, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final MonumentInfo_HomeItemInfo mMonumentInfo_HomeItemInfo = datas.get(position);

        viewHolder.title.setText(mMonumentInfo_HomeItemInfo.sname);
        // wcount is turned into a String by concatenation before it is displayed.
        viewHolder.num.setText(""+ mMonumentInfo_HomeItemInfo.wcount);

        Glide.with(mContext)
                .load(mMonumentInfo_HomeItemInfo.picUrl)
                .placeholder(R.drawable.hnbg).dontAnimate()
                .into(viewHolder.thumb_image);

        viewHolder.mLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LogUtil.d("wp", "click item id = "+position);

                TCAgent.onEvent(mContext, "CLICK_INTO_LIST name = " + mMonumentInfo_HomeItemInfo.sname);

                LogUtil.d("wp-ad","identity = "+ mMonumentInfo_HomeItemInfo.sidentify);
                List<String> mViewList = WallPAperMainActivity.mViewList_main;

                // Example, starting from an empty list: tap A adds A with showAD false; tap B
                // gives [A, B]; tap C makes three, so the list is cleared and C opens with showAD
                // true; the next tap D finds the list empty, resets showAD to false and starts
                // [D].
                if (mViewList.size() > 0) {
                    // 插入的总是最后一个
                    if (!mViewList.contains(mMonumentInfo_HomeItemInfo.sidentify)) {
                        mViewList.add(mMonumentInfo_HomeItemInfo.sidentify);
                        LogUtil.d("wp-ad", "mViewList.size() = " +mViewList.size());
                        if (mViewList.size() == 3) {
                            LogUtil.d("wp-ad","WallPAperMainActivity 这里弹广告");
                            mViewList.clear();
                            showAD = true;
                        }
                    }
                } else {
                    if (mViewList.size() == 0) {
                        // 第一次也是list.size 为1
                        showAD = false;
                        mViewList.add(mMonumentInfo_HomeItemInfo.sidentify);
                    }
                }

                // The detail screen receives the game URL, the name as its title, page 1, the game
                // id and the ad flag decided above.
                Intent intent = new Intent(mContext,CategoryActivity.class);
                intent.putExtra("url", "http://www.picserver.example/wallpaper/gamedetail");
                intent.putExtra("title",mMonumentInfo_HomeItemInfo.sname);
                intent.putExtra("page",1);
                intent.putExtra("gameid",mMonumentInfo_HomeItemInfo.id);
                intent.putExtra("showAD", showAD);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up the four item_game views once per holder, so binding only has to set their
     * contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView num;
        public LinearLayout mLinearLayout;
        public ImageView thumb_image;
        public ViewHolder(View view){
            super(view);
            title = (TextView)itemView.findViewById(R.id.game_title);
            num = (TextView)itemView.findViewById(R.id.game_num);
            mLinearLayout = (LinearLayout)itemView.findViewById(R.id.game_item_id);
            thumb_image = (ImageView) itemView.findViewById(R.id.game_image);
        }
    }
}
