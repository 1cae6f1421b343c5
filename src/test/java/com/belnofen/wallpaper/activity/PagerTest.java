/*
 * This test walks the real route to the picture pager: the main screen's "new" entry opens a
 * CategoryActivity, and tapping its first row yields the pager intent. It uses helpers statically
 * imported from CategoryScreens. It then checks the static WallPAperMainActivity.mViewList, which
 * collects the ids of distinct pages viewed and restarts once the sixth distinct page is shown. It
 * also checks what back does: from a normal launch it broadcasts com.lzz.showAD, and with "from"
 * set to Notification it opens the main screen. The list is static, so it is cleared first and
 * earlier views cannot be counted.
 */
package com.belnofen.wallpaper.activity;

import static com.belnofen.wallpaper.activity.CategoryScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belnofen.wallpaper.R;
import com.belnofen.wallpaper.fragment.ImageDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

/** Picture pager. */
@RunWith(RobolectricTestRunner.class)
public class PagerTest {
    @Test
    public void countsDistinctViewsAndBackBroadcastsOrOpensMain() throws Exception {
        WallPAperMainActivity.mViewList.clear();
        WallPAperMainActivity main = mainScreen();
        main.findViewById(R.id.new_ll).performClick();
        CategoryActivity news = open(started(main));
        List<String> ids = ids(news);
        tapFirstRow(news);
        Intent tap = started(news);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, tap).setup().get();
        ViewPager pages = pager.findViewById(R.id.pager);
        TextView indicator = pager.findViewById(R.id.indicator);
        assertTrue(pager.getSupportFragmentManager().getFragments().get(0) instanceof ImageDetailFragment);
        // The pager opens on item 0, so the views run 0, 1, 0, 2, 3, 4: the distinct ids, in
        // first-seen order, are items 0 to 4, which is five entries matching ids.subList(0, 5).
        for (int i : new int[] {1, 0, 2, 3, 4}) { // 0 seen again: not counted
            pages.setCurrentItem(i);
        }
        assertEquals(pager.getString(R.string.viewpager_indicator, 5, ids.size()), indicator.getText().toString());
        assertEquals(ids.subList(0, 5), new ArrayList<>(WallPAperMainActivity.mViewList));
        // Item 5 is the sixth distinct page, which empties the list instead of adding a sixth id.
        pages.setCurrentItem(5); // sixth: interstitial asked for, count restarts
        assertTrue(WallPAperMainActivity.mViewList.isEmpty());
        back(pager);
        // Only the most recent broadcast is checked, because broadcasts sent earlier in the test
        // stay in the shadow's list.
        assertEquals("com.lzz.showAD", broadcasts().get(broadcasts().size() - 1).getAction());
        assertTrue(pager.isFinishing());

        // The same tap intent is reused, so the second pager gets the same pictures and differs
        // only in this extra.
        tap.putExtra("from", "Notification");
        pager = Robolectric.buildActivity(ImagePagerActivity.class, tap).setup().get();
        back(pager); // from a notification
        assertEquals(WallPAperMainActivity.class.getName(), started(pager).getComponent().getClassName());
        assertTrue(pager.isFinishing());
    }

    private static void back(ImagePagerActivity pager) {
        // Both the down and the up event are sent so that the activity's back handling sees a
        // complete key press.
        pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }
}
