/*
 * One scenario from the main screen. Tapping the "new" header twice and then the "hot" header and
 * a grid item opens CategoryActivity with showAD false until the third distinct open, where it is
 * true. The category screens' ids must match pictures.json: newest first and paged by pageSize, or
 * filtered by gameId.
 */
package com.belnofen.wallpaper.activity;

import static com.belnofen.wallpaper.activity.CategoryScreens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.belnofen.wallpaper.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

/** Category list. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    @Test
    public void headersAndGridOpenCategoriesAndThirdSetsShowAD() throws Exception {
        // This static list is kept across tests in the JVM, so it is emptied to count opens from
        // zero.
        WallPAperMainActivity.mViewList_main.clear();
        WallPAperMainActivity main = mainScreen();
        main.findViewById(R.id.new_ll).performClick();
        main.findViewById(R.id.new_ll).performClick(); // the same header again counts once
        // The first tap's intent is dropped, and the intent of the repeated tap is the one
        // checked.
        started(main);
        Intent toNew = started(main);
        assertFalse(toNew.getBooleanExtra("showAD", true));
        CategoryActivity news = open(toNew);
        List<String> newest = pictures(-1, Comparator.comparing((JSONObject p) -> p.optString("added")).reversed());
        int ps = data("pictures.json").getInt("pageSize");
        assertEquals(newest.subList(0, ps), ids(news));
        ListView list = list(news);
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            // Scrolling until the last row is visible triggers the second page.
            list.scrollListBy(list.getHeight()); // at its end the list loads more
        }
        waitUntil(() -> ids(news).size() > ps);
        // The second page must be appended after the first, in the same newest-first order.
        assertEquals(newest.subList(0, 2 * ps), ids(news));

        main.findViewById(R.id.hot_ll).performClick();
        started(main);
        RecyclerView grid = main.findViewById(R.id.main_list);
        grid.scrollToPosition(1); // the header fills the screen
        idle();
        grid.getLayoutManager().findViewByPosition(1).performClick(); // the third distinct open
        Intent game = started(main);
        assertTrue(game.getBooleanExtra("showAD", false));
        List<String> ofGame = pictures(game.getIntExtra("gameid", -1), null);
        // Math.min covers categories that hold less than one page.
        assertEquals(ofGame.subList(0, Math.min(ps, ofGame.size())), ids(open(game)));
    }
}
