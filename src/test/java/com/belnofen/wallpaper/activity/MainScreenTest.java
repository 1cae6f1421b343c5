/*
 * These tests cover the main screen against the content server started by Harness. open() waits
 * until the grid holds the first page and both rows are filled. The tests then page by scrolling
 * past the end and refresh with a synthetic pull-down touch. One test points the proxy at a closed
 * port so that every request fails, then checks that the rows are kept. tearDown waits for the
 * app's HTTP client to drain, so late answers do not spill into the next test. The last two tests
 * cover the house-ad block: hidden when no ad came back, and a click on an unopenable link
 * starting nothing.
 */
package com.belnofen.wallpaper.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.bean.MonumentInfo_CategoryInfo;
import com.belnofen.wallpaper.utils.Helper;
import com.belnofen.wallpaper.utils.SharePreferenceManager.AutoWallpaper;
import com.belnofen.wallpaper.utils.Utils;
import com.zaltevio.RecommendAD;
import com.zaltevio.RecommendSDK;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.net.ServerSocket;
import java.util.*;

/** The main screen and its house ads. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private WallPAperMainActivity activity;
    private RecyclerView grid;
    /**
     * The counts are cumulative: after the second page loads, the grid holds 6 cells, which is the
     * 4 from page 1 plus 2 from page 2.
     */
    private final int page1 = 4, page2 = 6;   // stubs/data/categories.json: 6 categories, 4 a page

    @After
    public void tearDown() throws Exception {
        Harness.settle();
    }

    @Test
    public void rowsLoadInChainPageAndRefresh() throws Exception {
        open();
        assertFeed("hot/", activity.hotList);
        assertFeed("new/", activity.newList);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();   // the screen size saved
        assertEquals(dm.widthPixels, pref(AutoWallpaper.KET_W));
        // The saved height only has to reach the display height, so a larger stored value still
        // passes.
        assertTrue(pref(AutoWallpaper.KET_H) >= dm.heightPixels);

        // Scrolling far beyond the content reaches the bottom, which is what triggers load-more.
        grid.scrollBy(0, 100_000);   // load-more appends page 2
        Harness.until(() -> cells() == page2);
        grid.scrollBy(0, 100_000);   // past the last page: the empty page changes nothing
        Harness.settle();
        assertEquals(page2, cells());
        pull();                      // reloads from page 1
        // Falling back to 4 cells from 6 shows that a refresh replaces the list rather than
        // appending page 1 to it.
        Harness.until(() -> cells() == page1);
    }

    @Test
    public void failedFeedLeavesRowsAsTheyWere() throws Exception {
        open();
        // The copies are taken before anything fails, so the later equality checks compare against
        // the earlier contents even if the screen's lists are changed in place.
        List<?> hot = new ArrayList<>(activity.hotList);
        List<?> news = new ArrayList<>(activity.newList);
        String port = System.getProperty("http.proxyPort");
        // Port 0 picks a free port, and the socket is closed when the try block ends, so nothing
        // listens there and every connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {   // closed at once: every request fails
            System.setProperty("http.proxyPort", "" + s.getLocalPort());
        }
        try {
            // Dropping pooled connections stops OkHttp from reusing a kept-alive connection to the
            // working port, so the next requests have to reconnect and fail.
            Utils.sOkHttpClient.connectionPool().evictAll();
            grid.scrollBy(0, 100_000);
            Harness.settle();
            // A failed load-more leaves the 4 cells of page 1 unchanged.
            assertEquals(page1, cells());
            pull();
            Harness.settle();
            grid.scrollBy(0, 100_000);   // the cleared grid lays out no cell of the old page
            assertEquals(grid.getAdapter().getItemCount(), grid.getLayoutManager().getChildCount());
            assertEquals(hot, activity.hotList);
            assertEquals(news, activity.newList);
        } finally {
            // The working port is restored even when an assertion fails, so tearDown's settle and
            // later tests reach the server again.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void noHouseAdHidesTheBlock() throws Exception {
        RecommendSDK.loadAd(RuntimeEnvironment.getApplication(), null);   // as SplashActivity asks
        // The wait covers the ad client's own dispatcher, not the app client that Harness watches;
        // once it is idle, a null from getAD() means no ad came back.
        Harness.until(() -> RecommendSDK.mOkHttpClient.dispatcher().runningCallsCount() == 0);
        assertNull(RecommendSDK.getAD());
        activity = Robolectric.buildActivity(WallPAperMainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.ad_ll).getVisibility());
    }

    @Test
    public void aHouseAdLinkThatNothingOpensOpensNothing() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        View block = new View(screen);
        new RecommendAD(new JSONObject().put("down_url", "")).bindClick(block);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, so this test passes only if the click handles the unopenable link
        // without letting an exception escape.
        Shadows.shadowOf(screen.getApplication()).checkActivities(true);
        block.performClick();
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
    }

    private void open() throws Exception {
        Harness.startServer();
        activity = Robolectric.buildActivity(WallPAperMainActivity.class).setup().get();
        grid = activity.findViewById(R.id.main_list);
        // All three conditions are needed because the grid and the two rows are filled by separate
        // requests that can answer in any order.
        Harness.until(() -> cells() == page1 && !activity.hotList.isEmpty() && !activity.newList.isEmpty());
    }

    private int cells() {   // less the header
        return grid.getAdapter().getItemCount() - 1;
    }

    private void pull() throws Exception {   // a long pull-down at the top
        grid.scrollToPosition(0);
        // The pull only counts as a refresh from the very top, so the test waits until the grid
        // can no longer scroll up.
        Harness.until(() -> !grid.canScrollVertically(-1));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The touch goes down at y=10 and up at y=1000 nine milliseconds later, a 990-pixel
        // downward drag with no move events in between.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    private int pref(AutoWallpaper key) {
        // An unset key reads as 0, so the width assertion fails if the screen never saved its
        // size.
        return activity.getSharedPreferences("SETTINGS_AUTO", 0).getInt(key.key, 0);
    }

    /** The row shows the feed's first page, as the stand-in answers it. */
    private static void assertFeed(String path, List<MonumentInfo_CategoryInfo> row) throws Exception {
        // The expected answer comes from fetching the same feed path directly; ids are then
        // compared index by index, so both order and count must match.
        JSONArray list = new JSONObject(Helper.getStringFromUrl("http://www.wall-feed.example/wallpaper/" + path)).getJSONArray("list");
        assertEquals(list.length(), row.size());
        for (int i = 0; i < row.size(); i++) {
            assertEquals(list.getJSONObject(i).getString("id"), row.get(i).getId());
        }
    }
}
