/*
 * Static helpers for the Robolectric tests that reach CategoryActivity. They drive the main
 * looper, wait on conditions, open the main screen or a category screen once its first rows are
 * loaded, and read the row ids back. They also compute expected ids from pictures.json in the
 * directory named by the stub.data system property. Every opener starts the Harness server first.
 */
package com.belnofen.wallpaper.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.bean.*;

import org.json.*;
import org.robolectric.Robolectric;

import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.stream.*;

/** For the tests that reach CategoryActivity. */
public final class CategoryScreens {
    public static void idle() {
        // Runs the tasks already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the check holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> check) throws Exception {
        // Each round advances the looper clock 20 ms and sleeps 30 ms of real time, so work on
        // other threads can post back. 200 rounds give the 10 s.
        for (int i = 0; i < 200 && !check.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        // Checked once more after the loop, so a condition that became true in the last round
        // still passes.
        assertTrue("timed out", check.call());
    }

    /** The main screen once its feeds arrived. */
    public static WallPAperMainActivity mainScreen() throws Exception {
        server();
        WallPAperMainActivity main = Robolectric.buildActivity(WallPAperMainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.main_list);
        // A count above one is required, so one item alone does not count as loaded.
        waitUntil(() -> grid.getAdapter().getItemCount() > 1);
        return main;
    }

    /** CategoryActivity from a caller's intent, with its first page. */
    public static CategoryActivity open(Intent intent) throws Exception {
        server();
        CategoryActivity screen = Harness.open(CategoryActivity.class, intent);
        waitUntil(() -> ids(screen).size() > 0);
        return screen;
    }

    public static List<String> ids(Activity screen) {
        // The list has header or footer rows, so its adapter is a HeaderViewListAdapter.
        // Unwrapping it leaves only the data rows.
        ListAdapter rows = ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            // Every row must be a PicInfo or a MonumentInfo_CategoryInfo; any other type fails the
            // cast.
            ids.add(row instanceof PicInfo ? ((PicInfo) row).getIdentity() : ((MonumentInfo_CategoryInfo) row).getId());
        }
        return ids;
    }

    public static void server() throws Exception {
        Harness.startServer();
    }

    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static ListView list(Activity screen) {
        return screen.findViewById(R.id.list);
    }

    public static void tapFirstRow(Activity screen) {
        ListView list = list(screen);
        // Child indexes count only the visible rows. For example, with one header and first
        // visible position 0 the first data row is child 1, and with first visible position 1 it
        // is child 0.
        list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.news_pic).performClick();
    }

    public static JSONObject data(String file) throws Exception {
        return new JSONObject(Files.readString(Paths.get(System.getProperty("stub.data"), file)));
    }

    /** The stand-in's pictures of a category (all: -1), in file or given order. */
    public static List<String> pictures(int gameId, Comparator<JSONObject> order) throws Exception {
        // A negative gameId keeps all entries. A null order becomes a comparator that returns 0,
        // and because a sorted ordered stream is stable, file order is kept.
        return entries(data("pictures.json").getJSONArray("pictures"))
                .filter(p -> gameId < 0 || p.optInt("gameId") == gameId).sorted(order == null ? (a, b) -> 0 : order)
                .map(p -> p.optString("id")).collect(Collectors.toList());
    }

    public static Stream<JSONObject> entries(JSONArray array) {
        // optJSONObject yields null for entries that are not objects.
        return IntStream.range(0, array.length()).mapToObj(array::optJSONObject);
    }
}
