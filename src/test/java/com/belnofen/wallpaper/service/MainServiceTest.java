package com.belnofen.wallpaper.service;

import static com.belnofen.wallpaper.activity.SwitchPictureTest.download;
import static com.belnofen.wallpaper.activity.SwitchPictureTest.emptyDownloads;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.belnofen.wallpaper.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the switch broadcast; gives the answer's action and the colour of the wallpaper then. */
    private String send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        return sent.get(sent.size() - 1).getAction() + " " + (wallpaper == null ? "none" : wallpaper.getPixel(0, 0));
    }

    @Test
    public void nextAndPreviousFollowTheNameOrderAndWrapAround() throws Exception {
        Robolectric.buildService(MainService.class).create();
        emptyDownloads();
        new File(Constants.path, "notes").mkdirs(); // no picture: it fails
        assertEquals("com.lzz.setwallpaper_fail none", send(MainService.ACTION_SWITCH_NEXT));
        // written out of name order: the order is a, b, c
        download("c.png", Color.BLUE);
        download("a.png", Color.RED);
        download("b.png", Color.GREEN);
        String ok = "com.lzz.setwallpaper_success ";
        assertEquals(ok + Color.BLUE, send(MainService.ACTION_SWITCH_PRE)); // none set yet: previous is the last
        assertEquals(ok + Color.RED, send(MainService.ACTION_SWITCH_NEXT)); // wraps from the last
        assertEquals(ok + Color.GREEN, send(MainService.ACTION_SWITCH_NEXT));
        assertEquals(ok + Color.RED, send(MainService.ACTION_SWITCH_PRE));
        assertEquals(ok + Color.BLUE, send(MainService.ACTION_SWITCH_PRE)); // wraps from the first
    }
}
