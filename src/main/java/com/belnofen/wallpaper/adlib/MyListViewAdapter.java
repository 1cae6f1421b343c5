/*
 * Adapts a list of ADInfo entries for a list view. Each row shows the entry's icon (loaded by
 * Glide), its title and its description, and a tap opens the entry's tgurl with an ACTION_VIEW
 * intent. getView inflates a row only when none is recycled and keeps the row's three views in a
 * ViewHolder tag, so recycled rows skip findViewById. Item IDs are the positions themselves.
 */
package com.belnofen.wallpaper.adlib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.utils.LogUtil;

import java.util.List;

public class MyListViewAdapter  extends BaseAdapter implements ListAdapter {

    private List<ADInfo> data;
    private Context context;
    private int layout;

    /**
     * Scratch references shared by all getView calls; during a call they point at the views of the
     * row being bound.
     */
    ImageView iv = null;
    TextView title = null;
    TextView discription = null;

    public MyListViewAdapter(List<ADInfo> data, int rlayout, Context context) {
        this.data = data;
        this.layout = rlayout;
        this.context = context;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        LogUtil.d("lzz", "position = " + position);
        LogUtil.d("lzz", "position name = " + data.get(position).title);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, null);
            iv = (ImageView) convertView.findViewById(R.id.ad_icon);
            title = (TextView) convertView.findViewById(R.id.ad_title);
            discription = (TextView) convertView.findViewById(R.id.ad_description);
            ViewHolder holder = new ViewHolder(iv, title, discription);
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            iv = holder.iv;
            title = holder.title;
            discription = holder.discription;
        }
        // The icon, title and description are set on every bind, recycled rows included, so a
        // reused row never keeps the previous entry's content.
        Glide.with(context).load(data.get(position).icon).into(iv);
        title.setText(data.get(position).title);
        discription.setText(data.get(position).description);
        // A new listener is set on every bind, so a recycled row opens the URL of the entry it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(data.get(position).tgurl);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(it);
            }
        });
        return convertView;
    }

    /**
     * Caches a row's three views. It is set as the row's tag when the row is first inflated and
     * read back when the row is recycled.
     */
    public final class ViewHolder {

        ImageView iv = null;
        TextView title = null;
        TextView discription = null;

        public ViewHolder(ImageView iv, TextView title, TextView discription) {
            this.iv = iv;
            this.title = title;
            this.discription = discription;
        }
    }

}
