/*
 * Plays a video full screen in a VideoView with a MediaController. The two intentTo helpers start
 * it with either a parcelable VideoModel or a file path and title, and onCreate prefers the model,
 * falling back to the path. A progress bar stays up until onPrepared hides it. Playback pauses in
 * onPause and resumes in onResume, which also record the leave and entry times.
 */
package com.belnofen.wallpaper.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.bean.VideoModel;

import java.util.HashMap;
import java.util.Map;

public class PlayerActivity extends Activity implements MediaPlayer.OnPreparedListener {

    private VideoView mVideoView;
    private MediaPlayer mMediaPlayer;
    private ProgressBar mWaitPb;
    private VideoModel mVideoModel;
    private String mFilePath;
    private String mTitle;
    MediaController mMediacontroller = null;

    private long mEnterTime;
    private long mLeaveTime;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the player from a context that is not an activity,
     * such as a service.
     */
    public static void intentTo(Context context, VideoModel videoModel){
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("video_model", videoModel);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void intentTo(Context context, String filePath, String title){
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("file_path", filePath);
        intent.putExtra("title", title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        mWaitPb = (ProgressBar) findViewById(R.id.pb_load);

        mVideoView = (VideoView) findViewById(R.id.video_view);

        mMediacontroller = new MediaController(this);
        mMediacontroller.setAnchorView(mVideoView);
        mMediacontroller.setKeepScreenOn(true);

        // A model extra takes priority; the "file_path" and "title" extras are read only when it
        // is absent.
        mVideoModel = getIntent().getParcelableExtra("video_model");
        if(mVideoModel == null){
            mFilePath = getIntent().getStringExtra("file_path");
            mTitle = getIntent().getStringExtra("title");
            Uri playUri = Uri.parse(mFilePath);
            mVideoView.setVideoURI(playUri);
        }else {
            Uri playUri = Uri.parse(mVideoModel.getPlayUrl());
            mVideoView.setVideoURI(playUri);
            mTitle = mVideoModel.title;
        }

        mVideoView.setMediaController(mMediacontroller);
        mVideoView.requestFocus();
        // VideoView holds this start request until the media is prepared, so calling it before
        // preparation finishes is allowed.
        mVideoView.start();

        mVideoView.setOnPreparedListener(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void pausePlay(){
        mVideoView.pause();
    }

    /**
     * Also runs on the first onResume right after onCreate, where it repeats the start already
     * requested there.
     */
    private void resumePlay(){
        mVideoView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlay();
        mLeaveTime = System.currentTimeMillis();
        // Whole seconds between the last onResume and this pause, truncated by integer division:
        // 125,400 ms gives 125.
        int stayTime = (int)((mLeaveTime - mEnterTime) / 1000);
        Map<String, String> map_value = new HashMap<String, String>();
        map_value.put("name", mTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePlay();
        mEnterTime = System.currentTimeMillis();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
        mWaitPb.setVisibility(View.GONE);
    }
}
