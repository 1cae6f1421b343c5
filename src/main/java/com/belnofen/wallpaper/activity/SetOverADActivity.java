/*
 * Shown after a wallpaper is set or a download finishes, with the title chosen by the "from"
 * extra. A one-shot preference switch, set to true by SplashActivity on each launch, decides
 * between a store prompt and a banner ad. The switch is cleared the first time the prompt shows,
 * so later visits get the banner. Every button finishes the activity, and the image and OK button
 * open this app's store page first.
 */
package com.belnofen.wallpaper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.utils.SharePreferenceManager;
import com.belnofen.wallpaper.utils.Utils;

public class SetOverADActivity extends Activity implements View.OnClickListener{
    private ImageView btnClose;
    private LinearLayout srcImage;
    private TextView adTitle;
    private Button btnOk;
    private String from;

    private LinearLayout nativeAdContainer;
    private NativeAd nativeAd;
    private LinearLayout adView;
    private Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showad);
        from = getIntent().getStringExtra("from");
        btnClose = (ImageView)findViewById(R.id.btn_close_pay);
        srcImage = (LinearLayout)findViewById(R.id.ad_image);
        adTitle = (TextView)findViewById(R.id.ad_title);

        btnOk = (Button)findViewById(R.id.ad_ok_btn);
        // "from" must be present, since a missing extra throws a NullPointerException here. Only
        // "set", ignoring case, gets the wallpaper title; any other value gets the download title.
        if(from.equalsIgnoreCase("set")){
            adTitle.setText(getString(R.string.tip_set_wallpaper));
        }else {
            adTitle.setText(getString(R.string.pic_download_over));
        }
        btnOk.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        srcImage.setOnClickListener(this);

        // When the switch is on, show the store prompt once instead of the AdMob banner
        boolean show = SharePreferenceManager.getBoolean(this, "SETTINGS_AD",
                SharePreferenceManager.ShowAD.KET_SET_AD_SWITCH.key, false);
        // Clearing the switch right away means the prompt appears at most once per pass through
        // SplashActivity.
        if(show) {
            srcImage.setVisibility(View.VISIBLE);
            btnOk.setVisibility(View.VISIBLE);
            SharePreferenceManager.setBoolean(this, "SETTINGS_AD",
                    SharePreferenceManager.ShowAD.KET_SET_AD_SWITCH.key, false);
        }else {
            srcImage.setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);

            AdView mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public void onClick(View v) {
        // The image and the OK button act the same: open the store page for this package, then
        // close.
        switch (v.getId()){
            case R.id.btn_close_pay:
                finish();
                break;
            case R.id.ad_image:
                Utils.startGooglePlay(this, getPackageName());
                finish();
                break;
            case R.id.ad_ok_btn:
                Utils.startGooglePlay(this, getPackageName());
                finish();
                break;
            default:
                break;
        }
    }
}
