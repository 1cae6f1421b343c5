/*
 * Static helpers shared across the app: one OkHttp client, readings of this package's own info
 * (version code and name, signing certificate digest), store intents and share link, screen size
 * from display metrics, device id and language, lower-case hex MD5, and a readable byte-size
 * format. Every method is stateless. The only shared value is the client, which is built once when
 * the class loads. getSignMd5Str and getAndroidId take no context and use
 * PicApplication.getInstance(), so they can only be called once that application object exists.
 */
package com.belnofen.wallpaper.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.provider.Settings;

import com.belnofen.wallpaper.PicApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class Utils {

    /**
     * The one HTTP client of the app's own requests (feeds, categories, albums, update check).
     */
    public static final OkHttpClient sOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * Base web address of the store. Both the share link and the web fallback of startGooglePlay
     * append a package name to it.
     */
    private static final String STORE_WEB_PAGE = "https://play.google.com/store/apps/details?id=";

    /**
     * The installed versionCode, 0 when it can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 ask for no extra package data; the version fields are always filled.
            // NameNotFoundException is not expected for the app's own package name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The installed versionName, "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The store's web page of this app, for sharing.
     */
    public static String getGoolePlayShareLink(Context context) {
        return STORE_WEB_PAGE + context.getPackageName();
    }

    /**
     * Opens the store app on the package's page, or its web page where no store app is there.
     */
    public static void startGooglePlay(Context context, String packageName) {
        // The market: scheme is tried first because it is handled by the store app itself.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // resolveActivity returns null when no installed activity handles market: URIs, and only
        // then is the same page opened as a web address.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_PAGE + packageName));
        }
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in needs to be an activity.
        context.startActivity(intent);
    }

    public static void goAppStore(Context context, String packageName) {
        // Same result as startGooglePlay, under a second name.
        startGooglePlay(context, packageName);
    }

    public static int getScreenWidth(Context context) {
        // Pixel sizes come from the resources' current display metrics, so they follow orientation
        // changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * MD5 of the app's signing certificate, "" when the app has none.
     */
    public static String getSignMd5Str() {
        // Uses the application instance rather than a caller's context, so this works from code
        // that has no context at hand.
        Context context = PicApplication.getInstance();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first signer's certificate is hashed. Its encoded bytes give a 32-character
            // hex string.
            return md5(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(PicApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * The device language code, e.g. "en".
     */
    public static String getLaunguage() {
        // Read from the JVM default Locale at every call, so a language change made while the app
        // runs is seen.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        // Encodes as UTF-8 rather than the platform default, so the same text always gives the
        // same digest.
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5(byte[] bytes) {
        try {
            // MD5 digests are 16 bytes, so the builder is sized for 32 hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff" and not a
                // sign-extended value. %02x pads 10 to "0a". Locale.US keeps the digits ASCII.
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A byte count for display: "512 B", "1.5 KB", "20.3 MB", "1.2 GB".
     */
    public static String convertStorage(long size) {
        // Units are binary (1024 steps), checked from the largest down, so the first match picks
        // the unit.
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.US, "%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            // For example, 1572864 is at least 1048576, and 1572864 / 1048576 gives "1.5 MB".
            // Rounding can give 1048575 as "1024.0 KB".
            return String.format(Locale.US, "%.1f MB", (float) size / mb);
        } else if (size >= kb) {
            return String.format(Locale.US, "%.1f KB", (float) size / kb);
        } else {
            // Sizes under 1024, negatives included, print as a whole byte count, e.g. "1023 B".
            return size + " B";
        }
    }
}
