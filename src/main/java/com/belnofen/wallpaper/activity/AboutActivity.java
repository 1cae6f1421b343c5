/*
 * Shows the about screen. It has a title bar whose back button finishes the activity, the app
 * version name read through Utils.getVersionName, and a privacy row that opens PrivacyActivity
 * through the activity's own onClick.
 */
package com.belnofen.wallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.utils.Utils;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout llVersion;
    LinearLayout llUpdate;
    TextView tvVersionCode;
    LinearLayout llFeedback;
    LinearLayout llPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        llVersion = (LinearLayout) findViewById(R.id.ll_version);
        llUpdate = (LinearLayout) findViewById(R.id.ll_update);
        tvVersionCode = (TextView) findViewById(R.id.tv_version_code);
        llFeedback = (LinearLayout) findViewById(R.id.ll_feedback);
        llPrivacy = (LinearLayout) findViewById(R.id.ll_privacy);
        llPrivacy.setOnClickListener(this);

        TextView titleSpecial = (TextView) findViewById(R.id.special_title);
        titleSpecial.setText(R.string.tip_about);
        ImageView backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The version text is filled in from Utils each time the screen is created, so it follows
        // the installed app rather than the layout.
        tvVersionCode.setText(Utils.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        // Only the privacy row is registered with this listener. A new case here also needs
        // setOnClickListener(this) on its view in onCreate, or it never fires.
        switch (v.getId()) {
            case R.id.ll_privacy:
                startActivity(new Intent(AboutActivity.this, PrivacyActivity.class));
                break;
        }
    }
}
