/*
 * Shows a paged list of albums in an XListView, fetched as JSON from a remote endpoint: page 1
 * loads when the view is created, and later pages load on pull-to-refresh or load-more. List
 * callbacks post messages to HomeHandler, which calls AddItemToContainer with currentPage + 1.
 * That method starts a ContentTask unless one is already running, so at most one load runs at a
 * time. The task fetches and parses the page off the main thread. Back on the main thread, it
 * prepends the results to StaggeredAdapter for a refresh or appends them for a load-more, then
 * ends the matching spinner.
 */
package com.belnofen.wallpaper.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.activity.CategoryActivity;
import com.belnofen.wallpaper.bean.FbPicInfo;
import com.belnofen.wallpaper.bean.PicInfo;
import com.belnofen.wallpaper.bitmapUtil.ImageFetcher;
import com.belnofen.wallpaper.utils.Helper;
import com.belnofen.wallpaper.utils.LogUtil;
import com.belnofen.wallpaper.view.XListView;
import com.belnofen.wallpaper.widget.ScaleImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimeFragment extends Fragment implements XListView.IXListViewListener {

    public static List<String> mViewList = new ArrayList();
    /**
     * Created at the end of onViewCreated, after the first load has started. The first task's
     * onPostExecute posts to it, which works because that callback runs on the main thread only
     * after onViewCreated has returned.
     */
    HomeHandler mHomeHandler;
    private XListView mAdapterView = null;
    private StaggeredAdapter mSAdapter = null;
    private ImageFetcher mImageFetcher;
    /**
     * Zero-based index of the last page whose load was started. The URL uses currentPage + 1, so 0
     * stands for the request for page 1.
     */
    private int currentPage = 0;
    /**
     * Placeholder that is never executed, so its status stays PENDING and the first
     * AddItemToContainer call passes the RUNNING check. Each real load replaces it.
     */
    ContentTask task = new ContentTask(getContext(), 2);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sexy_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapterView = (XListView) getView().findViewById(R.id.list);
        mAdapterView.setPullLoadEnable(true);
        mAdapterView.setXListViewListener(this);
        mSAdapter = new StaggeredAdapter(getContext(), mAdapterView);
        mImageFetcher = new ImageFetcher(getContext(), 240);

        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.setExitTasksEarly(false);
        mAdapterView.setAdapter(mSAdapter);
        // Initial load: pageindex 0 requests page 1, and type 2 appends it to the still-empty
        // adapter.
        AddItemToContainer(currentPage, 2);
        mHomeHandler = new HomeHandler(this);
    }

    /**
     * Refresh and load-more both go through the handler, which asks for the page after the shared
     * currentPage; currentPage moves to it when that load starts. For example, after the first
     * page 1, a refresh asks for page 2 and a following load-more asks for page 3.
     */
    @Override
    public void onRefresh() {
        mHomeHandler.obtainMessage(161).sendToTarget();
    }

    @Override
    public void onLoadMore() {
        mHomeHandler.obtainMessage(162).sendToTarget();

    }

    /**
     * Starts loading page pageindex + 1 unless a load is running. Type 1 means a refresh whose
     * items go on top; type 2 means a load-more whose items go at the end. currentPage changes
     * only when a load actually starts, so a dropped request leaves it as it was and the next
     * request asks for the same page again.
     */
    private void AddItemToContainer(int pageindex, int type) {
        // A FINISHED task also passes. A new task object is built for every load because an
        // AsyncTask instance can be executed only once.
        if (task.getStatus() != AsyncTask.Status.RUNNING) {
            String url = "http://api.picture-host.example/video_app/v2/pictureAlbum/" + (pageindex + 1) + "?type=4";

            LogUtil.d("MainActivity", "current url:" + url);
            task = new ContentTask(getContext(), type);
            task.execute(url);
            currentPage = pageindex;
        } else if (type == 1) {
            // Dropped: its spinner ends, so the list can ask again.
            mAdapterView.stopRefresh();
        } else {
            mAdapterView.stopLoadMore();
        }
    }

    /**
     * Keeps the loaded albums in display order and binds each one to a recycled row inflated from
     * infos_list. A LinkedList makes pushing refresh results onto the front cheap.
     */
    public class StaggeredAdapter extends BaseAdapter {

        private LinkedList<PicInfo> mInfos;
        private Context mContext;
        private XListView mListView;


        public StaggeredAdapter(Context context, XListView xListView) {
            mContext = context;
            mInfos = new LinkedList<PicInfo>();
            mListView = xListView;
        }

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return mInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Rows backed by FbPicInfo report type 1 and all others type 0. Items built by
         * parseNewsJSON are plain PicInfo, so they report 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (mInfos.get(position) instanceof FbPicInfo) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Appends the batch in the order the server sent it.
         */
        public void addItemLast(List<PicInfo> datas) {
            mInfos.addAll(datas);
        }

        /**
         * Each item is pushed to the front in turn, which reverses the batch: adding [a, b, c] to
         * [x] gives [c, b, a, x].
         */
        public void addItemTop(List<PicInfo> datas) {
            for (PicInfo info : datas) {
                mInfos.addFirst(info);
            }
        }

        /**
         * Inflates a row and caches its views in a ViewHolder tag only when convertView is null. A
         * recycled row reuses that tag, so everything set below must be set again for every
         * position, including both title visibilities.
         */
        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                convertView = inflater.inflate(R.layout.infos_list, null);
                ViewHolder holder = new ViewHolder();
                holder.imageView = (ScaleImageView) convertView
                        .findViewById(R.id.news_pic);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.news_title);
                holder.fb_title = (TextView) convertView
                        .findViewById(R.id.fb_title);
                convertView.setTag(holder);
            }

            final PicInfo picInfo = mInfos.get(i);


            final ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.fb_title.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);

            //一定要设置宽高
            holder.imageView.setImageWidth(picInfo.getWidth());
            holder.imageView.setImageHeight(picInfo.getHeight());


            // Shows the count with a P suffix; for example, num "12" becomes "12P".
            holder.contentView.setText(picInfo.getNum() + "P");
            // Glide requests the icon at the parsed size, so an item missing icon_w and icon_h
            // asks for 300 by 300. The placeholder shows in the row until the new image arrives.
            Glide.with(getActivity()).load(picInfo.getIcon_url())
                    .placeholder(R.drawable.empty_photo)
                    .override(picInfo.getWidth(), picInfo.getHeight())
                    .dontAnimate()
                    .into(holder.imageView);

            // A new listener is attached on each bind, so a recycled row opens the detail page of
            // the album it shows now, keyed by that album's identity.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CategoryActivity.class);
                    intent.putExtra("url", "http://api.picture-host.example/video_app/v2/pictureAlbum/detail/" + picInfo.getIdentity());
                    startActivity(intent);
                    LogUtil.d("dbg", "pic url = " + picInfo.getIcon_url());
                }
            });

            return convertView;
        }

        class ViewHolder {
            ScaleImageView imageView;
            TextView contentView;
            TextView fb_from;
            TextView fb_title;


        }
    }

    /**
     * Fetches and parses one page in the background and merges it into the adapter on the main
     * thread. mType picks the merge: 1 prepends and ends the refresh spinner, 2 appends and ends
     * the load-more spinner.
     */
    private class ContentTask extends
            AsyncTask<String, Integer, List<PicInfo>> {

        private Context mContext;
        private int mType = 1;

        public ContentTask(Context context, int type) {
            super();
            mContext = context;
            mType = type;
        }

        /**
         * Gives null only if parseNewsJSON lets an IOException out; the fetch error inside it is
         * caught there and turned into an empty list.
         */
        @Override
        protected List<PicInfo> doInBackground(String... params) {
            List<PicInfo> newList = null;
            try {
                newList = parseNewsJSON(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return newList;
        }

        @Override
        protected void onPostExecute(List<PicInfo> result) {
            if (mType == 1) {//下拉刷新
                mSAdapter.addItemTop(result);
                mSAdapter.notifyDataSetChanged();
                mAdapterView.stopRefresh();

            } else if (mType == 2) {//加载更多
                mAdapterView.stopLoadMore();
                mSAdapter.addItemLast(result);
                mSAdapter.notifyDataSetChanged();
            }

            mHomeHandler.obtainMessage(165).sendToTarget();
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Builds the item list for one page. With no connection, json stays "", new JSONObject("")
         * throws JSONException, and an empty list is returned. A fetch IOException also returns
         * the empty list, and a null body skips parsing altogether.
         */
        public List<PicInfo> parseNewsJSON(String url) throws IOException {
            List<PicInfo> duitangs = new ArrayList();
            String json = "";
            if (Helper.checkConnection(mContext)) {
                try {
                    json = Helper.getStringFromUrl(url);
                } catch (IOException e) {
                    LogUtil.e("IOException is : ", e.toString());
                    e.printStackTrace();
                    return duitangs;
                }
            }

            LogUtil.d("MainActiivty", "json:" + json);
            if (json != null) {
                try {
                    JSONObject newsObject = new JSONObject(json);
                    // Expects a top-level object whose "list" array holds one object per album. If
                    // that array is missing, JSONException is thrown and the list comes back
                    // empty.
                    JSONArray blogsJson = newsObject.getJSONArray("list");
                    LogUtil.d("dbg-ad", "jason date size =" + blogsJson.length());
                    for (int i = 0; i < blogsJson.length(); i++) {
                        JSONObject newsInfoLeftObject = blogsJson
                                .getJSONObject(i);


                        // Missing or JSON-null string fields become "", and a missing icon_h or
                        // icon_w defaults to 300.
                        PicInfo newsInfo = new PicInfo();
                        newsInfo.setIdentity(newsInfoLeftObject.isNull("identity") ? "" : newsInfoLeftObject.getString("identity"));
                        newsInfo.setPic_url(newsInfoLeftObject.isNull("pic_url") ? "" : newsInfoLeftObject.getString("pic_url"));
                        newsInfo.setIcon_url(newsInfoLeftObject.isNull("icon_url") ? "" : newsInfoLeftObject.getString("icon_url"));
                        newsInfo.setNum(newsInfoLeftObject.isNull("num") ? "" : newsInfoLeftObject.getString("num"));
                        newsInfo.setName(newsInfoLeftObject.isNull("name") ? "" : newsInfoLeftObject.getString("name"));
                        newsInfo.setHeight(newsInfoLeftObject.isNull("icon_h") ? 300 : Integer
                                .valueOf(newsInfoLeftObject.getString("icon_h")));
                        newsInfo.setWidth(newsInfoLeftObject.isNull("icon_w") ? 300 : Integer
                                .valueOf(newsInfoLeftObject.getString("icon_w")));

                        // Items are added one at a time, so if a later entry throws JSONException,
                        // the earlier ones are still returned; for example, a bad third entry
                        // leaves two items.
                        duitangs.add(newsInfo);
                    }
                    LogUtil.d("dbg-ad", "duitangs date size =" + duitangs.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return duitangs;
        }
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the fragment alive.
     * Once the fragment is collected, messages are ignored.
     */
    private static class HomeHandler extends Handler {
        private final WeakReference<AnimeFragment> mTarget;

        public HomeHandler(AnimeFragment fragment) {
            mTarget = new WeakReference<AnimeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mTarget.get() != null) {
                // 161 is a refresh and 162 a load-more. Both ask for the page after currentPage,
                // and any other what value does nothing here.
                if (msg.what == 161) {
                    mTarget.get().AddItemToContainer(mTarget.get().currentPage + 1, 1);
                } else if (msg.what == 162) {
                    mTarget.get().AddItemToContainer(mTarget.get().currentPage + 1, 2);
                }
            }
            super.handleMessage(msg);
        }
    }

}
