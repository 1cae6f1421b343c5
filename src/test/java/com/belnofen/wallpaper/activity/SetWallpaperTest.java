/*
 * These tests cover set-as-wallpaper, download-only and the after-set screen, with pictures served
 * by the content server. openPager opens category 1 through the same intent extras the grid uses,
 * taps the picture at the given position, and keeps the pager intent's "data" list, so each test
 * can pick pictures by index. A downloaded picture is saved in Constants.path as its id plus the
 * extension of its pic_o URL, and PictureDBService keeps a row for it. record() imitates an
 * earlier download by inserting that row and creating an empty file, which lets a test check the
 * path that skips downloading. setUp resets static fields that the app's screens share, so no
 * state carries over between tests.
 */
package com.belnofen.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.bean.CategoryInfo;
import com.belnofen.wallpaper.bean.MonumentInfo_CategoryInfo;
import com.belnofen.wallpaper.db.PictureDBService;
import com.belnofen.wallpaper.fragment.ImageDetailFragment;
import com.belnofen.wallpaper.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** Set as wallpaper, download only, and the after-set screen. */
@RunWith(RobolectricTestRunner.class)
public class SetWallpaperTest {
    private Application app;
    private ArrayList<MonumentInfo_CategoryInfo> data;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        app = RuntimeEnvironment.getApplication();
        // The directory must exist before record() creates files in it and before any download is
        // saved there.
        new File(Constants.path).mkdirs();
        WallPAperMainActivity.mViewList.clear();
        WallPAperMainActivity.downloadurl = "";
        ImageDetailFragment.download_only = false;
    }

    /** Opens category 1 as the grid does and the pager as its picture tap does. */
    private ImagePagerActivity openPager(int position) throws Exception {
        Intent category = new Intent(app, CategoryActivity.class)
                .putExtra("url", "http://www.picserver.example/wallpaper/gamedetail").putExtra("page", 1).putExtra("gameid", 1);
        CategoryActivity list = Robolectric.buildActivity(CategoryActivity.class, category).setup().get();
        ListView listView = list.findViewById(R.id.list);
        // Adapter positions include header and footer rows, so the row for position only exists
        // once the count exceeds position plus both; for example, position 1 with one header and
        // no footer needs at least 3 items.
        Harness.until(() -> listView.getAdapter().getCount()
                > position + listView.getHeaderViewsCount() + listView.getFooterViewsCount());
        // Passing a null convertView makes the adapter build a fresh row, whose news_pic click
        // listener starts the pager just as a real tap would.
        listView.getAdapter().getView(position + listView.getHeaderViewsCount(), null, listView)
                .findViewById(R.id.news_pic).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        data = intent.getParcelableArrayListExtra("data");
        return Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
    }

    /** A swipe to the given page. */
    private static void swipe(ImagePagerActivity pager, int page) {
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(page);
        // Idling lets the page change and any fragment attach finish before the test looks for the
        // page's fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button on the pager's page for this picture. */
    private static void clickOnPage(ImagePagerActivity pager, String id, int button) {
        // The pager keeps neighbouring pages alive, so several ImageDetailFragments can exist at
        // once; matching the identity argument picks the one for this picture.
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageDetailFragment && id.equals(f.getArguments().getString("identity"))) {
                f.getView().findViewById(button).performClick();
            }
        }
    }

    /** The next screen the app opens, once the download has come in. */
    private Intent nextStarted() throws Exception {
        Intent[] started = new Intent[1];
        // A one-element array carries the result out of the lambda, which may only capture
        // effectively final locals; the loop polls until the download finishes and a screen
        // starts.
        Harness.until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static File savedFile(MonumentInfo_CategoryInfo info) {
        String url = info.getPic_o();
        // The extension runs from the last dot of the URL, so pic_o must contain a dot; for
        // example, id 42 with a URL ending in x.jpg gives 42.jpg.
        return new File(Constants.path, info.getId() + url.substring(url.lastIndexOf('.')));
    }

    private File record(MonumentInfo_CategoryInfo info) throws Exception {
        CategoryInfo record = new CategoryInfo();
        record.setIdentity(info.getId());
        record.setPic_url(info.getPic_o());
        new PictureDBService(app).insert(record);
        // An empty file is enough here, because the tests that use record() never read the file's
        // contents.
        savedFile(info).createNewFile();
        return savedFile(info);
    }

    @Test
    public void setButtonDownloadsRecordsAndSetsTheWallpaper() throws Exception {
        ImagePagerActivity pager = openPager(1);
        swipe(pager, 2);
        MonumentInfo_CategoryInfo info = data.get(2);
        clickOnPage(pager, info.getId(), R.id.btn_download);
        Intent set = nextStarted();
        assertEquals(MyWallpaperActivity.class.getName(), set.getComponent().getClassName());
        File file = savedFile(info);
        assertEquals(file.getPath(), set.getStringExtra("path"));
        assertTrue(file.length() > 0);
        assertNotNull(new PictureDBService(app).query(info.getId()));
        // The pager opened on item 1 and was then swiped to item 2, so the page that was merely
        // shown must not be recorded.
        assertNull(new PictureDBService(app).query(data.get(1).getId())); // the page opened on

        MyWallpaperActivity wallpaper = Robolectric.buildActivity(MyWallpaperActivity.class, set).setup().get();
        wallpaper.findViewById(R.id.set_btn).performClick();
        Intent over = nextStarted();
        assertEquals(SetOverADActivity.class.getName(), over.getComponent().getClassName());
        assertEquals("set", over.getStringExtra("from"));
        // Robolectric's wallpaper manager keeps the last bitmap set, so a non-null system bitmap
        // shows the set button really set it.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void recordedPictureOpensItsFileWithoutDownloading() throws Exception {
        ImagePagerActivity pager = openPager(0);
        // The record is made after the pager opens but before the click, so the button must look
        // the picture up when it is clicked.
        File file = record(data.get(0));
        clickOnPage(pager, data.get(0).getId(), R.id.btn_download);
        // A single idle is enough because no download happens; the screen starts from the recorded
        // file.
        shadowOf(Looper.getMainLooper()).idle();
        Intent set = shadowOf(app).getNextStartedActivity();
        assertEquals(MyWallpaperActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(file.getPath(), set.getStringExtra("path"));
    }

    @Test
    public void downloadOnlyRecordsAndOpensTheAfterScreen() throws Exception {
        ImagePagerActivity pager = openPager(1);
        swipe(pager, 2);
        swipe(pager, 3);
        MonumentInfo_CategoryInfo info = data.get(3);
        clickOnPage(pager, info.getId(), R.id.btn_download_only);
        Intent over = nextStarted();
        assertEquals(SetOverADActivity.class.getName(), over.getComponent().getClassName());
        assertEquals("download", over.getStringExtra("from"));
        assertTrue(savedFile(info).length() > 0);
        PictureDBService db = new PictureDBService(app);
        assertNotNull(db.query(info.getId()));
        // Swiping past items 1 and 2 records neither of them; only the clicked picture gets a row.
        assertNull(db.query(data.get(1).getId()));
        assertNull(db.query(data.get(2).getId()));

        swipe(pager, 1); // the page opened on, never downloaded: set downloads it
        clickOnPage(pager, data.get(1).getId(), R.id.btn_download);
        Intent set = nextStarted();
        assertEquals(savedFile(data.get(1)).getPath(), set.getStringExtra("path"));
        assertTrue(savedFile(data.get(1)).length() > 0);
        assertNotNull(db.query(data.get(1).getId()));
    }

    @Test
    public void downloadOnlyOfARecordedPictureSaysDownloaded() throws Exception {
        ImagePagerActivity pager = openPager(0);
        record(data.get(0));
        clickOnPage(pager, data.get(0).getId(), R.id.btn_download_only);
        shadowOf(Looper.getMainLooper()).idle();
        // A recorded picture only shows this toast and opens no screen, which the null from the
        // next line confirms.
        assertEquals(app.getString(R.string.pic_download_over), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void afterSetScreenPromptsForTheStoreOncePerLaunch() {
        // Building the splash screen starts a new launch, so the store prompt counts as not yet
        // shown for this launch.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent set = new Intent(app, SetOverADActivity.class).putExtra("from", "set");
        SetOverADActivity first = Robolectric.buildActivity(SetOverADActivity.class, set).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.ad_image).getVisibility());
        first.findViewById(R.id.ad_ok_btn).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link must end with this app's own package id.
        assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
        assertTrue(first.isFinishing());

        // In the same launch the prompt image stays hidden and the ad view is shown in its place.
        SetOverADActivity second = Robolectric.buildActivity(SetOverADActivity.class, set).setup().get();
        assertEquals(View.GONE, second.findViewById(R.id.ad_image).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.adView).getVisibility());
        second.findViewById(R.id.btn_close_pay).performClick();
        assertTrue(second.isFinishing());
    }
}
