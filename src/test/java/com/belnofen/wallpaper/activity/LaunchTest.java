/*
 * These tests start the app the way the device's launcher does and check what the application and
 * the splash screen set up. The launch test first turns the ad-switch preference off and clears
 * the house-ad client, so finding both set afterwards proves the launch set them. It then moves
 * the main looper clock to just under five seconds and then to exactly five, to show that the main
 * screen opens only at that mark. A second test reads the application's mInterstitialAd field by
 * reflection to tell whether a screen coming to the foreground asked for an interstitial. A third
 * test checks that backing out of the splash screen cancels the delayed opening.
 */
package com.belnofen.wallpaper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.belnofen.wallpaper.PicApplication;
import com.belnofen.wallpaper.service.MainService;
import com.belnofen.wallpaper.utils.SharePreferenceManager;
import com.tendcloud.tenddata.TCAgent;
import com.zaltevio.RecommendSDK;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The app starts as a device starts it, from the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherSetsUpAndOpensMainScreenAfterFiveSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, PicApplication.getInstance());
        assertTrue(TCAgent.LOG_ON);
        String key = SharePreferenceManager.ShowAD.KET_SET_AD_SWITCH.key;
        SharedPreferences ad = app.getSharedPreferences("SETTINGS_AD", 0);
        // commit() writes synchronously, so the false value is stored before the launch reads or
        // overwrites it.
        ad.edit().putBoolean(key, false).commit();
        RecommendSDK.mOkHttpClient = null;
        // Harness.open also asserts that the launcher intent names SplashActivity as its
        // component.
        Activity splash = Harness.open(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(RecommendSDK.mOkHttpClient);   // the house-ad request went out
        assertTrue(ad.getBoolean(key, false));

        // 4900 ms is 100 ms short of the five-second delay, so nothing may have started yet; the
        // next 100 ms step reaches 5000 ms exactly.
        shadowOf(Looper.getMainLooper()).idleFor(4900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertEquals(WallPAperMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aRotatedScreenAsksForNoInterstitial() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // Building and setting up the screen brings the app to the foreground, which is expected
        // to create the interstitial.
        assertNotNull(ReflectionHelpers.getField(app, "mInterstitialAd"));   // the app came to the foreground
        // The field is cleared so that a new value after recreate() would show that the rotation
        // asked for another interstitial.
        ReflectionHelpers.setField(app, "mInterstitialAd", null);
        about.recreate();
        assertNull(ReflectionHelpers.getField(app, "mInterstitialAd"));
    }

    @Test
    public void backBeforeFiveSecondsOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        // The splash screen is taken through its full teardown before the clock moves, so a
        // callback still pending would run during the five seconds that follow.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
