/*
 * Shows the privacy policy web page in a WebView beneath a title bar whose back button closes the
 * screen. The WebView is configured to skip the cache, fit the page to the screen width, allow
 * zooming and run JavaScript.
 */
package com.belnofen.wallpaper.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnofen.wallpaper.R;

public class PrivacyActivity extends AppCompatActivity {
    private WebView mWebPri;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        TextView tv = (TextView)findViewById(R.id.special_title);
        tv.setText(R.string.set_privacy);

        ImageView backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebPri = (WebView) findViewById(R.id.wv_privacy);

        initWebView();
    }

    private void initWebView(){
        WebSettings wvSet = mWebPri.getSettings();
        // LOAD_NO_CACHE ignores cached copies and fetches the page from the network on every open.
        wvSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A wide viewport together with overview mode starts the page zoomed out to fit the screen
        // width.
        wvSet.setUseWideViewPort(true);
        wvSet.setLoadWithOverviewMode(true);
        wvSet.setJavaScriptEnabled(true);
        wvSet.setSupportZoom(true);
        wvSet.setBuiltInZoomControls(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        mWebPri.setWebViewClient(new WebViewClient());

        mWebPri.loadUrl("http://www.app-vendor.example/wallpaper/privacy.html");
    }
}
