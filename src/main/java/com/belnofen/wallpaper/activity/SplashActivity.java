/*
 * A full-screen splash screen that starts MainService, preloads the recommendation ads, re-enables
 * the one-shot store-prompt switch read by SetOverADActivity, and requests an interstitial ad.
 * After 5 seconds it shows the interstitial if it has loaded, and otherwise moves on to
 * WallPAperMainActivity. Closing the interstitial also moves on. mHandler carries the delay and is
 * cleared in onDestroy.
 */
package com.belnofen.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.bean.VideoModel;
import com.belnofen.wallpaper.service.MainService;
import com.belnofen.wallpaper.utils.LogUtil;
import com.belnofen.wallpaper.utils.SharePreferenceManager;
import com.zaltevio.RecommendSDK;

import java.util.ArrayList;

public class SplashActivity extends Activity {
    private static final int MESSAGE_DATA_COMPLETE = 1048577;
    private static final int MESSAGE_DATA_FAILD = 1048578;
    InterstitialAd mInterstitialAd;
    private Handler mHandler = new Handler();
    private ArrayList<VideoModel> mDataList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        MainService.intentTo(this);
        RecommendSDK.loadAd(this,null);
        SharePreferenceManager.setBoolean(this, "SETTINGS_AD",
                SharePreferenceManager.ShowAD.KET_SET_AD_SWITCH.key,true);
        requestADMob();
        // The load state is checked once, at 5000 ms; an ad that loads after this check is not
        // shown here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mInterstitialAd.isLoaded()){
                    try {
                        // If show() throws, the exception is swallowed.
                        mInterstitialAd.show();
                    }catch (Exception e){

                    }
                }else{
                    startMainActivity();
                }
            }
        },5000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the 5 s are up drops the pending move onward.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * finish() removes the splash screen, so pressing back from the main screen doesn't return to
     * it.
     */
    private void startMainActivity(){
        Intent intent = new Intent(this, WallPAperMainActivity.class);
        startActivity(intent);
        finish();
    }

    private void requestADMob(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // onAdClosed is the only callback that moves on. A failed load is covered by the 5-second
        // check, which finds isLoaded() false.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                LogUtil.d("lzz-ad","onAdClosed");
                startMainActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LogUtil.d("lzz-ad","error code = " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Exceptions from building or sending the request are swallowed; the ad then never reports
     * loaded, and the timer goes straight to the main screen.
     */
    private void requestNewInterstitial(){
        try {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("TEST_DEVICE_ID")
                    .build();

            mInterstitialAd.loadAd(adRequest);
        }catch (Exception e){

        }
    }
}
