/*
 * Shows one category of wallpapers as a staggered list, loaded page by page from the URL, starting
 * page and game id passed in the launching intent. AddItemToContainer starts a ContentTask, which
 * builds the request and fetches and parses the JSON list off the main thread. It then prepends or
 * appends the items to StaggeredAdapter and stops the XListView spinner. Tapping a picture opens
 * ImagePagerActivity with the non-ad items. A banner ad loads on creation, and an interstitial is
 * requested when the intent asks for one or when the show-ad broadcast arrives while the activity
 * exists.
 */
package com.belnofen.wallpaper.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.adapter.MasonryAdapter;
import com.belnofen.wallpaper.bean.FBNativeADItemInfo;
import com.belnofen.wallpaper.bean.FbPicInfo;
import com.belnofen.wallpaper.bean.MonumentInfo_CategoryInfo;
import com.belnofen.wallpaper.bitmapUtil.ImageFetcher;
import com.belnofen.wallpaper.http.BaseParams;
import com.belnofen.wallpaper.utils.Helper;
import com.belnofen.wallpaper.utils.LogUtil;
import com.belnofen.wallpaper.utils.SharePreferenceManager;
import com.belnofen.wallpaper.view.XListView;
import com.belnofen.wallpaper.widget.ScaleImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends Activity implements XListView.IXListViewListener {
	private String url;
	private String title;
	private int gameid = 1;
	private int currentPage = 1;
	private boolean show;
	private CategoryHandler myHandler = new CategoryHandler(this);
	private RecyclerView recyclerView;
	private MasonryAdapter adapter;
	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	private ImageFetcher mImageFetcher;
	private ImageView backButton;
	private boolean loaded = false;

	private TextView titleSpecial;
	ContentTask task;
	InterstitialAd mInterstitialAd;

	private FbPicInfo mFB_info;
	private ImageView mFB_ImageView;
	private TextView mFB_tv_title;
	private TextView mFB_tv_from;
	private ImageView mClose_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		currentPage = intent.getIntExtra("page", 1);
		gameid = intent.getIntExtra("gameid", 1);
		title = intent.getStringExtra("title");
		show = intent.getBooleanExtra("showAD", false);
		// The task is built but not run, so the first AddItemToContainer can read getStatus() on a
		// non-null task. A fresh task is PENDING, which lets that first load go ahead.
		task = new ContentTask(this, 2, currentPage, gameid);
		initLayout();
		mHomeHandler = new HomeHandler(this);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		if (show) {
			requestADMob();
		}
		// Registered here and unregistered in onDestroy, so the broadcast can trigger ads only
		// between those two calls.
		registerShowADReceiver();
	}

	private void registerShowADReceiver() {
		IntentFilter filter = new IntentFilter("com.lzz.showAD");
		registerReceiver(ShowADReceiver, filter);
	}

	/**
	 * Each broadcast on this action calls requestADMob, so each one builds and loads its own new
	 * interstitial.
	 */
	private BroadcastReceiver ShowADReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			requestADMob();
			LogUtil.d("lzz-show", "show ad from broadcast");
		}
	};

	/**
	 * Each call replaces mInterstitialAd with a new ad and loads it. The listener shows the ad as
	 * soon as it loads, after setting the KET_GHANA_FBAD_SWITCH key to true in the SETTINGS_AD
	 * preferences.
	 */
	private void requestADMob() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				LogUtil.d("lzz-ad", "error code = " + errorCode);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (mInterstitialAd.isLoaded()) {
					SharePreferenceManager.setBoolean(CategoryActivity.this, "SETTINGS_AD", SharePreferenceManager.ShowAD.KET_GHANA_FBAD_SWITCH.key, true);
					mInterstitialAd.show();
				}
			}

		});
		requestNewInterstitial();
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Type 1 marks a refresh whose items go on top, and type 2 a load-more whose items go at the
	 * end. currentPage is set when the task is launched, before its result arrives. From page 1,
	 * onLoadMore asks for page 2, and the next call asks for page 3 even if page 2 came back
	 * empty.
	 */
	private void AddItemToContainer(int pageindex, int gameId, int type) {
		// Only one load runs at a time. A request made while a task is RUNNING is dropped, not
		// queued: it only ends its spinner, and currentPage stays.
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			task = new ContentTask(this, type, pageindex, gameId);
			task.execute(url);
			currentPage = pageindex;
			LogUtil.d("lzz-add", "load");
		} else if (type == 1) {
			// Dropped: its spinner ends, so the list can ask again.
			mAdapterView.stopRefresh();
		} else {
			mAdapterView.stopLoadMore();
		}
	}

	private void initLayout() {
		titleSpecial = (TextView) findViewById(R.id.special_title);
		titleSpecial.setText(title);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAdapterView = (XListView) findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setPullRefreshEnable(false);
		mAdapterView.setXListViewListener(this);
		mAdapter = new StaggeredAdapter(CategoryActivity.this, mAdapterView);
		mImageFetcher = new ImageFetcher(CategoryActivity.this, 240);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.setExitTasksEarly(false);
		mAdapterView.setAdapter(mAdapter);

		// The first page uses type 2, so the initial items are appended to the empty adapter.
		AddItemToContainer(currentPage, gameid, 2);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// This asks for the page after currentPage, like onLoadMore, but as type 1 its items are
		// put on top.
		AddItemToContainer(currentPage + 1, gameid, 1);
		LogUtil.d("lzz-load", "onRefresh page = " + currentPage);
	}

	@Override
	public void onLoadMore() {
		AddItemToContainer(currentPage + 1, gameid, 2);
		LogUtil.d("lzz-load", "onRefresh page = " + currentPage);
	}

	/**
	 * Fetches one page off the main thread. mType decides in onPostExecute whether the items go on
	 * top (1) or at the end (2).
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<MonumentInfo_CategoryInfo>> {
		private int mType = 1;
		private int mPage = 1;
		private int mGameId = 1;
		private Context mContext;

		public ContentTask(Context context, int type, int page, int gameId) {
			super();
			mContext = context;
			mType = type;
			mPage = page;
			mGameId = gameId;
		}

		@Override
		protected List<MonumentInfo_CategoryInfo> doInBackground(String... params) {
			List<MonumentInfo_CategoryInfo> groups = null;
			try {
				// params[0] is the category URL that AddItemToContainer passes to execute.
				groups = parseNewsJSON(params[0], mPage, mGameId);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return groups;
		}

		@Override
		protected void onPostExecute(List<MonumentInfo_CategoryInfo> result) {
			// Type 1 prepends and then ends the refresh spinner. Type 2 always ends the load-more
			// spinner and changes the adapter only when the page has items.
			if (mType == 1) {
				mAdapter.addItemTop(result);
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
			} else if (mType == 2) {
				if (result.size() == 0) {
					mAdapterView.stopLoadMore();
				} else {
					mAdapterView.stopLoadMore();
					mAdapter.addItemLast(result);
					mAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * The request is ourl followed by ?data= and the BaseParams string for pn and gameId; for
		 * page 3 and game 7 the map holds pn=3 and gameId=7. With no connection, json stays empty,
		 * the JSONObject constructor throws JSONException, and the empty list is returned.
		 */
		public List<MonumentInfo_CategoryInfo> parseNewsJSON(String ourl, int page, int gameId) throws IOException {
			List<MonumentInfo_CategoryInfo> cifl = new ArrayList<MonumentInfo_CategoryInfo>();
			String json = "";
			if (Helper.checkConnection(mContext)) {
				try {
					Map<String, String> map = new HashMap<String, String>();
					StringBuilder url = new StringBuilder(ourl);
					map.put("pn", "" + page);
					map.put("gameId", "" + gameId);
					String data = new BaseParams().getParamsStr(map);
					url.append("?data=" + data);
					LogUtil.d("lzz", "detail url = " + url.toString());
					json = Helper.getStringFromUrl(url.toString());
				} catch (Exception e) {
					Log.e("IOException is : ", e.toString());
					e.printStackTrace();
					return cifl;
				}
			}
			LogUtil.d("lzz", "categoryActiivty json:" + json);
			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					JSONArray blogsJson = jsonObj.getJSONArray("list");
					for (int i = 0; i < blogsJson.length(); i++) {
						JSONObject newsInfoLeftObject = blogsJson.getJSONObject(i);
						MonumentInfo_CategoryInfo cif = new MonumentInfo_CategoryInfo();
						// Missing or null fields fall back to defaults: empty strings for the
						// texts, 1080 by 1920 for the size, 1920 for dnum and -1 for gameId.
						cif.setPic_o(newsInfoLeftObject.isNull("pic_o") ? "" : newsInfoLeftObject.getString("pic_o"));
						cif.setPicUrl(newsInfoLeftObject.isNull("picUrl") ? "" : newsInfoLeftObject.getString("picUrl"));
						cif.setId(newsInfoLeftObject.isNull("id") ? "" : newsInfoLeftObject.getString("id"));
						cif.setWidth(newsInfoLeftObject.isNull("width") ? 1080 : newsInfoLeftObject.getInt("width"));
						cif.setHeight(newsInfoLeftObject.isNull("height") ? 1920 : newsInfoLeftObject.getInt("height"));
						cif.setDnum(newsInfoLeftObject.isNull("dnum") ? 1920 : newsInfoLeftObject.getInt("dnum"));
						cif.setGameId(newsInfoLeftObject.isNull("gameId") ? -1 : newsInfoLeftObject.getInt("gameId"));
						// Each item is added as soon as it is built, so a JSONException on a later
						// entry keeps the entries parsed before it.
						cifl.add(cif);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return cifl;
		}
	}

	/**
	 * Holds the activity weakly, so a queued message does not keep a finished activity in memory.
	 * Messages that arrive after the activity is collected are passed only to the base handler.
	 */
	private static class CategoryHandler extends Handler {
		private final WeakReference<CategoryActivity> mTarget;

		public CategoryHandler(CategoryActivity activity) {
			mTarget = new WeakReference<CategoryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mTarget.get() != null) {
				mTarget.get().onMessage(msg);
			}
			super.handleMessage(msg);
		}
	}

	private void onMessage(Message msg) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(ShowADReceiver);
	}

	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * A LinkedList, so addItemTop can insert at the head cheaply.
		 */
		private LinkedList<MonumentInfo_CategoryInfo> mInfos;
		private XListView mListView;

		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mInfos = new LinkedList<MonumentInfo_CategoryInfo>();
			mListView = xListView;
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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A view is inflated and given a ViewHolder only when no recycled view is passed in. A
			// recycled view reuses the holder in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_list, null);
				ViewHolder holder = new ViewHolder();
				holder.imageView = (ScaleImageView) convertView.findViewById(R.id.news_pic);
				holder.contentView = (TextView) convertView.findViewById(R.id.news_title);
				holder.fb_title = (TextView) convertView.findViewById(R.id.fb_title);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			final MonumentInfo_CategoryInfo picInfo = mInfos.get(position);

			// An item whose id equals the ad marker is treated as a native ad entry and cast to
			// FBNativeADItemInfo below, so only that type may carry this id.
			if (picInfo.getId().equals("AD_LZZ") == false) {
				holder.fb_title.setVisibility(View.GONE);
				holder.contentView.setVisibility(View.GONE);
				// The size is set on the ScaleImageView before the image loads, so the cell is
				// sized up front, and Glide decodes the image at that same size.
				holder.imageView.setImageWidth(picInfo.getWidth());
				holder.imageView.setImageHeight(picInfo.getHeight());

				LogUtil.d("lzz-", "picInfo.getPicUrl() = " + picInfo.getPicUrl());
				Glide.with(CategoryActivity.this).load(picInfo.getPicUrl())
						.placeholder(R.drawable.hnbg).override(picInfo.getWidth(), picInfo.getHeight()).dontAnimate().into(holder.imageView);

				holder.imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The pager receives a copy of the list with ad entries left out, plus
							// the tapped adapter position and the source tag Category.
							Intent intent = new Intent(CategoryActivity.this, ImagePagerActivity.class);
							// 只传递非广告条目
							ArrayList<MonumentInfo_CategoryInfo> mAL = new ArrayList<MonumentInfo_CategoryInfo>();
							for (int i = 0; i < mInfos.size(); i++) {
								if (mInfos.get(i).getId().endsWith("AD_LZZ") == false) {
									mAL.add(mInfos.get(i));
								}
							}

							intent.putParcelableArrayListExtra("data", mAL);
							intent.putExtra("from", "Category");
							intent.putExtra("position", position);
							CategoryActivity.this.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				FBNativeADItemInfo mFBNativeADItemInfo = (FBNativeADItemInfo) mInfos.get(position);
				NativeAd mNativeAd = mFBNativeADItemInfo.mNativeAd;

				holder.fb_title.setVisibility(View.VISIBLE);
				holder.contentView.setVisibility(View.VISIBLE);
				holder.imageView.setImageWidth(mNativeAd.getAdCoverImage().getWidth());
				holder.imageView.setImageHeight(mNativeAd.getAdCoverImage().getHeight());
				Glide.with(CategoryActivity.this).load(mNativeAd.getAdCoverImage().getUrl())
						.placeholder(R.drawable.hnbg).override(mNativeAd.getAdCoverImage().getWidth(), mNativeAd.getAdCoverImage().getHeight()).dontAnimate().into(holder.imageView);
			}

			return convertView;
		}

		public void addItemLast(List<MonumentInfo_CategoryInfo> datas) {
			mInfos.addAll(datas);
		}

		/**
		 * Each item is pushed to the head in turn, so a page [a, b, c] ends up on top as c, b, a.
		 */
		public void addItemTop(List<MonumentInfo_CategoryInfo> datas) {
			for (MonumentInfo_CategoryInfo info : datas) {
				mInfos.addFirst(info);
			}
		}

		class ViewHolder {
			ScaleImageView imageView;
			TextView contentView;
			TextView fb_title;
			TextView fb_from;
		}
	}

	HomeHandler mHomeHandler;

	/**
	 * Uses the same weak-reference pattern as CategoryHandler, so a pending message does not keep
	 * the activity alive.
	 */
	private static class HomeHandler extends Handler {
		private final WeakReference<CategoryActivity> mTarget;

		public HomeHandler(CategoryActivity activity) {
			mTarget = new WeakReference<CategoryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mTarget.get() != null) {

				if (msg.what == 163) {
				}

			}
			super.handleMessage(msg);
		}
	}

	int screenWidth;

	int screenHeight;

}
