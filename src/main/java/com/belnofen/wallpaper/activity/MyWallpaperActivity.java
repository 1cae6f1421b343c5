/*
 * Shows an image file, passed as the "path" extra, full screen and sets it as the system
 * wallpaper. onCreate decodes the file once into the shared bitmap, which both PhotoViews display;
 * the origin toggle swaps which view is visible and flips the scroll flag. The set button picks a
 * capture by that flag and runs a screenshot overload on a background thread. Each overload hands
 * the captured bitmap to WallpaperManager and posts 0 (success) or 1 (failure) to
 * WallpaperHandler, which does the UI work on the main thread. mWallpaperHandler is assigned at
 * the end of onCreate, before any click can start a capture.
 */
package com.belnofen.wallpaper.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.chrisbanes.photoview.PhotoView;
import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.utils.LogUtil;
import com.belnofen.wallpaper.utils.progressDialog;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class MyWallpaperActivity extends Activity {
    private ImageView backbtn;
    private ImageView setbtn;
    private ImageView imgSetOriginBTN;
    private PhotoView imageView;
    private PhotoView imageViewOrigin;
    private Bitmap bitmap;
    private ProgressBar progressBar;
    private LinearLayout ll;
    private LinearLayout Originll;
    /**
     * True while the origin view is the one on screen; the set button reads it to choose between
     * capturing that view alone and capturing the whole window. It starts false, so the cropped
     * imageView is shown first.
     */
    private boolean scroll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wallpaper);
        // This runs outside the try below, so a missing extra makes new File(null) throw a
        // NullPointerException that the catch does not handle.
        String path = getIntent()
                .getStringExtra("path");
        File file = new File(path);
        LogUtil.d("lzz", "path = " + path);
        try {
            // BitmapFactory.decodeFile returns null when the file can't be decoded, and that null
            // is what both views are then given.
            bitmap = BitmapFactory.decodeFile(file.getPath());
            imageView = (PhotoView) findViewById(R.id.img_set);
            imageViewOrigin = (PhotoView) findViewById(R.id.img_set_origin);
            setbtn = (ImageView) findViewById(R.id.set_btn);
            imgSetOriginBTN = (ImageView) findViewById(R.id.set_btn_origin);
            imageViewOrigin.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgSetOriginBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle alternates: the first click (scroll false) hides imageView and
                    // shows the origin view with the same bitmap, and the next click switches
                    // back.
                    if (scroll) {
                        imgSetOriginBTN.setBackgroundDrawable(getDrawable(R.mipmap.scroll_unclick));
                        imageView.setVisibility(View.VISIBLE);
                        imageViewOrigin.setVisibility(View.GONE);
                        scroll = false;
                        LogUtil.d("lzz-set", "click scroll = " + scroll);
                    } else {
                        imgSetOriginBTN.setBackgroundDrawable(getDrawable(R.mipmap.scroll_click));
                        imageView.setVisibility(View.GONE);
                        imageViewOrigin.setImageBitmap(bitmap);
                        imageViewOrigin.setVisibility(View.VISIBLE);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        scroll = true;
                        LogUtil.d("lzz-set", "click scroll = " + scroll);
                    }
                }
            });
            backbtn = (ImageView) findViewById(R.id.btn_iv_back);
            backbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ll = (LinearLayout) findViewById(R.id.btn_set_wallpaper_ll);
            progressBar = (ProgressBar) findViewById(R.id.loading);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            setbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the origin view is captured in this mode, so the buttons stay visible;
                    // the whole-window capture in the else branch must hide them first.
                    if(scroll) {
                        progressDialog.getInstance().showProgress(MyWallpaperActivity.this, getString(R.string.pic_setting), true);
                        // The capture and setBitmap run off the main thread, and the result
                        // returns only through mWallpaperHandler messages, which close the
                        // progress dialog.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                screenshot(imageViewOrigin);
                            }
                        }.start();
                    }
                    else {
                        // These are hidden before the capture so the window capture holds only the
                        // image. On failure they are made visible again.
                        setbtn.setVisibility(View.GONE);
                        backbtn.setVisibility(View.GONE);
                        ll.setVisibility(View.GONE);

                        progressDialog.getInstance().showProgress(MyWallpaperActivity.this, getString(R.string.pic_setting), true);
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                screenshot();
                            }
                        }.start();
                    }
                }
            });
        } catch (Exception | NoSuchMethodError | OutOfMemoryError e) {
            // Any setup failure, including running out of memory while decoding a large file,
            // closes the activity.
            finish();
        }
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so messages posted from the capture threads are handled on the UI thread.
        mWallpaperHandler = new WallpaperHandler(this);
    }

    /**
     * Captures the whole decor view through its drawing cache, so whatever the window shows, minus
     * the buttons the caller hid, becomes the wallpaper. The bitmap is also returned, though the
     * callers here discard it.
     */
    private Bitmap screenshot() {
        View dView = getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp = dView.getDrawingCache();
        WallpaperManager mWallManager = WallpaperManager
                .getInstance(MyWallpaperActivity.this);
        try {
            // Any Exception is reported as failure (1), as in the view overload below.
            mWallManager.setBitmap(bmp);
            mWallpaperHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            mWallpaperHandler.sendEmptyMessage(1);
        }
        return bmp;
    }

    /**
     * Same as the overload above, but it captures only the given view at its on-screen size and
     * leaves the rest of the window out.
     */
    private Bitmap screenshot(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bmp = view.getDrawingCache();
        WallpaperManager mWallManager = WallpaperManager
                .getInstance(MyWallpaperActivity.this);
        try {
            mWallManager.setBitmap(bmp);
            mWallpaperHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            mWallpaperHandler.sendEmptyMessage(1);
        }
        return bmp;
    }

    /**
     * Shared by both screenshot overloads and both SetWallPaper methods to report their outcome.
     */
    WallpaperHandler mWallpaperHandler;

    /**
     * Static, and holding the activity only weakly, so queued messages don't keep a finished
     * activity in memory; every case checks mTarget.get() for null before using it.
     */
    private static class WallpaperHandler extends Handler {
        private final WeakReference<MyWallpaperActivity> mTarget;

        public WallpaperHandler(MyWallpaperActivity activity) {
            mTarget = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                // On success it closes the dialog, sends the "CLICK_SET_WALLPAPER" event, opens
                // SetOverADActivity with from set to "set" so it shows the wallpaper title, and
                // finishes this activity.
                case 0:
                    if(mTarget.get() != null) {
                        progressDialog.getInstance().cancelProgress();
                        TCAgent.onEvent(mTarget.get(), "CLICK_SET_WALLPAPER");
                        Intent intent = new Intent(mTarget.get(),SetOverADActivity.class);
                        intent.putExtra("from", "set");
                        mTarget.get().startActivity(intent);
                        mTarget.get().finish();
                    }
                    break;
                // On failure, shows a toast and restores the buttons hidden for the capture.
                case 1:
                    if(mTarget.get() != null) {
                        progressDialog.getInstance().cancelProgress();
                        Toast.makeText(mTarget.get(), mTarget.get().getString(R.string.setwallpaper_fail), Toast.LENGTH_SHORT).show();
                        mTarget.get().setbtn.setVisibility(View.VISIBLE);
                        mTarget.get().backbtn.setVisibility(View.VISIBLE);
                        mTarget.get().ll.setVisibility(View.VISIBLE);
                    }
                    break;
                // Sets the activity's decoded bitmap directly; SetWallPaper then posts 0 or 1
                // itself, which lands back in this handler.
                case 2:
                    if (mTarget.get() != null) {
                        mTarget.get().SetWallPaper(mTarget.get().bitmap);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Sets the bitmap as the wallpaper.
     */
    public boolean SetWallPaper(Bitmap bitmap) {
        // Returns true only when setBitmap completed. Only IOException is caught and reported as
        // 1, so any other exception propagates to the caller.
        boolean result = false;
        WallpaperManager mWallManager = WallpaperManager
                .getInstance(MyWallpaperActivity.this);
        try {
            mWallManager.setBitmap(bitmap);
            mWallpaperHandler.sendEmptyMessage(0);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            mWallpaperHandler.sendEmptyMessage(1);
        }
        return result;
    }

    /**
     * Glide loads the file asynchronously as a bitmap, and the wallpaper is set in the callback,
     * which posts 0 or 1. Only onResourceReady is overridden, so a failed load posts neither
     * message.
     */
    public void SetWallPaper(String path) {
        final WallpaperManager mWallManager = WallpaperManager
                .getInstance(MyWallpaperActivity.this);
        Glide.with(this).load(new File(path)).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                try {
                    mWallManager.setBitmap(resource);
                    mWallpaperHandler.sendEmptyMessage(0);
                } catch (IOException e) {
                    mWallpaperHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Looks up a method named "setBitmapToLockWallpaper" on the runtime WallpaperManager class by
     * reflection and invokes it. If the method doesn't exist or the call throws, the catch of any
     * Throwable turns that into false.
     */
    private boolean SetLockWallPaper(Bitmap bitmap) {
        boolean result = true;
        try {
            WallpaperManager mWallManager = WallpaperManager
                    .getInstance(MyWallpaperActivity.this);
            Class<? extends WallpaperManager> wallpaperClass = mWallManager
                    .getClass();
            Method setWallPaperMethod = wallpaperClass.getMethod(
                    "setBitmapToLockWallpaper", Bitmap.class);
            setWallPaperMethod.invoke(mWallManager, bitmap);
        } catch (Throwable e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
