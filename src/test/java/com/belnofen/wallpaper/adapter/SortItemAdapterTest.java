/*
 * Fills a RecyclerView in a plain activity with two categories through SortItemAdapter and checks
 * each row's name and age text. It then taps the first row and follows the started intent to the
 * category's pictures.
 */
package com.belnofen.wallpaper.adapter;

import static com.belnofen.wallpaper.activity.CategoryScreens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.*;
import android.view.View;
import android.widget.TextView;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.bean.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Arrays;

/** Sorted categories. */
@RunWith(RobolectricTestRunner.class)
public class SortItemAdapterTest {
    @Test
    public void rowsShowNameAndAgeAndTapOpensCategory() throws Exception {
        long now = System.currentTimeMillis();
        MonumentInfo_HomeItemInfo recent = item(1, now - 15 * 60_000L);
        // 90 days is 7,776,000,000 ms, past the int range, so the L suffix keeps the product long.
        MonumentInfo_HomeItemInfo old = item(2, now - 90 * 24 * 3600_000L);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(caller);
        list.setLayoutManager(new LinearLayoutManager(caller));
        list.setAdapter(new SortItemAdapter(Arrays.asList(recent, old), caller));
        // Attaching the list lets the idle below lay out the rows that getChildAt reads.
        caller.setContentView(list);
        idle();

        // Fifteen minutes old reads as just now; 90 days reads as long ago.
        assertEquals(recent.sname + caller.getString(R.string.time_just_now), texts(list, 0));
        assertEquals(old.sname + caller.getString(R.string.time_long_ago), texts(list, 1));
        list.getChildAt(0).performClick();
        Intent intent = started(caller);
        assertEquals("http://www.picserver.example/wallpaper/subdetail/" + recent.sidentify + "/1", intent.getStringExtra("url"));
        assertEquals(pictures(recent.id, null), ids(open(intent))); // one page
    }

    /** A category of the stand-in's data, with its update time. */
    private static MonumentInfo_HomeItemInfo item(int index, long time) throws Exception {
        // Indexes 1 and 2 pick entries of the categories array; the time is replaced below so the
        // test fixes the age.
        MonumentInfo_HomeItemInfo item =
                new MonumentInfo_HomeItemInfo(data("categories.json").getJSONArray("categories").getJSONObject(index));
        item.width = item.height = 120; // Glide needs a size
        item.mUpdateDateInfo = new MonumentInfo_UpdateDateInfo(new JSONObject().put("time", time));
        return item;
    }

    private static String texts(RecyclerView list, int row) {
        View v = list.getChildAt(row);
        // Starting with a String literal makes + join the two CharSequences as text.
        return "" + ((TextView) v.findViewById(R.id.game_title)).getText() + ((TextView) v.findViewById(R.id.game_num)).getText();
    }
}
