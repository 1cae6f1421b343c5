/*
 * A Robolectric test of the downloaded-pictures flow. It empties Constants.path and creates two
 * empty picture files, then opens DownloadPictureActivity from the drawer's nav_camera item. A tap
 * on the second grid cell must start the pager with "from" set to "Download", position 1 and that
 * file's path. The set button of the matching pager page must start MyWallpaperActivity with the
 * same path.
 */
package com.belnofen.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.bean.MonumentInfo_CategoryInfo;
import com.belnofen.wallpaper.fragment.ImageDetailFragment;
import com.belnofen.wallpaper.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The downloaded pictures, opened from the drawer, and set as wallpaper from their files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedPicturesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        app = RuntimeEnvironment.getApplication();
        // This static list is kept across tests in the JVM, so it is emptied before the main
        // screen is built.
        WallPAperMainActivity.mViewList.clear();
    }

    @Test
    public void tapOpensTheSavedPictureAndSetUsesItsFile() throws Exception {
        File dir = new File(Constants.path);
        dir.mkdirs();
        // The folder is emptied so the grid lists exactly the files created below. listFiles would
        // return null without the mkdirs above.
        for (File old : dir.listFiles()) {
            old.delete();
        }
        // One .jpg and one .png, both created empty; only their paths matter here.
        File[] saved = {new File(dir, "w201.jpg"), new File(dir, "w202.png")};
        for (File file : saved) {
            file.createNewFile();
        }

        WallPAperMainActivity main = Robolectric.buildActivity(WallPAperMainActivity.class).setup().get();
        // Intents started while the main screen was set up are cleared, so the next one is the
        // drawer's.
        shadowOf(app).clearNextStartedActivities();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_camera));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadPictureActivity.class.getName(), open.getComponent().getClassName());

        DownloadPictureActivity grid = Robolectric.buildActivity(DownloadPictureActivity.class, open).setup().get();
        RecyclerView recycler = grid.findViewById(R.id.download_recycler);
        shadowOf(Looper.getMainLooper()).idle();
        // One cell per file, so the count must be 2.
        assertEquals(saved.length, recycler.getAdapter().getItemCount());
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent pager = shadowOf(app).getNextStartedActivity();
        assertEquals("Download", pager.getStringExtra("from"));
        assertEquals(1, pager.getIntExtra("position", -1));
        ArrayList<MonumentInfo_CategoryInfo> data = pager.getParcelableArrayListExtra("data");
        // The pager data holds paths in the same order as the files, so index 1 is the .png.
        assertEquals(saved[1].getPath(), data.get(1).getPath());

        ImagePagerActivity pages = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
        for (Fragment f : pages.getSupportFragmentManager().getFragments()) {
            // Every pager page has its own fragment, and the page is picked by its "path"
            // argument.
            if (f instanceof ImageDetailFragment && saved[1].getPath().equals(f.getArguments().getString("path"))) {
                // On a downloaded page this button sets the wallpaper instead of downloading.
                f.getView().findViewById(R.id.btn_download).performClick();
            }
        }
        Intent set = shadowOf(app).getNextStartedActivity();
        assertEquals(MyWallpaperActivity.class.getName(), set.getComponent().getClassName());
        // MyWallpaperActivity receives the local file path, not a URL.
        assertEquals(saved[1].getPath(), set.getStringExtra("path"));
    }
}
