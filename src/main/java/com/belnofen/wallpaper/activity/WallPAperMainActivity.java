/*
 * Runs the wallpaper home screen: a navigation drawer, a header with horizontal "new" and "hot"
 * category strips, an in-house ad row and a native ad, and below it a three-column staggered grid
 * with pull-to-refresh and load-more. Loading runs as a chain in which hot categories load first,
 * then new ones, then the current grid page. Each loader callback posts a numbered message to
 * WallpaperHandler, which runs on the main thread and calls refreshHot, refreshNew or
 * refreshAllPage on the activity. currentPage, refreshflag and loadMoreflag are shared by the
 * grid's loading listener, getAllDatas and the handler. An update check and a repeating 30-second
 * house-ad refresh also go through the same handler.
 */
package com.belnofen.wallpaper.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.activity.views.UpdateDialog;
import com.belnofen.wallpaper.adapter.GridAdapter;
import com.belnofen.wallpaper.adapter.HotNewItemAdapter;
import com.belnofen.wallpaper.adlib.ADUtil;
import com.belnofen.wallpaper.bean.MonumentInfo_CategoryInfo;
import com.belnofen.wallpaper.bean.MonumentInfo_Home;
import com.belnofen.wallpaper.bean.MonumentInfo_HomeItemInfo;
import com.belnofen.wallpaper.bean.UpdateInfo;
import com.belnofen.wallpaper.http.BaseModel;
import com.belnofen.wallpaper.http.HotModule;
import com.belnofen.wallpaper.http.MonumentModule;
import com.belnofen.wallpaper.http.NewModule;
import com.belnofen.wallpaper.http.UpdateModule;
import com.belnofen.wallpaper.utils.LogUtil;
import com.belnofen.wallpaper.utils.ScreenUtils;
import com.belnofen.wallpaper.utils.SharePreferenceManager;
import com.belnofen.wallpaper.utils.Utils;
import com.zaltevio.RecommendAD;
import com.zaltevio.RecommendSDK;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the drawer's item listener so that onNavigationItemSelected receives taps on the side
 * menu.
 */
public class WallPAperMainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    ArrayList<MonumentInfo_HomeItemInfo> songsList = new ArrayList<MonumentInfo_HomeItemInfo>();
    /**
     * Backing list for the "new" strip adapter; refreshNew clears and refills this same list
     * object in place and then notifies the adapter.
     */
    List<MonumentInfo_CategoryInfo> newList = new ArrayList<MonumentInfo_CategoryInfo>();
    /**
     * Backing list for the "hot" strip adapter, refilled in place by refreshHot in the same way.
     */
    List<MonumentInfo_CategoryInfo> hotList = new ArrayList<MonumentInfo_CategoryInfo>();

    HotNewItemAdapter hotadapter;

    /**
     * Created in onCreate before any loader starts, because every loader callback hands its result
     * to the UI through this handler.
     */
    WallpaperHandler mWallpaperHandler;
    private View header;

    private View v;
    HotNewItemAdapter newadapter;
    public TextView AdTitile;
    public TextView AdDes;
    public ImageView Adicon;
    private LinearLayout Adll;
    private Button adInstallBTN;

    public static final int TYPE_HEAD_HOT = 0;
    public static final int TYPE_HEAD_NEW = 1;
    public static final int TYPE_ALL = 2;

    private NativeAd nativeAd;
    private LinearLayout adView;
    private LinearLayout nativeAdContainer;

    public static String downloadurl = "";


    public static List<String> mViewList = new ArrayList<String>();
    /**
     * Records which header sections were opened, for pacing the ad shown on CategoryActivity; it
     * is public and static, so one list is shared across the whole process.
     */
    public static List<String> mViewList_main = new ArrayList<String>();
    public static int mdownloadList = 0;
    /**
     * Result of the last pacing decision, sent to CategoryActivity as the "showAD" extra.
     */
    boolean showAD = false;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        //显示默认toobar图标
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        // Must exist before getHotDatas and doUpdate run, since their callbacks post messages to
        // it.
        mWallpaperHandler = new WallpaperHandler(this);

        getHotDatas();

        // Inflated with no parent; the init methods below look up views inside it, and
        // initAllGameListView then adds it as the grid's header, so it has to be inflated first.
        header = getLayoutInflater().inflate(R.layout.header_x, null);
        initHeaderNewListView();
        initHeaderHotListView();
        initAllGameListView();

        // Screen size is stored in preferences only once, and the default of 0 means nothing has
        // been saved yet.
        int width = SharePreferenceManager.getInt(this, "SETTINGS_AUTO",
                SharePreferenceManager.AutoWallpaper.KET_W.key, 0);
        if (width == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int desiredMinimumWidth = dm.widthPixels;
            int desiredMinimumHeight = dm.heightPixels;
            // The stored height is the display height plus the navigation bar height; for example,
            // 1920 display pixels plus a 144-pixel bar stores 2064.
            int height = ScreenUtils.getNavigationBarHeight(this);
            LogUtil.d("wp-height", "bar height = " + ScreenUtils.getNavigationBarHeight(this));
            SharePreferenceManager.setInt(this, "SETTINGS_AUTO",
                    SharePreferenceManager.AutoWallpaper.KET_W.key, desiredMinimumWidth);
            SharePreferenceManager.setInt(this, "SETTINGS_AUTO",
                    SharePreferenceManager.AutoWallpaper.KET_H.key, desiredMinimumHeight + height);
        }
        nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");

        // Errors, clicks and impressions are ignored; only a successful load builds any UI.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Release views registered for a previous ad
                if (nativeAd != null) {
                    nativeAd.unregisterView();
                }
                // The ad container sits inside the grid header, so the native ad scrolls together
                // with the list.
                nativeAdContainer = (LinearLayout) header.findViewById(R.id.native_ad_container_main);
                LayoutInflater inflater = LayoutInflater.from(WallPAperMainActivity.this);
                // Add the Ad view into the ad container.
                adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdContainer, false);
                nativeAdContainer.addView(adView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());


                // Download and display the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // Download and display the cover image.
                nativeAdMedia.setNativeAd(nativeAd);


                // Add the AdChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                // Adds the ad network's AdChoices badge for this ad next to the content.
                AdChoicesView adChoicesView = new AdChoicesView(WallPAperMainActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(adView);

                // Only the title, the call-to-action button and the ad layout in this list respond
                // to taps; the ad SDK handles the click itself.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Request an ad
        nativeAd.loadAd();

        doUpdate();
    }

    /**
     * Sends the installed version code to the update service. A non-null answer is posted as
     * message 5, which calls displayUpdate on the main thread. A null answer shows nothing.
     */
    private void doUpdate(){
        UpdateModule model = new UpdateModule(this, new BaseModel.DataCompleteListener() {
            @Override
            public void dataComplete(Object o) {
                if (o != null) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = o;
                    mWallpaperHandler.sendMessage(msg);
                }
            }
        });
        model.loadData(Utils.getVersionCode(this));
    }

    private UpdateDialog mUpdateDialog ;
    /**
     * Shows the update dialog with two buttons. When force is 0, either button dismisses it. When
     * force is anything else, neither button dismisses it, so the dialog stays up and the second
     * button only opens the store. The listeners read mUpdateDialog at click time, after it has
     * been assigned below.
     */
    public void displayUpdate(final UpdateInfo update){
        LogUtil.d("wp-update","into displayUpdate");
        mUpdateDialog = new UpdateDialog(this,update, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(update.force == 0){
                    mUpdateDialog.dismiss();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(update.force == 0){
                    mUpdateDialog.dismiss();
                }
                // Opens the store listing for this app's own package whether or not the update is
                // forced.
                Utils.goAppStore(WallPAperMainActivity.this, getPackageName());
            }
        });
        mUpdateDialog.show();
    }

    private XRecyclerView mRecyclerView;
    private GridAdapter mAdapter;


    /**
     * Also looks up the in-house ad views in the header, because setOwnAd fills them and must only
     * run after they are found. Both a tap on a strip item and a tap on the section row lead to
     * NewHearderClick.
     */
    private void initHeaderNewListView() {
        RecyclerView mNewHearderView = (RecyclerView) header.findViewById(R.id.new_list);
        LinearLayout mNewHearderViewll = (LinearLayout) header.findViewById(R.id.new_ll);

        AdTitile = (TextView) header.findViewById(R.id.ad_title);
        AdDes = (TextView) header.findViewById(R.id.ad_description);
        Adicon = (ImageView) header.findViewById(R.id.ad_icon);
        Adll = (LinearLayout) header.findViewById(R.id.ad_ll);
        adInstallBTN = (Button) header.findViewById(R.id.ad_install_btn);

        setOwnAd();


        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mNewHearderView.setLayoutManager(manager);
        newadapter = new HotNewItemAdapter(newList, this, new HotNewItemAdapter.ClickAction() {
            @Override
            public void click() {

                NewHearderClick();

            }
        });
        mNewHearderView.setAdapter(newadapter);
        mNewHearderViewll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NewHearderClick();
            }
        });
    }

    /**
     * If RecommendSDK returns an ad, this fills in its title, description and icon, binds the row
     * and the install button to the ad's click, and schedules message 6, which calls this method
     * again. While ads keep coming the row refreshes every 30 seconds. When none is returned, the
     * row is hidden and no further refresh is scheduled.
     */
    private void setOwnAd() {
        final RecommendAD ad = RecommendSDK.getAD();
        if(ad != null){
            AdTitile.setText(ad.title);
            AdDes.setText(ad.description);
            ad.bindClick(Adll);
            ad.bindClick(adInstallBTN);
            // Glide is given the application context, so the image request is not tied to this
            // activity's lifecycle.
            Glide.with(getApplicationContext()).load(ad.icon_url).crossFade().into(Adicon);

            // Refresh the own ad again after 30 seconds
            Message msg = new Message();
            msg.what = 6;
            // The delay is 1000 ms times 30, which is 30 seconds.
            mWallpaperHandler.sendMessageDelayed(msg,1000*30);



        }else{
            Adll.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether the next screen shows an ad, then opens the "new" category. If the shared
     * list is empty, this clears showAD and records "NewHearder". Otherwise it records
     * "NewHearder" only if it is absent, and when that addition brings the list to exactly three
     * entries, it clears the list and sets showAD. In every other case showAD keeps its previous
     * value.
     */
    private void NewHearderClick(){
        TCAgent.onEvent(WallPAperMainActivity.this, "CLICK_INTO_NEW");
        // This local name hides the static mViewList field; all reads and writes here go to
        // mViewList_main.
        List<String> mViewList = mViewList_main;
        if (mViewList.size() > 0) {
            if (!mViewList.contains("NewHearder")) {
                mViewList.add("NewHearder");
                LogUtil.d("wp-ad", "mViewList.size() = " + mViewList.size());
                if (mViewList.size() == 3) {
                    LogUtil.d("wp-ad", "WallPAperMainActivity 这里弹广告");
                    mViewList.clear();
                    showAD = true;
                }
            }
        } else if (mViewList.size() == 0) {
            showAD = false;
            mViewList.add("NewHearder");
        }
        // CategoryActivity is started at page 1 with gameid "-1", and the title and url pick the
        // section.
        Intent intent = new Intent(WallPAperMainActivity.this, CategoryActivity.class);
        intent.putExtra("url", "http://www.host.example/wallpaper/new");
        intent.putExtra("title","New");
        intent.putExtra("page",1);
        intent.putExtra("gameid","-1");
        intent.putExtra("showAD", showAD);
        startActivity(intent);
    }

    /**
     * Same pacing as NewHearderClick, using the "HotHearder" tag and opening the "hot" category
     * instead.
     */
    private void HotHearderClick(){
        TCAgent.onEvent(WallPAperMainActivity.this, "CLICK_INTO_HOT");
        List<String> mViewList = mViewList_main;
        if (mViewList.size() > 0) {
            if (!mViewList.contains("HotHearder")) {
                mViewList.add("HotHearder");
                LogUtil.d("wp-ad", "mViewList.size() = " + mViewList.size());
                if (mViewList.size() == 3) {
                    LogUtil.d("wp-ad", "WallPAperMainActivity 这里弹广告");
                    mViewList.clear();
                    showAD = true;
                }
            }
        } else if (mViewList.size() == 0) {
            showAD = false;
            mViewList.add("HotHearder");
        }
        Intent intent = new Intent(WallPAperMainActivity.this, CategoryActivity.class);
        intent.putExtra("url", "http://www.host.example/wallpaper/hot");
        intent.putExtra("title","Hot");
        intent.putExtra("page",1);
        intent.putExtra("gameid","-1");
        intent.putExtra("showAD", showAD);
        startActivity(intent);

    }

    /**
     * Sets up the horizontal "hot" strip the same way as the "new" strip; both item taps and row
     * taps lead to HotHearderClick.
     */
    private void initHeaderHotListView() {
        RecyclerView mHotHearderView = (RecyclerView) header.findViewById(R.id.hot_list);
        LinearLayout mHotHearderViewll = (LinearLayout) header.findViewById(R.id.hot_ll);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHotHearderView.setLayoutManager(manager);
        hotadapter = new HotNewItemAdapter(hotList, this, new HotNewItemAdapter.ClickAction() {
            @Override
            public void click() {
               HotHearderClick();
            }
        });
        mHotHearderView.setAdapter(hotadapter);
        mHotHearderViewll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HotHearderClick();
            }
        });
    }




    /**
     * Reads the advertising ID off the main thread and hands it to ADUtil on the main thread in
     * onPostExecute.
     */
    private void getGaid() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info idInfo = null;
                try {
                    // Any lookup failure is caught and leaves idInfo null.
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String advertId = null;
                try {
                    // A null idInfo throws here, and the exception is caught, so advertId stays
                    // null and null is what gets passed to ADUtil.setAdID.
                    advertId = idInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return advertId;
            }
            @Override
            protected void onPostExecute(String advertId) {
                LogUtil.d("wp", "gailid = " + advertId);
                ADUtil.setAdID(WallPAperMainActivity.this, advertId);
            }
        };

        task.execute();
    }


    /**
     * Each known item id opens a screen, a share chooser or the Play store, and unknown ids do
     * nothing. Every path then closes the drawer and returns true, so the tapped item is shown as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            startActivity(new Intent(WallPAperMainActivity.this, DownloadPictureActivity.class));
            TCAgent.onEvent(WallPAperMainActivity.this, "CLICK_WALLPAPER_MANAGER");
        } else if (id == R.id.nav_scroller_hidden_toolbar) {
            startActivity(new Intent(WallPAperMainActivity.this, AboutActivity.class));
        } else if (id == R.id.nav_switch) {

            startActivity(new Intent(WallPAperMainActivity.this, SwitchPictureActivity.class));

        } else if (id == R.id.nav_share) {
            TCAgent.onEvent(WallPAperMainActivity.this, "CLICK_SHARE_FROM_SIDESLIPBAR");
            String shareLink = Utils.getGoolePlayShareLink(this);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The shared text is the localized prefix string followed by the app's Play store
            // link.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.tip_share_pre) + shareLink);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.tip_share)));
        } else if (id == R.id.nav_praise_five_star) {
            TCAgent.onEvent(WallPAperMainActivity.this, "CLICK_EVALUATE_FROM_SIDESLIPBAR");
            Utils.startGooglePlay(this, this.getPackageName());
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Builds the main grid and attaches the already populated header. The refresh and load-more
     * callbacks set the flags that getAllDatas reads to decide which spinner to stop.
     */
    private void initAllGameListView() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.main_list);
        // Three columns, scrolling vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(ProgressStyle.BallSpinFadeLoader);
        mRecyclerView.setLaodingMoreProgressStyle(ProgressStyle.BallRotate);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mRecyclerView.addHeaderView(header);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh empties the grid at once, resets to page 1 and reruns the whole
                // hot, new and grid chain. getAllDatas then sends message 3 to stop the refresh
                // spinner.
                refreshflag = true;
                listData.clear();
                mAdapter.notifyDataSetChanged();
                currentPage = 1;
                getHotDatas();
            }

            @Override
            public void onLoadMore() {
                // Load-more fetches only currentPage, which refreshAllPage has already moved past
                // the last loaded page.
                loadMoreflag = true;
                getAllDatas();
            }
        });

        // The adapter wraps listData, which refreshAllPage changes in place before calling
        // notifyDataSetChanged.
        mAdapter = new GridAdapter(this, listData);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Fetches grid page currentPage. The callback always posts message 0, even with a null result,
     * and then posts message 3 if a refresh is running, or else message 4 if a load-more is
     * running. Because refreshflag is checked first, only the refresh spinner is stopped when both
     * flags are set. Both messages go to the same handler in order, so the data is applied before
     * the spinner stops.
     */
    private void getAllDatas(){
        MonumentModule mMonumentModule = new MonumentModule(this, new BaseModel.DataCompleteListener() {
            @Override
            public void dataComplete(Object o) {
                if (o != null) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = o;
                    mWallpaperHandler.sendMessage(msg);
                    LogUtil.d("wp", "o!=null");
                } else {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = null;
                    mWallpaperHandler.sendMessage(msg);
                }
                if (refreshflag) {
                    mWallpaperHandler.sendEmptyMessage(3);
                } else if (loadMoreflag) {
                    mWallpaperHandler.sendEmptyMessage(4);
                }
            }
        });
        mMonumentModule.loadData(currentPage);
    }

    /**
     * First link of the loading chain, always loading page 1 of the hot list. getNewDatas is
     * called whether or not the result was null, so a failure here does not stop the later loads.
     */
    private void getHotDatas(){
        HotModule mHotModule = new HotModule(this, new BaseModel.DataCompleteListener() {
            @Override
            public void dataComplete(Object list) {
                if (list != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = list;
                    mWallpaperHandler.sendMessage(msg);
                    LogUtil.d("wp", "o!=null");

                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = null;
                    mWallpaperHandler.sendMessage(msg);
                }
                getNewDatas();
            }
        });
        mHotModule.loadData(1);
    }

    /**
     * Second link of the chain. It posts message 2 with the result, possibly null, and then always
     * starts getAllDatas.
     */
    private void getNewDatas(){
        NewModule mNewModule = new NewModule(this, new BaseModel.DataCompleteListener() {
            @Override
            public void dataComplete(Object list) {
                if (list != null) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = list;
                    mWallpaperHandler.sendMessage(msg);
                    LogUtil.d("wp", "o!=null");

                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = null;
                    mWallpaperHandler.sendMessage(msg);
                }
                getAllDatas();
            }
        });
        mNewModule.loadData(1);
    }

    private ArrayList<MonumentInfo_HomeItemInfo> listData = new ArrayList<MonumentInfo_HomeItemInfo>();

    /**
     * Uses the page number reported in the response, not the one that was requested. Page 1
     * replaces the grid contents, and later pages are appended. currentPage then becomes that page
     * plus one; for example, a response for page 3 appends its items and sets currentPage to 4 for
     * the next load-more. A null response or a null item list leaves the data and currentPage
     * unchanged.
     */
    public void refreshAllPage(MonumentInfo_Home mMonumentInfo_Home) {
        if (mMonumentInfo_Home != null) {
            if (mMonumentInfo_Home.mItemInfolist != null) {
                currentPage = mMonumentInfo_Home.mPageInfo.currentPageNumber;
                LogUtil.d("wp", "page = " + currentPage);
                if (currentPage == 1) {
                    listData.clear();
                }
                listData.addAll(mMonumentInfo_Home.mItemInfolist);
                currentPage++;
                mAdapter.notifyDataSetChanged();
                mRecyclerView.loadMoreComplete();
            }
        }
        LogUtil.d("wp", "refreshAllPage removeFooterView");
    }

    /**
     * A null list keeps the current hot entries, while an empty list clears them.
     */
    public void refreshHot(List<MonumentInfo_CategoryInfo> mHotList) {
        if (mHotList != null) {
            hotList.clear();
            hotList.addAll(mHotList);
            hotadapter.notifyDataSetChanged();
            LogUtil.d("wp", "mHotList size = " + mHotList.size());
        }
    }

    /**
     * A null list keeps the current new entries, while an empty list clears them.
     */
    public void refreshNew(List<MonumentInfo_CategoryInfo> mNewList) {
        if (mNewList != null) {
            newList.clear();
            newList.addAll(mNewList);
            newadapter.notifyDataSetChanged();
            LogUtil.d("wp", "mNewList size = " + mNewList.size());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Static and holding only a weak reference, so pending messages, including the 30-second
     * delayed message 6, do not keep the activity strongly reachable. Once the activity is
     * collected, messages are dropped. The codes are: 0 grid page, 1 hot list, 2 new list, 3
     * refresh done, 4 load-more done, 5 update info, 6 house-ad refresh.
     */
    private static class WallpaperHandler extends Handler {
        private final WeakReference<WallPAperMainActivity> mTarget;

        public WallpaperHandler(WallPAperMainActivity activity) {
            mTarget = new WeakReference<WallPAperMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (mTarget.get() != null) {
                        // A null payload is passed on as null, and refreshAllPage ignores it.
                        MonumentInfo_Home mMonumentInfo_Home = (MonumentInfo_Home) msg.obj;
                        if (mMonumentInfo_Home != null) {
                            mTarget.get().refreshAllPage(mMonumentInfo_Home);
                            LogUtil.d("wp", "null!=mMonumentInfo_Home");


                        } else {
                            mTarget.get().refreshAllPage(null);
                        }

                    }
                    break;
                }
                case 1: {
                    if (mTarget.get() != null) {
                        List<MonumentInfo_CategoryInfo> info = (List<MonumentInfo_CategoryInfo>) msg.obj;
                        if (info != null) {
                            mTarget.get().refreshHot(info);
                        } else {
                            mTarget.get().refreshHot(null);
                        }

                    }

                    break;
                }
                case 2: {
                    if (mTarget.get() != null) {
                        List<MonumentInfo_CategoryInfo> info = (List<MonumentInfo_CategoryInfo>) msg.obj;
                        if (info != null) {
                            mTarget.get().refreshNew(info);
                        } else {
                            mTarget.get().refreshNew(null);
                        }

                    }

                    break;
                }

                case 3: {
                    if (mTarget.get() != null) {
                        // Clearing refreshflag here, on the main thread, after the refresh spinner
                        // stops, lets a later load-more be reported through message 4.
                        mTarget.get().mRecyclerView.refreshComplete();
                        mTarget.get().refreshflag = false;
                    }
                    break;
                }

                case 4: {
                    if (mTarget.get() != null) {
                        // Stops the load-more footer and clears the flag so that the next load is
                        // reported correctly.
                        mTarget.get().mRecyclerView.loadMoreComplete();
                        mTarget.get().loadMoreflag = false;
                    }
                    break;
                }
                case 5:{
                    if (mTarget.get() != null) {
                        mTarget.get().displayUpdate((UpdateInfo)msg.obj);
                    }
                    break;
                }
                case 6:{
                    if (mTarget.get() != null) {
                        // Runs the house-ad refresh again; it reschedules itself only if an ad is
                        // still available.
                        mTarget.get().setOwnAd();
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Set by onRefresh and cleared by message 3; getAllDatas reads it to choose which completion
     * message to send.
     */
    private boolean refreshflag = false;
    /**
     * Set by onLoadMore and cleared by message 4.
     */
    private boolean loadMoreflag = false;
    private int times = 0;
    /**
     * Next grid page to request. It starts at 1, is reset to 1 on refresh, and is otherwise set
     * from the last response by refreshAllPage.
     */
    private int currentPage = 1;

}
