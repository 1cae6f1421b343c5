package com.belnofen.wallpaper.service;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.IBinder;

import com.belnofen.wallpaper.utils.Constants;
import com.belnofen.wallpaper.utils.LogUtil;
import com.belnofen.wallpaper.utils.SharePreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Background service started at launch. It switches the wallpaper among the downloaded pictures
 * in Constants.path on the _SWITCH_NEXT / _SWITCH_PRE broadcasts (the buttons of
 * SwitchPictureActivity and the alarm SwitchService arms), stores the new one in SETTINGS_AUTO /
 * KET_CURRENT and answers com.lzz.setwallpaper_success or com.lzz.setwallpaper_fail.
 */
public class MainService extends Service {
    public static final String ACTION_SWITCH_NEXT = "com.belnofen.lock.notification_alrm_SWITCH_NEXT";
    public static final String ACTION_SWITCH_PRE = "com.belnofen.lock.notification_alrm_SWITCH_PRE";
    private static final List<String> IMAGE_SUFFIXES = Arrays.asList("jpg", "jpeg", "png", "webp", "gif", "bmp");

    public static void intentTo(Context context) {
        context.startService(new Intent(context, MainService.class));
    }

    private BroadcastReceiver switchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean next = ACTION_SWITCH_NEXT.equals(intent.getAction());
            if (switchWallpaper(next)) {
                sendBroadcast(new Intent("com.lzz.setwallpaper_success"));
            } else {
                sendBroadcast(new Intent("com.lzz.setwallpaper_fail"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SWITCH_NEXT);
        filter.addAction(ACTION_SWITCH_PRE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(switchReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(switchReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(switchReceiver);
    }

    /**
     * Sets the next (or previous) picture as the wallpaper and records it; false when there is
     * none or it can't be decoded or set.
     */
    private boolean switchWallpaper(boolean next) {
        String current = SharePreferenceManager.getString(this, "SETTINGS_AUTO",
                SharePreferenceManager.AutoWallpaper.KET_CURRENT.key, "");
        File picture = pickPicture(listPictures(new File(Constants.path)), current, next);
        if (picture == null) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        if (bitmap == null) {
            LogUtil.d("lzz-switch", "can't decode " + picture);
            return false;
        }
        int width = SharePreferenceManager.getInt(this, "SETTINGS_AUTO",
                SharePreferenceManager.AutoWallpaper.KET_W.key, 0);
        int height = SharePreferenceManager.getInt(this, "SETTINGS_AUTO",
                SharePreferenceManager.AutoWallpaper.KET_H.key, 0);
        if (width > 0 && height > 0) {
            // Scales to cover the saved screen size and crops the centre.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        }
        try {
            WallpaperManager.getInstance(this).setBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        SharePreferenceManager.setString(this, "SETTINGS_AUTO",
                SharePreferenceManager.AutoWallpaper.KET_CURRENT.key, picture.getPath());
        return true;
    }

    /**
     * The picture files of dir sorted by name; empty when there are none.
     */
    public static List<File> listPictures(File dir) {
        List<File> pictures = new ArrayList<File>();
        File[] files = dir.listFiles();
        if (files == null) {
            return pictures;
        }
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (file.isFile() && dot >= 0
                    && IMAGE_SUFFIXES.contains(name.substring(dot + 1).toLowerCase(Locale.US))) {
                pictures.add(file);
            }
        }
        Collections.sort(pictures);
        return pictures;
    }

    /**
     * The picture after (next) or before current, wrapping around at both ends. When current is
     * not among them, next gives the first and previous the last. Null when there are none.
     */
    static File pickPicture(List<File> pictures, String current, boolean next) {
        int size = pictures.size();
        if (size == 0) {
            return null;
        }
        int index = current == null || current.isEmpty() ? -1 : pictures.indexOf(new File(current));
        if (next) {
            return pictures.get((index + 1) % size);
        }
        return pictures.get(index <= 0 ? size - 1 : index - 1);
    }
}
