/*
 * These tests cover SwitchPictureActivity, which cycles through downloaded pictures as the
 * wallpaper, by hand or on an alarm. setUp starts the content server, empties Constants.path and
 * hands the screen SwitchService's own binder so its bindService call connects. download() writes
 * 8x8 solid-colour PNGs, so tap() can tell which picture is shown from the colour of pixel (0,0).
 * choose() selects a spinner position and returns the alarm that is then armed. The wallpaper that
 * was set is read back from Robolectric's wallpaper manager.
 */
package com.belnofen.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.service.MainService;
import com.belnofen.wallpaper.service.SwitchService;
import com.belnofen.wallpaper.utils.Constants;
import com.belnofen.wallpaper.utils.SharePreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SwitchPictureTest {
    /**
     * A new test instance is created for each test, so each test gets the application of its own
     * run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Unlike Harness.startServer, this does not settle afterwards, so answers from an earlier
        // test are not waited for here.
        stubserver.ContentServer.start(Integer.getInteger("http.proxyPort"));
        // Emptying the folder first means only the pictures this test downloads are there to
        // switch between.
        emptyDownloads();
        // The screen binds SwitchService: hand it the service's own binder, as the system would.
        SwitchService service = Robolectric.buildService(SwitchService.class).create().get();
        // Robolectric then delivers this binder to any bindService call for that component, in
        // place of the system doing so.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SwitchService.class), service.onBind(null));
        Robolectric.buildService(MainService.class).create(); // started at launch by SplashActivity
    }

    /** Constants.path outlives a test: empty it. */
    public static void emptyDownloads() {
        // mkdirs comes first because listFiles returns null for a directory that does not exist,
        // and the loop would then throw.
        new File(Constants.path).mkdirs();
        // Only entries directly inside the folder are deleted; the loop does not descend into
        // subfolders.
        for (File f : new File(Constants.path).listFiles()) {
            f.delete();
        }
    }

    /** "Downloads" a solid-colour PNG. */
    public static void download(String name, int color) throws Exception {
        // eraseColor fills every pixel, so any pixel identifies the picture.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(Constants.path, name))) {
            // PNG is lossless, so pixel (0,0) reads back exactly the colour written; the quality
            // argument has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /** Taps the control; gives the colour the screen then shows. */
    private static int tap(SwitchPictureActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView shown = activity.findViewById(R.id.current_wallpaper);
        // This assumes the shown drawable is a BitmapDrawable; any other drawable type makes the
        // cast throw.
        return ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** Opens the screen from the main screen's drawer (nav_switch). */
    private SwitchPictureActivity open() {
        WallPAperMainActivity main = Robolectric.buildActivity(WallPAperMainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_switch));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SwitchPictureActivity.class, intent).setup().get();
    }

    /** Chooses the spinner position; gives the switch alarm then armed, or null. */
    private ShadowAlarmManager.ScheduledAlarm choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // peekNextScheduledAlarm returns null when nothing is scheduled, which is how the tests
        // tell an "off" state.
        return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    @Test
    public void intervalArmsTheAlarmAndNextPreviousAndPauseWork() throws Exception {
        download("a.png", Color.RED);
        download("b.png", Color.GREEN);
        SwitchPictureActivity activity = open();
        Spinner spinner = activity.findViewById(R.id.spinner2);
        ShadowAlarmManager.ScheduledAlarm alarm = choose(spinner, 3);
        // 15 minutes is 15 × 60 × 1000 = 900000 ms.
        assertEquals(15 * 60 * 1000L, alarm.getIntervalMs()); // tip_switch_3 is "15 minutes"
        // Sending the alarm's PendingIntent stands in for the interval elapsing and switches the
        // wallpaper once.
        alarm.operation.send(); // fires: the first picture, fitted to the screen size the main screen saved
        // With a.png red and b.png green, the alarm showed the first picture, so next moves on to
        // green.
        assertEquals(Color.GREEN, tap(activity, R.id.next_btn));
        Bitmap second = wallpaper();
        // The saved width defaults to -1 here, so a width that was never saved cannot match a real
        // bitmap width.
        assertEquals(SharePreferenceManager.getInt(app, "SETTINGS_AUTO",
                SharePreferenceManager.AutoWallpaper.KET_W.key, -1), second.getWidth());
        assertEquals(Color.RED, tap(activity, R.id.pre_btn));
        // Going back to the previous picture sets a new bitmap, so the wallpaper is no longer the
        // same object as before.
        assertNotSame(second, wallpaper());

        assertNull(choose(spinner, 0)); // off
        tap(activity, R.id.pause_btn);
        // The pause button moves the spinner to another position; choosing that position again
        // arms a 5-minute alarm, 5 × 60 × 1000 = 300000 ms.
        assertEquals(5 * 60 * 1000L, choose(spinner, spinner.getSelectedItemPosition()).getIntervalMs()); // resumes at 2
        tap(activity, R.id.pause_btn);
        // A second pause turns switching off again, so choosing the current position arms nothing.
        assertNull(choose(spinner, spinner.getSelectedItemPosition()));
    }

    @Test
    public void withNothingDownloadedEveryControlShowsTheDownloadTip() {
        SwitchPictureActivity activity = open();
        String tip = activity.getString(R.string.download_more_tip);
        Spinner spinner = activity.findViewById(R.id.spinner2);
        // 0 is not a view id here; it marks the case that picks a spinner interval instead of
        // clicking a button.
        for (int id : new int[]{R.id.next_btn, R.id.pre_btn, R.id.pause_btn, 0}) {
            // Resetting before each case ensures the toast checked afterwards came from that
            // control alone.
            ShadowToast.reset();
            if (id != 0) {
                activity.findViewById(id).performClick();
            } else {
                // Choosing an interval with no pictures is refused: no alarm is armed and the
                // spinner returns to position 0.
                assertNull(choose(spinner, 4)); // refused: back to 0
                assertEquals(0, spinner.getSelectedItemPosition());
            }
            assertEquals(tip, ShadowToast.getTextOfLatestToast());
        }
        // None of the controls may set a wallpaper while the folder is empty.
        assertNull(wallpaper());
    }
}
