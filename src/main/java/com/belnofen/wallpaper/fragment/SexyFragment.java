/*
 * Fetches album pages off the main thread with an AsyncTask and shows them as image tiles in an
 * XListView. Pull and load-more gestures become messages to HomeHandler, which calls
 * AddItemToContainer with the page after currentPage. A ContentTask downloads and parses that
 * page's JSON list, and its onPostExecute adds the items at the top or bottom of StaggeredAdapter
 * and ends the matching spinner. The task field doubles as a busy flag, and each bound row posts a
 * message that resets the list footer. Tapping a tile opens CategoryActivity with that album's
 * detail URL.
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

/**
 * Shows picture albums page by page in an XListView. Pull-to-refresh puts a page at the top and
 * load-more adds one at the bottom. Both go through HomeHandler, which asks for the page after
 * currentPage; currentPage moves to it when that load starts.
 */
public class SexyFragment extends Fragment implements XListView.IXListViewListener {

    public static List<String> mViewList = new ArrayList<>();

    HomeHandler mHomeHandler;
    private XListView mAdapterView = null;
    private StaggeredAdapter mSAdapter = null;
    private ImageFetcher mImageFetcher;
    /**
     * Zero-based index of the last page whose load started. The first load in onViewCreated uses
     * 0, so the first pull or load-more asks for index 1, which is URL page 2.
     */
    private int currentPage = 0;
    /**
     * Its status is PENDING, not RUNNING, so the first AddItemToContainer call goes ahead. Each
     * load replaces it with a new task, because an AsyncTask can run only once.
     */
    ContentTask task = new ContentTask(getContext(), 2);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sexy_0, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapterView = (XListView) getView().findViewById(R.id.list);
        // Enables the footer, so scrolling to the end calls onLoadMore.
        mAdapterView.setPullLoadEnable(true);
        mAdapterView.setXListViewListener(this);
        mSAdapter = new StaggeredAdapter(getContext(), mAdapterView);
        mImageFetcher = new ImageFetcher(getContext(), 240);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.setExitTasksEarly(false);
        mAdapterView.setAdapter(mSAdapter);
        // Fills the empty list by appending page index 0 (type 2).
        AddItemToContainer(currentPage, 2);
        // Assigned after the first load has started. That task's onPostExecute posts to this
        // handler, but the callback runs on the main thread only after this method returns, so the
        // field is set by then.
        mHomeHandler = new HomeHandler(this);
    }

    @Override
    public void onRefresh() {
        // 161 means refresh. Sending it makes AddItemToContainer run in a later main-thread turn,
        // not inside the list's callback.
        mHomeHandler.obtainMessage(161).sendToTarget();
    }

    @Override
    public void onLoadMore() {
        // 162 means load-more, which HomeHandler turns into an append of the page after
        // currentPage.
        mHomeHandler.obtainMessage(162).sendToTarget();
    }

    /**
     * Starts at most one ContentTask at a time, so a call made while one is RUNNING is dropped: it
     * only ends its spinner, and currentPage stays.
     * pageindex is zero-based, e.g. 0 gives ".../pictureAlbum/1?type=1". Type 1 prepends the
     * result and type 2 appends it.
     */
    private void AddItemToContainer(int pageindex, int type) {
        if (task.getStatus() != AsyncTask.Status.RUNNING) {
            String url = "http://www.album-host.example/video_app/v2/pictureAlbum/" + (pageindex + 1) + "?type=1";
            LogUtil.d("MainActivity", "current url:" + url);
            try {
                task = new ContentTask(getContext(), type);
                task.execute(url);
                // Set only after execute returns, so an exception from the constructor or from
                // execute leaves currentPage at its old value.
                currentPage = pageindex;
            } catch (Exception e) {
                LogUtil.d("lzz-json", "load data exception = " + e.getMessage());
            }
        } else if (type == 1) {
            // Dropped: its spinner ends, so the list can ask again.
            mAdapterView.stopRefresh();
        } else {
            mAdapterView.stopLoadMore();
        }
    }

    /**
     * Holds the album items in a LinkedList, where both prepends and appends are cheap, and binds
     * each item to a row with an image, a count label and a tap handler. Items enter only through
     * addItemTop and addItemLast. Callers must call notifyDataSetChanged afterwards, as
     * onPostExecute does.
     */
    public class StaggeredAdapter extends BaseAdapter {

        private Context mContext;
        private LinkedList<PicInfo> mInfos;
        private XListView mListView;

        public StaggeredAdapter(Context context, XListView xListView) {
            mContext = context;
            mInfos = new LinkedList<PicInfo>();
            mListView = xListView;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when no recycled view is given. A recycled row keeps its
            // ViewHolder in its tag, so each row does its findViewById lookups only once.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.infos_list, null);
                holder = new ViewHolder();
                holder.imageView = (ScaleImageView) convertView
                        .findViewById(R.id.news_pic);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.news_title);
                holder.fb_title = (TextView) convertView
                        .findViewById(R.id.fb_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PicInfo picInfo = mInfos.get(position);

            // Every bind sets each shown field again, because a recycled row still carries the
            // last item's values. The title line is hidden on every bind.
            holder.fb_title.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            // The parsed icon size (300 when missing) goes to ScaleImageView, and Glide's override
            // decodes the bitmap at that same width and height.
            holder.imageView.setImageWidth(picInfo.getWidth());
            holder.imageView.setImageHeight(picInfo.getHeight());
            // Shows the count with a P suffix: num "12" gives "12P", and a missing num gives just
            // "P".
            holder.contentView.setText(picInfo.getNum() + "P");
            Glide.with(getActivity())
                    .load(picInfo.getIcon_url())
                    .placeholder(R.drawable.empty_photo)
                    .override(picInfo.getWidth(), picInfo.getHeight())
                    .dontAnimate()
                    .into(holder.imageView);

            // A new listener on each bind captures this position's picInfo, so a recycled row
            // opens the album it now shows.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CategoryActivity.class);
                    intent.putExtra("url", "http://www.album-host.example/video_app/v2/pictureAlbum/detail/" + picInfo.getIdentity());
                    startActivity(intent);
                    LogUtil.d("lzz", "pic url = " + picInfo.getIcon_url());
                }
            });
            // Posted on every bind. HomeHandler answers 164 by resetting the XListView footer
            // height in a later main-thread turn.
            mHomeHandler.obtainMessage(164).sendToTarget();
            return convertView;
        }

        class ViewHolder {
            TextView contentView;
            TextView fb_title;
            TextView fb_from;
            ScaleImageView imageView;
        }

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return mInfos.get(position) instanceof FbPicInfo ? 1 : 0;
        }

        public void addItemLast(List<PicInfo> datas) {
            mInfos.addAll(datas);
        }

        /**
         * Calling addFirst in a loop reverses the batch: adding [a, b, c] to [x] gives [c, b, a,
         * x].
         */
        public void addItemTop(List<PicInfo> datas) {
            for (PicInfo info : datas) {
                mInfos.addFirst(info);
            }
        }
    }

    /**
     * Downloads one page URL on a background thread and hands the parsed list to the adapter on
     * the main thread. mType 1 prepends and ends the refresh spinner, 2 appends and ends the
     * load-more spinner, and any other value adds nothing.
     */
    private class ContentTask extends AsyncTask<String, Integer, List<PicInfo>> {

        private Context mContext;
        private int mType = 1;

        public ContentTask(Context context, int type) {
            super();
            mContext = context;
            mType = type;
        }

        @Override
        protected List<PicInfo> doInBackground(String... params) {
            // http get请求数据
            List<PicInfo> result = null;
            try {
                // An IOException escaping parseNewsJSON leaves result null. Fetch and JSON
                // failures inside it are caught there and give an empty or partial list.
                result = parseNewsJSON(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<PicInfo> result) {
            // Runs on the main thread, so the adapter list changes only there, and
            // notifyDataSetChanged follows each change.
            if (mType == 1) {
                mSAdapter.addItemTop(result);
                mSAdapter.notifyDataSetChanged();
                mAdapterView.stopRefresh();
            } else if (mType == 2) {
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
         * Builds one PicInfo per entry of the response's "list" array. With no connection json
         * stays empty, new JSONObject throws JSONException, and catching it gives an empty list. A
         * fetch IOException returns the empty list at once.
         */
        public List<PicInfo> parseNewsJSON(String url) throws IOException {
            List<PicInfo> duitangs = new ArrayList<PicInfo>();
            String json = "";
            if (Helper.checkConnection(mContext)) {
                try {
                    json = Helper.getStringFromUrl(url);
                    LogUtil.d("lzz-test", "json:" + json);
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
                    // newsList json数据
                    JSONArray blogsJson = newsObject.getJSONArray("list");
                    LogUtil.d("lzz-ad", "jason date size =" + blogsJson.length());
                    // A JSONException in any entry stops the loop, but entries already added stay
                    // in the returned list. For example, if the entry at index 3 of 10 fails, 3
                    // items come back.
                    for (int i = 0; i < blogsJson.length(); i++) {
                        JSONObject newsInfoLeftObject = blogsJson.getJSONObject(i);
                        // Creating a new PicInfo object and storing the
                        // attributes
                        PicInfo newsInfo = new PicInfo();
                        // isNull is true for a missing key as well as for a JSON null, so either
                        // case gives an empty string.
                        newsInfo.setIdentity(newsInfoLeftObject.isNull("identity") ? "" : newsInfoLeftObject
                                .getString("identity"));
                        newsInfo.setPic_url(newsInfoLeftObject.isNull("pic_url") ? "" : newsInfoLeftObject
                                .getString("pic_url"));
                        newsInfo.setIcon_url(newsInfoLeftObject.isNull("icon_url") ? "" : newsInfoLeftObject
                                .getString("icon_url"));
                        newsInfo.setNum(newsInfoLeftObject.isNull("num") ? "" : newsInfoLeftObject
                                .getString("num"));
                        newsInfo.setName(newsInfoLeftObject.isNull("name") ? "" : newsInfoLeftObject
                                .getString("name"));
                        // icon_h and icon_w each fall back to 300 when missing or null. Present
                        // values are read as strings and then parsed, so "480" and 480 both give
                        // 480.
                        newsInfo.setHeight(newsInfoLeftObject.isNull("icon_h") ? 300 : Integer.valueOf
                                (newsInfoLeftObject.getString("icon_h")));
                        newsInfo.setWidth(newsInfoLeftObject.isNull("icon_w") ? 300 : Integer.valueOf
                                (newsInfoLeftObject.getString("icon_w")));
                        duitangs.add(newsInfo);
                    }
                    LogUtil.d("lzz-ad", "duitangs date size =" + duitangs.size());
                } catch (JSONException e) {
                    LogUtil.d("Json exception = " + e.getMessage());
                    e.printStackTrace();
                }
            }
            return duitangs;
        }
    }

    /**
     * Runs on the looper of the thread that creates it, the main thread in onViewCreated. It holds
     * the fragment only weakly, so queued messages don't keep the fragment from being collected,
     * and once it is gone messages are ignored.
     */
    private static class HomeHandler extends Handler{
        private final WeakReference<SexyFragment> mTarget;

        public HomeHandler(SexyFragment fragment){
            mTarget = new WeakReference<SexyFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if(mTarget.get() != null){
                // 161 (refresh) and 162 (load-more) both ask for currentPage + 1 and differ only
                // in type: 1 prepends, 2 appends. After index 0, both request
                // .../pictureAlbum/2?type=1.
                if(msg.what == 161){
                    mTarget.get().AddItemToContainer(mTarget.get().currentPage + 1, 1);
                }else if(msg.what == 162){
                    mTarget.get().AddItemToContainer(mTarget.get().currentPage + 1, 2);
                }else if(msg.what == 163){
                }else if(msg.what == 164){
                    mTarget.get().mAdapterView.resetFooterHeight();
                }else if(msg.what == 165){

                }
            }
            super.handleMessage(msg);
        }

    }
}
