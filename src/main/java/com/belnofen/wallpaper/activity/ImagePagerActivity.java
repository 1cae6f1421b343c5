/*
 * Shows a full-screen pager over a list of MonumentInfo_CategoryInfo passed in the Intent. Each
 * page is an ImageDetailFragment built from its item and the "from" source, and an indicator
 * tracks the page number. Distinct item ids viewed are counted in the static
 * WallPAperMainActivity.mViewList, which other screens can also reach. When that count reaches
 * six, an interstitial ad is requested and shown, and the list is cleared. When opened from a
 * notification, it logs an analytics event and Back opens the main activity. Otherwise Back
 * broadcasts "com.lzz.showAD" before the normal handling.
 */
package com.belnofen.wallpaper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.bean.MonumentInfo_CategoryInfo;
import com.belnofen.wallpaper.fragment.ImageDetailFragment;
import com.belnofen.wallpaper.support.HackyViewPager;
import com.belnofen.wallpaper.utils.LogUtil;
import com.belnofen.wallpaper.utils.SharePreferenceManager;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * A broadcast receiver is registered in onCreate and must be unregistered in onDestroy, so the two
 * stay paired.
 */
public class ImagePagerActivity extends FragmentActivity{

    /**
     * Bundle key used by onSaveInstanceState to store the pager position and by onCreate to read
     * it back.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    private HackyViewPager mPager;
    private int pagerPosition;
    private TextView indicator;
    private ArrayList<MonumentInfo_CategoryInfo> mCategoryInfoList;
    private String from;
    /**
     * A new instance is created for each ad request.
     */
    InterstitialAd mInterstitialAd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_detail_pager);
        LogUtil.d("lzz-beauty","oncreat");
        try {
            Intent intent = getIntent();
             from = intent.getStringExtra("from");
             mCategoryInfoList = intent.getParcelableArrayListExtra("data");
            // If the "position" extra is missing, the starting page defaults to 1.
            pagerPosition = intent.getIntExtra("position", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d("lzz--push","from = "+from);
        LogUtil.d("lzz--push","mCategoryInfoList size = "+mCategoryInfoList.size());
        MonumentInfo_CategoryInfo nm = mCategoryInfoList.get(0);
        LogUtil.d("lzz--push","nm.getPic_o = "+nm.getPic_o()+ " nm.picUrl"+nm.getPicUrl()+" nm.id = "+nm.getId());

        // This check ignores case, while onKeyDown's check of the same value does not.
        if(from.equalsIgnoreCase("Notification")){
            TCAgent.onEvent(ImagePagerActivity.this,"CLICK_NOTIFICATION");
        }

        LogUtil.d("lzz-ad","mCategoryInfoList size = "+mCategoryInfoList.size());
        LogUtil.d("lzz-ad","identity = "+mCategoryInfoList.get(0).getId());
        // Page 0 is counted here because setCurrentItem(0) does not change the pager's item, so
        // onPageSelected never fires for it. Any other starting page is counted by onPageSelected
        // when setCurrentItem below moves to it.
        if (pagerPosition == 0) {
            List<String> mViewList = WallPAperMainActivity.mViewList;
            // Counting rule: an empty list just takes the id. An id already in the list is
            // ignored. A new id is appended, and when the size reaches 6 an ad is requested and
            // the list is cleared. For example, 5 ids plus a new one makes 6, which triggers the
            // ad and empties the list.
            if (mViewList.size() > 0) {
                if (!mViewList.contains(mCategoryInfoList.get(0).getId())) {
                    mViewList.add(mCategoryInfoList.get(0).getId());
                    LogUtil.d("lzz-ad", "mViewList.size() = " + mViewList.size());
                    if (mViewList.size() == 6) {
                        LogUtil.d("lzz-ad", "这里弹广告");
                        requestADMob();

                        mViewList.clear();
                    }

                }
            } else if (mViewList.size() == 0) {
                mViewList.add(mCategoryInfoList.get(0).getId());

            }
        }

        mPager = (HackyViewPager) findViewById(R.id.pager);
        // The adapter gets the same list and source string as this activity.
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mCategoryInfoList, from);
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);

        // The indicator starts at page 1. onPageSelected rewrites it when setCurrentItem below
        // moves to another page.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Uses the same counting rule as in onCreate, applied to the id of the newly
                // selected page.
                LogUtil.d("lzz-ad", "identity = " + mCategoryInfoList.get(position).getId());
                List<String> mViewList = WallPAperMainActivity.mViewList;
                if (mViewList.size() > 0) {
                    if (!mViewList.contains(mCategoryInfoList.get(position).getId())) {
                        mViewList.add(mCategoryInfoList.get(position).getId());
                        LogUtil.d("lzz-ad", "mViewList.size() = " + mViewList.size());
                        if (mViewList.size() == 6) {
                            LogUtil.d("lzz-ad", "这里弹广告");
                            requestADMob();
                            mViewList.clear();
                        }
                    }
                } else if (mViewList.size() == 0) {
                    mViewList.add(mCategoryInfoList.get(position).getId());
                }
                // position is 0-based; e.g. page index 2 of 10 shows 3 and 10.
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

        });
        // A saved position overrides the one from the Intent.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        mPager.setCurrentItem(pagerPosition);
        registerClosePricReceiver();
    }

    /**
     * 显示AdMob全屏广告
     */

    private void requestADMob(){
        // A fresh interstitial is created per call. It is shown from onAdLoaded once loading
        // finishes.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        //设置监听
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LogUtil.d("lzz-ad","error code = "+errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // After the ad is shown, true is stored under the SETTINGS_AD preferences key.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    SharePreferenceManager.setBoolean(ImagePagerActivity.this.getApplicationContext(), "SETTINGS_AD", SharePreferenceManager.ShowAD.KET_GHANA_FBAD_SWITCH.key, true);
                }
            }
        });
        // Loading starts only after the listener is attached, so onAdLoaded cannot be missed.
        requestNewInterstitial();
    }
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The pager position is saved too; onCreate reads it back under STATE_POSITION.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * FragmentStatePagerAdapter creates fragments on demand through getItem and keeps the saved
     * state of pages that have been removed.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<MonumentInfo_CategoryInfo> mCategoryInfoList = null;
        String mPicfrom;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<MonumentInfo_CategoryInfo> mPicList, String from) {
            super(fm);
            this.mCategoryInfoList =mPicList;
            this.mPicfrom=from;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return mCategoryInfoList == null ? 0 : mCategoryInfoList.size();
        }

        @Override
        public Fragment getItem(int position) {
            MonumentInfo_CategoryInfo mCategoryInfo = mCategoryInfoList.get(position);
            LogUtil.d("lzz-test","show position = "+position);
            LogUtil.d("lzz-test","mCategoryInfo pic url = "+mCategoryInfo.getPic_o());
            LogUtil.d("lzz-test","mCategoryInfo pic ID = "+mCategoryInfo.getId());
            // Each page gets its item and the source string, which the fragment can use to choose
            // how to load.
            return ImageDetailFragment.newInstance(mCategoryInfo,mPicfrom);
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    private BroadcastReceiver ClosePricReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    private void  registerClosePricReceiver(){
        IntentFilter filter = new IntentFilter("com.lzz.beauty.close.download");
        registerReceiver(ClosePricReceiver,filter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(ClosePricReceiver);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       // For a notification launch, Back starts the main activity, finishes this one and returns
       // false. For other launches, Back broadcasts "com.lzz.showAD" and then uses the default
       // handling, which closes the activity.
       boolean result;
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                LogUtil.d("lzz","onKeyDown = KEYCODE_BACK");
               if(TextUtils.equals(from,"Notification")){
                   Intent intent = new Intent(this,WallPAperMainActivity.class);
                   startActivity(intent);
                   finish();
                   result = false;
               }else {
                   Intent intent = new Intent("com.lzz.showAD");
                   sendBroadcast(intent);
                   result=super.onKeyDown(keyCode, event);
               }
                return result;
            default:
                // All other keys get the default handling.
                result=super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
